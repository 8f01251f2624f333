/*
 * Click listener that opens the activity's file detail dialog through showDialogDetail, with no
 * checks of its own.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$9 implements View.OnClickListener {
    final FilePlayActivity activity;

    FilePlayActivity$9(FilePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.showDialogDetail();
    }
}
