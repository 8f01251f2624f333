/*
 * Builds the row view for each node of the folder tree and keeps the row's expand arrow in step
 * with the node's state. createNodeView inflates the row and fills the label and icon from the
 * node's IconTreeItem. It also wires an add button that attaches a "New Folder" child and a delete
 * button that removes the node. toggle then swaps the arrow glyph, so it depends on createNodeView
 * having set arrowView first.
 */
package com.alvivel.voice.recorder.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.alvivel.voice.recorder.R;
import com.unnamed.b.atv.model.TreeNode;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private TextView tvValue;
    private PrintView arrowView;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, IconTreeItem value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_icon_node, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);
        PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.icon));
        // bg picks the circle behind the icon: 1 (TreeViewActivity's internal storage node) gets
        // the main background, 2 (its SD card node) the plain one, and anything else, including
        // the 0 that folder items get, the pink one.
        if(value.bg == 1){
            iconView.setBackgroundResource(R.drawable.circle_background_main);
        }else if(value.bg == 2){
            iconView.setBackgroundResource(R.drawable.circle_background);
        }else{
            iconView.setBackgroundResource(R.drawable.circle_background_pink);
        }

        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);
        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /* Add a "New Folder" child under this node */
                TreeNode newFolder = new TreeNode(new IconTreeItem(
                        R.string.ic_folder, "New Folder", value.path + "/New Folder"));
                // The child exists only in the tree: its path is the parent's path plus "/New
                // Folder", and nothing is created on disk here.
                getTreeView().addNode(node, newFolder);

            }
        });
        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTreeView().removeNode(node);
            }
        });

        // Level 1 holds the nodes added straight under the tree root, which TreeViewActivity uses
        // for its storage entries, so those rows get no delete button.
        if (node.getLevel() == 1){
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    public static class IconTreeItem {
        public int icon;
        public String text;
        public String path;
        public int bg;

        public IconTreeItem(int icon, String text, String path){
            this.icon = icon;
            this.text = text;
            this.path = path;
            this.bg = 0;
        }

        public IconTreeItem(int icon, String text, String path, int backgroud) {
            this.icon = icon;
            this.text = text;
            this.path = path;
            this.bg = backgroud;
        }
    }
}
