/*
 * Shows menu labels in the stock select_dialog_item layout and puts a drawable to the left of each
 * label, taken from the resource id at the same position and spaced 12 dp from the text.
 */
package com.alvivel.voice.recorder.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class ListMenuArrayAdapter extends ArrayAdapter<String> {
    /**
     * Drawable resource ids, indexed like the labels, where 0 means no icon. It needs at least as
     * many entries as there are labels, or getView throws when it reaches a missing one.
     */
    private List<Integer> images;

    public ListMenuArrayAdapter(Context context, List<String> list, List<Integer> images) {
    	super(context, android.R.layout.select_dialog_item, list);
    	this.images = images;
    }

    public ListMenuArrayAdapter(Context ctx, String[] menuItems, Integer[] images) {
        super(ctx, android.R.layout.select_dialog_item, menuItems);
        // Arrays.asList wraps the array without copying, so later writes to that array change the
        // icons.
        this.images = Arrays.asList(images);
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
        // Converts 12 dp to pixels for the current screen: at density 2.0 it gives 24 px, and the
        // cast drops any fraction.
        textView.setCompoundDrawablePadding(
        		(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));

        return view;
    }
}
