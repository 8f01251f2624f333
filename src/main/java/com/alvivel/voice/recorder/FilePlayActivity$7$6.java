/*
 * Handles the cancel text of the speed dialog, which resets playback to 1x on the live controller
 * when present and in the stored preference, then refreshes the indicator and closes the dialog.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class FilePlayActivity$7$6 implements View.OnClickListener {
    final FilePlayActivity$7 owner;
    final Dialog dialogSpeedControl;

    FilePlayActivity$7$6(FilePlayActivity$7 filePlayActivity$7, Dialog dialog) {
        this.owner = filePlayActivity$7;
        this.dialogSpeedControl = dialog;
    }

    @Override
    public void onClick(View v) {
        // The button images are not repainted because the dialog is dismissed immediately
        // afterwards.
        if (ControlSpeedMedia.control != null) {
            ControlSpeedMedia.control.changeSpeed(1.0f);
        }

        SoundRecorderPreferenceActivity.setSpeedPlay(owner.activity.context, 1.0f);
        owner.activity.setImageSpeedControl();
        dialogSpeedControl.dismiss();
    }
}
