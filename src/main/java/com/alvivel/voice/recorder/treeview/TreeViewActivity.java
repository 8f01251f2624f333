/*
 * Lets the user pick the folder where recordings are saved, shown as an expandable tree of storage
 * locations. onCreate first scans the internal storage root into two parallel lists (getDir), then
 * getFolderInter turns each entry into a node that carries two further levels of subfolders. The
 * SD card node gets the same treatment through getDirExtSDCard and getFolderExtSDCard, but only
 * below KitKat. A node click writes its path to statusBar; the OK button later reads that path,
 * appends the app-name folder, creates it and returns it to the caller under the extra "location
 * path".
 */
package com.alvivel.voice.recorder.treeview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.NativeExpressAdView;
import com.alvivel.voice.recorder.R;
import com.alvivel.voice.recorder.treeview.IconTreeItemHolder.IconTreeItem;
import com.alvivel.voice.recorder.utils.Utils;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class TreeViewActivity extends Activity {
    /**
     * Current save path from preferences; a clicked node enables OK only when its path differs
     * from this.
     */
    String textPath;
    ViewGroup containerView;
    TextView statusBar;
    TextView note_location;
    TextView btn_ok_folder;
    /**
     * Value of the last clicked or long-clicked node.
     */
    Object valueSave;

    /**
     * pathHeader and listDataHeader are filled together by getDir, so index i in both refers to
     * the same directory (full path and name); the two ExtSDCard lists pair up the same way
     * through getDirExtSDCard.
     */
    List<String> pathHeader = new ArrayList<String>();
    List<String> listDataHeader = new ArrayList<String>();
    List<String> pathHeaderExtSDCard = new ArrayList<String>();
    List<String> listDataHeaderExtSDCard = new ArrayList<String>();
    /**
     * App name, used as the subfolder appended to the chosen path and stripped from the SD card
     * path before listing.
     */
    String folder;
    String pathInter;
    TreeNode folderExtSDCard;
    TreeNode storage;
    /**
     * Passed to every Arrays.sort call here; when it is null the arrays sort by File's natural
     * order, which compares pathnames.
     */
    Comparator<? super File> comparator;

    // Native ads Admob
    NativeExpressAdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vault);
        folder = this.getResources().getString(R.string.app_name);
        // Internal storage root; it is both the first directory listed and the substring used to
        // tell internal paths apart when a node is clicked.
        pathInter = Environment.getExternalStorageDirectory().toString();
        loadGui();
        // Must run before getFolderInter below, which builds its nodes from the lists this fills.
        getDir(pathInter);
        textPath = SoundRecorderPreferenceActivity.getChangSavePath(this);

        // noteStorage gets true only when an SD card path exists and equals the saved path, and
        // false otherwise.
        if (RecorderService.pathExtSDCard != null && textPath.equals(RecorderService.pathExtSDCard)) {
            note_location.setText(UtilsFun.noteStorage(this, true));
        } else
            note_location.setText(UtilsFun.noteStorage(this, false));

        TreeNode root = TreeNode.root();
        if (RecorderService.pathExtSDCard != null) {

            String logo = "";
            // When free space can be computed, the label gets the remaining memory and the storage
            // time with its first two characters dropped.
            if (!RecorderService.isCantCalFreeSpace) {
                logo = " (" + RecorderService.storageMemorySDCard + " "
                        + getResources().getString(R.string.storage_memory_remain)
                        + " " + RecorderService.storageTimeSDCard.substring(2) + "";
            }
            folderExtSDCard = new TreeNode(new IconTreeItem(R.string.ic_sd_card,
                    getResources().getString(R.string.titleCardStorage)
                            + logo, RecorderService.pathExtSDCard, 2));
        }
        String logo1 = "";
        if (!RecorderService.isCantCalFreeSpace) {
            logo1 = " (" + RecorderService.storageMemory + " "
                    + getResources().getString(R.string.storage_memory_remain)
                    + " " + RecorderService.storageTime.substring(2) + "";
        }
        // bg 1 gives the internal storage node the main icon background in IconTreeItemHolder, as
        // 2 above gives the SD card node the plain one.
        storage = new TreeNode(new IconTreeItem(R.string.ic_phone2,
                getResources().getString(R.string.titleInternalStorage) + logo1, pathInter, 1));
        getFolderInter(storage);

        // Children are added in order, so internal storage is listed above the SD card; from
        // KitKat on, the SD card node has no children.
        if (folderExtSDCard != null) {
            /* Below KitKat the folders of the external SD card are listed too */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getDirExtSDCard(RecorderService.pathExtSDCard);
                getFolderExtSDCard(folderExtSDCard);
            }
            root.addChildren(storage, folderExtSDCard);
        } else {
            root.addChildren(storage);
        }

        // Every node uses IconTreeItemHolder for its row and shares the two listeners below; the
        // tree's view is attached to the screen only after this setup.
        tView = new AndroidTreeView(this, root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);
        tView.setDefaultNodeClickListener(nodeClickListener);
        tView.setDefaultNodeLongClickListener(nodeLongClickListener);

        containerView.addView(tView.getView());

        // Restores the expand state stored under "tState" by onSaveInstanceState.
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                tView.restoreState(state);
            }
        }

        /*
         * Ads Native Admob
         */
        callAds();
    }

    private void callAds() {
        LinearLayout lnNative = (LinearLayout) findViewById(R.id.lnNative);
        adView = new NativeExpressAdView(this);
        // The ad view starts hidden and becomes visible only once an ad loads; if
        // Utils.adjustNativeAdview returns false, it is never added to the layout or requested,
        // though adView stays set.
        adView.setVisibility(View.GONE);
        if (Utils.adjustNativeAdview(this, adView)) {
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
            lnNative.addView(adView);
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            adView.a(adRequest);
        }
    }

    @Override
    public void onPause() {
        // adView is assigned in callAds during onCreate whether or not a request was made, so
        // these lifecycle calls reach it even when no ad is shown.
        if (adView != null) {
            adView.b();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.d();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.a();
        }
    }

    /**
     * A field, not a local, so the numbering continues across calls to fillDownloadsFolder.
     */
    private int counter = 0;

    /**
     * Builds a chain of nested nodes, each the only child of the one before, named from Downloads0
     * upward with a null path. It stops once counter reaches 5, so a first call with counter at 0
     * adds five levels, Downloads0 to Downloads4. A later call adds just one more node, because
     * the check comes after the add.
     */
    private void fillDownloadsFolder(TreeNode parent2) {
        TreeNode parent = parent2;
        for (; ; ) {
            TreeNode current = new TreeNode(
                    new IconTreeItem(R.string.ic_folder, "Downloads" + counter++, null));
            parent.addChild(current);
            parent = current;
            if (counter >= 5) {
                return;
            }
        }
    }

    private AndroidTreeView tView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the expand-state string that onCreate hands back to restoreState.
        outState.putString("tState", tView.getSaveState());
    }

    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            // Nodes built in this file and in IconTreeItemHolder carry IconTreeItem values.
            IconTreeItem item = (IconTreeItem) value;

            // statusBar holds the selection: the OK button reads the path back from this text.
            statusBar.setText(item.path);
            // *** store the value ***
            valueSave = value;
            // Neu lua chon vi tri khac voi vi tri phien truoc thi enable nut lua chon
            // Nguoc lai thi khong enable nut

            if (!textPath.equals(item.path)) {
                btn_ok_folder.setAlpha(1f);
                btn_ok_folder.setEnabled(true);
            } else {
                btn_ok_folder.setAlpha(0.5f);
                btn_ok_folder.setEnabled(false);
            }
            // Classifies by substring: with pathInter "/a/b", a node path "/a/b/Music" contains it
            // and passes false; any other path, such as the SD card's, passes true.
            if (item.path.contains(pathInter)) {
                note_location.setText(UtilsFun.noteStorage(TreeViewActivity.this, false));
            } else
                note_location.setText(UtilsFun.noteStorage(TreeViewActivity.this, true));

        }
    };

    private TreeNode.TreeNodeLongClickListener nodeLongClickListener = new TreeNode.TreeNodeLongClickListener() {
        @Override
        public boolean onLongClick(TreeNode node, Object value) {
            // Only records the value; returning true marks the long click as handled.
            valueSave = value;
            return true;
        }
    };

    private void loadGui() {
        containerView = (ViewGroup) findViewById(R.id.container);
        statusBar = (TextView) findViewById(R.id.status_bar);
        note_location = (TextView) findViewById(R.id.note_location);

        /*
         * item top: cancel this activity
         */
        LinearLayout btn_back_vault_dir = (LinearLayout) findViewById(R.id.btn_back_vault_dir);
        // Leaves without setting a result.
        btn_back_vault_dir.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        TextView btn_default_folder = (TextView) findViewById(R.id.btn_default_folder);
        btn_default_folder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                /* Select default path to save Record */

                Intent returnIntent = new Intent();
                // Returns the default save path at once, without the existence check or the
                // dialogs the OK button uses.
                String pathDefault = SoundRecorderPreferenceActivity.getPathDefault(TreeViewActivity.this);
                returnIntent.putExtra("location path", pathDefault);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        /*
         * item top: selected folder click
         */
        btn_ok_folder = (TextView) findViewById(R.id.btn_ok_folder);
        // OK stays disabled until a node whose path differs from textPath is clicked, so statusBar
        // holds a node path whenever OK runs.
        btn_ok_folder.setAlpha(0.5f);
        btn_ok_folder.setEnabled(false);
        btn_ok_folder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Appends the app folder unless the path already ends in it; for example, with
                // folder "Rec", "/a/Music" becomes "/a/Music/Rec", while "/a/Rec" stays as is.
                String check = statusBar.getText().toString();
                boolean folder1 = check.substring(check.lastIndexOf("/") + 1).equals(folder);
                String path;
                if (!folder1) {
                    path = check + "/" + folder;
                } else {
                    path = check;
                }

                // Success is judged by the exists check that follows rather than by the return
                // value of mkdirs; if the folder is still missing, an invalid-location dialog
                // appears and no result is set.
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                if (!file.exists()) {
                    final Dialog dialog = new Dialog(TreeViewActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_notify);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                    TextView dialogContent = (TextView) dialog.findViewById(R.id.dialogContent);
                    // Only the title is shown, so the content line is hidden.
                    dialogContent.setVisibility(View.GONE);
                    dialogTitle.setText(getResources().getString(R.string.invalidLocation));

                    TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Compares the final path, after any app folder was appended, with the SD card
                    // path; if pathExtSDCard ends in the app folder, choosing the SD card node
                    // itself matches here. Both branches return the same path and differ only in
                    // the dialog layout.
                    if (path.equals(RecorderService.pathExtSDCard)) {

                        final Dialog dialog = new Dialog(TreeViewActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_notify);
                        dialog.setCanceledOnTouchOutside(false);

                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText(path);

                        TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
                        btn_ok.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The returned path is the folder that was just created.
                                Intent returnIntent = new Intent();

                                // file is effectively final, so the listener can read the created
                                // folder; the caller receives it under "location path", the same
                                // key the default-folder button uses.
                                returnIntent.putExtra("location path", file.getPath());
                                setResult(RESULT_OK, returnIntent);
                                finish();
                                dialog.dismiss();

                            }
                        });
                        dialog.show();

                    } else {
                        final Dialog dialog = new Dialog(TreeViewActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The internal-storage confirmation uses its own layout, and its content
                        // line is left as the layout defines it, unlike the invalid-location
                        // dialog, which hides it.
                        dialog.setContentView(R.layout.dialog_notify_internal);
                        dialog.setCanceledOnTouchOutside(false);

                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText(path);

                        TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
                        btn_ok.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent returnIntent = new Intent();

                                returnIntent.putExtra("location path", file.getPath());
                                setResult(RESULT_OK, returnIntent);
                                finish();
                                dialog.dismiss();

                            }
                        });
                        dialog.show();

                    }
                }

            }
        });
    }

    /**
     * Appends every visible, readable and writable directory directly inside path to pathHeader
     * and listDataHeader, in sorted order; files are skipped. listFiles returns null when path is
     * not a readable directory, and then nothing is added. Calling this twice would add the same
     * entries again.
     */
    private void getDir(String path) {

        File[] listFile = new File(path).listFiles();
        if (listFile != null) {
            Arrays.sort(listFile, comparator);
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    File file = listFile[i];

                    if (!file.isHidden() && file.canRead() && file.canWrite()) {
                        if (!file.isFile()) {
                            if (file.isDirectory()) {
                                pathHeader.add(file.getPath());
                                listDataHeader.add(file.getName());
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Same scan as getDir but for the SD card lists, except that when the path's last segment
     * equals the app folder, it lists the parent instead: "/x/Rec" with folder "Rec" scans "/x",
     * while "/x/Music" scans itself.
     */
    private void getDirExtSDCard(String path) {

        String parrentDir;
        if (path.substring(path.lastIndexOf("/") + 1).equals(folder)) {
            parrentDir = path.substring(0, path.lastIndexOf("/"));
        } else
            parrentDir = path;
        File[] listFile = new File(parrentDir).listFiles();
        if (listFile != null) {
            Arrays.sort(listFile, comparator);
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    File file = listFile[i];

                    if (!file.isHidden() && file.canRead() && file.canWrite()) {
                        if (!file.isFile()) {
                            if (file.isDirectory()) {
                                pathHeaderExtSDCard.add(file.getPath());
                                listDataHeaderExtSDCard.add(file.getName());
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Turns each SD card entry into a folder node with two more levels: its subdirectories as
     * children and theirs as grandchildren, using the same visibility and access filter. An entry
     * whose own listing returns null is left out of the tree, and a subdirectory whose listing
     * returns null is left out of its parent.
     */
    private void getFolderExtSDCard(TreeNode root) {

        for (int i = 0; i < listDataHeaderExtSDCard.size(); i++) {
            TreeNode header = new TreeNode(new IconTreeItem(R.string.ic_folder,
                    listDataHeaderExtSDCard.get(i), pathHeaderExtSDCard.get(i),0));

            List<String> list = new ArrayList<String>();
            List<String> listChild = new ArrayList<String>();
            File[] listFile = new File(pathHeaderExtSDCard.get(i)).listFiles();
            if (listFile != null) {
                Arrays.sort(listFile, comparator);
                if (listFile != null) {
                    for (int j = 0; j < listFile.length; j++) {
                        File file = listFile[j];

                        if (!file.isHidden() && file.canRead() && file.canWrite()) {
                            if (!file.isFile()) {
                                if (file.isDirectory()) {

                                    list.add(file.getPath());
                                    listChild.add(file.getName());
                                    TreeNode heading = new TreeNode(
                                            new IconTreeItem(R.string.ic_folder, file.getName(), file.getPath(),0));

                                    File listFile1 = new File(file.toString());
                                    File[] listArray = listFile1.listFiles();
                                    if (listArray != null) {
                                        Arrays.sort(listArray, comparator);
                                        if (listArray != null) {
                                            for (int k = 0; k < listArray.length; k++) {
                                                File file1 = listArray[k];

                                                if (!file1.isHidden() && file1.canRead() && file1.canWrite()) {
                                                    if (!file1.isFile()) {
                                                        if (file1.isDirectory()) {
                                                            TreeNode childHeading = new TreeNode(
                                                                    new IconTreeItem(R.string.ic_folder,
                                                                            file1.getName(), file1.getPath(),0));
                                                            heading.addChild(childHeading);
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                        header.addChild(heading);
                                    }

                                }
                            }
                        }

                    }
                }

                root.addChildren(header);
            }

        }

    }

    /**
     * Internal-storage counterpart of getFolderExtSDCard, reading pathHeader and listDataHeader,
     * so getDir must already have filled them; the header at index i takes its name and path from
     * the same index of both lists.
     */
    private void getFolderInter(TreeNode root) {

        for (int i = 0; i < listDataHeader.size(); i++) {
            TreeNode header = new TreeNode(new IconTreeItem(R.string.ic_folder,
                    listDataHeader.get(i), pathHeader.get(i),0));

            List<String> list = new ArrayList<String>();
            List<String> listChild = new ArrayList<String>();
            File[] listFile = new File(pathHeader.get(i)).listFiles();
            if (listFile != null) {
                Arrays.sort(listFile, comparator);
                if (listFile != null) {
                    for (int j = 0; j < listFile.length; j++) {
                        File file = listFile[j];

                        if (!file.isHidden() && file.canRead() && file.canWrite()) {
                            if (!file.isFile()) {
                                if (file.isDirectory()) {

                                    list.add(file.getPath());
                                    listChild.add(file.getName());
                                    TreeNode heading = new TreeNode(
                                            new IconTreeItem(R.string.ic_folder, file.getName(), file.getPath(),0));

                                    File listFile1 = new File(file.toString());
                                    File[] listArray = listFile1.listFiles();
                                    if (listArray != null) {
                                        Arrays.sort(listArray, comparator);
                                        if (listArray != null) {
                                            for (int k = 0; k < listArray.length; k++) {
                                                File file1 = listArray[k];

                                                if (!file1.isHidden() && file1.canRead() && file1.canWrite()) {
                                                    if (!file1.isFile()) {
                                                        if (file1.isDirectory()) {
                                                            TreeNode childHeading = new TreeNode(
                                                                    new IconTreeItem(R.string.ic_folder,
                                                                            file1.getName(), file1.getPath(),0));
                                                            heading.addChild(childHeading);
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                        // A subfolder joins its header only when its own listing
                                        // succeeded, even if it has no subfolders of its own.
                                        header.addChild(heading);
                                    }

                                }
                            }
                        }

                    }
                }
                // Added once per header, after all its children, and only when the header's
                // listing was not null.
                root.addChildren(header);
            }

        }

    }
}
