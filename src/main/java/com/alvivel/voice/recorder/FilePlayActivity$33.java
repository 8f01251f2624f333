/*
 * Cancels the rename dialog by hiding the soft keyboard tied to edtFileName and dismissing
 * dialogRename, leaving the file untouched.
 */
package com.alvivel.voice.recorder;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FilePlayActivity$33 implements View.OnClickListener {
    final FilePlayActivity activity;

    FilePlayActivity$33(FilePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This is the same close sequence that ends the confirm handler.
        imm.hideSoftInputFromWindow(activity.edtFileName.getWindowToken(), 0);
        activity.dialogRename.dismiss();
    }
}
