/*
 * Opens the rename dialog for the file at FilePlayActivity.absolutePath, but only when that file
 * still exists and no rename dialog is already showing; a missing file makes the click do nothing.
 */
package com.alvivel.voice.recorder;

import android.view.View;

import java.io.File;

class FilePlayActivity$8 implements View.OnClickListener {
    final FilePlayActivity activity;

    FilePlayActivity$8(FilePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        File f = new File(FilePlayActivity.absolutePath);
        if (f.exists()) {
            // A null dialogRename means none has been created yet, so there is nothing to check
            // for visibility.
            if (activity.dialogRename == null) {
                activity.showDialogRename(FilePlayActivity.absolutePath);
            } else {
                if (!activity.dialogRename.isShowing())
                    activity.showDialogRename(FilePlayActivity.absolutePath);
            }
        }
    }
}
