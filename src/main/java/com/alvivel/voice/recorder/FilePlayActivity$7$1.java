/*
 * Handles the 0.5x button of the speed dialog. It applies the speed to the live ControlSpeedMedia
 * controller when one exists, stores 0.5 as the preferred speed, and marks only the 0.5x image as
 * selected. It then refreshes the activity's speed indicator and closes the dialog.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class FilePlayActivity$7$1 implements View.OnClickListener {
    final FilePlayActivity$7 owner;
    final ImageView mBtn05;
    final ImageView mBtn10;
    final ImageView mBtn15;
    final ImageView mBtn20;
    final ImageView mBtn25;
    final Dialog dialogSpeedControl;

    FilePlayActivity$7$1(FilePlayActivity$7 filePlayActivity$7, ImageView imageview, ImageView imageview1, ImageView imageview2, ImageView imageview3, ImageView imageview4, Dialog dialog) {
        this.owner = filePlayActivity$7;
        this.mBtn05 = imageview;
        this.mBtn10 = imageview1;
        this.mBtn15 = imageview2;
        this.mBtn20 = imageview3;
        this.mBtn25 = imageview4;
        this.dialogSpeedControl = dialog;
    }

    @Override
    public void onClick(View v) {
        // control is static and may be null; the preference below is saved either way.
        if (ControlSpeedMedia.control != null) {
            ControlSpeedMedia.control.changeSpeed(0.5f);
        }

        SoundRecorderPreferenceActivity.setSpeedPlay(owner.activity.context, 0.5f);
        // All five images are set so that the previously highlighted one returns to its plain
        // image.
        mBtn05.setImageResource(R.drawable.speed0_5_selected);
        mBtn10.setImageResource(R.drawable.speed1);
        mBtn15.setImageResource(R.drawable.speed1_5);
        mBtn20.setImageResource(R.drawable.speed2);
        mBtn25.setImageResource(R.drawable.speed2_5);
        owner.activity.setImageSpeedControl();
        dialogSpeedControl.dismiss();
    }
}
