/*
 * Dialog button listener that dismisses the dialog it belongs to, whichever button was pressed.
 */
package com.alvivel.voice.recorder;

import android.content.DialogInterface;

class FilePlayActivity$5 implements DialogInterface.OnClickListener {
    final FilePlayActivity activity;

    FilePlayActivity$5(FilePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
    }
}
