/*
 * Handles the 2x button of the speed dialog. It applies double speed to the live ControlSpeedMedia
 * controller if one is set, records 2.0 as the preferred speed, and highlights only the 2x image.
 * The activity's speed indicator is refreshed and the dialog closed afterwards.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class FilePlayActivity$7$4 implements View.OnClickListener {
    final FilePlayActivity$7 owner;
    final ImageView mBtn05;
    final ImageView mBtn10;
    final ImageView mBtn15;
    final ImageView mBtn20;
    final ImageView mBtn25;
    final Dialog dialogSpeedControl;

    FilePlayActivity$7$4(FilePlayActivity$7 filePlayActivity$7, ImageView imageview, ImageView imageview1, ImageView imageview2, ImageView imageview3, ImageView imageview4, Dialog dialog) {
        this.owner = filePlayActivity$7;
        this.mBtn05 = imageview;
        this.mBtn10 = imageview1;
        this.mBtn15 = imageview2;
        this.mBtn20 = imageview3;
        this.mBtn25 = imageview4;
        this.dialogSpeedControl = dialog;
    }

    @Override
    public void onClick(View arg0) {
        // The controller reference is static and checked for null; the preference is written
        // regardless.
        if (ControlSpeedMedia.control != null) {
            ControlSpeedMedia.control.changeSpeed(2.0f);
        }
        SoundRecorderPreferenceActivity.setSpeedPlay(owner.activity.context, 2.0f);
        // The four other images are reset explicitly, clearing whichever one was selected when the
        // dialog opened.
        mBtn05.setImageResource(R.drawable.speed0_5);
        mBtn10.setImageResource(R.drawable.speed1);
        mBtn15.setImageResource(R.drawable.speed1_5);
        mBtn20.setImageResource(R.drawable.speed2_selected);
        mBtn25.setImageResource(R.drawable.speed2_5);
        owner.activity.setImageSpeedControl();
        dialogSpeedControl.dismiss();
    }
}
