/*
 * Confirms a rename typed into the player's rename dialog. It cleans the typed name, asks UtilsFun
 * to rename the file inside pathFolder, and shows a warning dialog if that fails. On success it
 * broadcasts both paths, then reloads and re-sorts the shared list adapter when ListFileActivity
 * is alive, and finds the renamed file's new row. The static absolutePath, the list entry, the
 * title and the view pager are then moved to the new name. Every exit closes the soft keyboard and
 * dismisses dialogRename; when the file is no longer listed, it also leaves the player first.
 */
package com.alvivel.voice.recorder;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;

import java.io.File;

/**
 * The folder, old name and extension are captured when the dialog is built; extention is appended
 * verbatim to the new name when paths are rebuilt.
 */
class FilePlayActivity$32 implements View.OnClickListener {
    final FilePlayActivity activity;
    final String srcFileName;
    final String extention;
    final String pathFolder;

    FilePlayActivity$32(FilePlayActivity activity, String srcFileName, String pathFolder, String extention) {
        this.activity = activity;
        this.srcFileName = srcFileName;
        this.pathFolder = pathFolder;
        this.extention = extention;
    }

    @Override
    public void onClick(View arg0) {
        String toName = activity.edtFileName.getText().toString();
        // The cleaned value is used both for the rename and for every path and title built below,
        // so they cannot disagree.
        toName = UtilsFun.cutSpaceCharFirst(toName);
        // A false result only raises the warning; the keyboard and dialog are still closed at the
        // end.
        if (!UtilsFun.renameFileUtils(activity.context, null,
                pathFolder, srcFileName, toName, extention)) {
            String titleDialog = activity.getResources().getString(
                    R.string.title_warning);
            String body = activity.getResources().getString(
                    R.string.error_file_was_not_be_rename);
            activity.dialogWarning(titleDialog, body);
        } else {
            // For example, pathFolder "/sdcard/Rec", toName "memo" and extention ".amr" give
            // "/sdcard/Rec/memo.amr".
            String newPathFile = pathFolder + "/" + toName + extention;
            // Both the new and the old path are broadcast, so each entry gets refreshed.
            UtilsFun.sendBroadcastFile(activity.context, newPathFile);
            UtilsFun.sendBroadcastFile(activity.context, pathFolder + "/" + srcFileName);

            // When ListFileActivity has no instance or no adapter, the list refresh is skipped and
            // currentPosition keeps its old value.
            if (ListFileActivity.getInstance() != null
                    && ListFileActivity.getInstance().arrayAdapter != null) {
                // The data is reloaded and sorted before the lookup below, so the position refers
                // to the refreshed order.
                ListFileActivity.getInstance().arrayAdapter.reloadData();
                ListFileActivity.getInstance().setSortType(
                        SoundRecorderPreferenceActivity.getSortType(activity));
                ListFileActivity.getInstance().arrayAdapter
                        .notifyDataSetChanged();

                // A negative result means the new path was not found in the list, which the check
                // below treats as leaving the player.
                activity.currentPosition = ListFileActivity.getInstance().arrayAdapter
                        .findPostionAfterRename(newPathFile);

                // The row stays highlighted only while playback is still active; after completion
                // or stop, -1 clears the selection.
                if (activity.isCompletePlay || activity.isOnClickStop)
                    ListFileArrayAdapter.setPosSelect(-1);
                else
                    ListFileArrayAdapter
                            .setPosSelect(activity.currentPosition);

                // Done after currentPosition changes because the first/last button state depends
                // on it.
                activity.updateButtonFirstLast();

                // Renamed file is no longer in the list: leave the player
                if (activity.currentPosition < 0) {
                    // This early return skips the absolutePath and title updates below, so it
                    // repeats the keyboard and dialog cleanup itself.
                    activity.onBackPressed();
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            activity.edtFileName.getWindowToken(), 0);
                    activity.dialogRename.dismiss();
                    return;
                }
            }
            // Static, so later handlers such as the rename button's existence check use the new
            // path.
            FilePlayActivity.absolutePath = newPathFile;
            // A file opened by path is not on the list.
            if (!UtilsFun.isCutFile)
                ListFileArrayAdapter.listFile
                        .get(activity.currentPosition)
                        .setFile(new File(FilePlayActivity.absolutePath));

            // Rebuilt from the cleaned name plus extension, matching the file name on disk.
            activity.fileNameDetail = toName + extention;
            activity.tvTitle.setText(activity.fileNameDetail);
            activity.refreshDataViewpager();
        }
        // Reached after both a failed and a successful rename (except the early return above).
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.edtFileName.getWindowToken(), 0);
        activity.dialogRename.dismiss();
    }
}
