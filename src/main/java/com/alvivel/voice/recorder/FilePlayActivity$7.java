/*
 * Opens the playback-speed dialog on click. It builds a new untitled dialog with a transparent
 * background from dialog_speed, finds the five speed buttons and highlights the one matching the
 * stored speed. Each button gets its own listener holding all five images and the dialog, so it
 * can repaint the selection and dismiss; the cancel text gets a listener that resets to 1x. A
 * fresh dialog is built on every click, so nothing carries over between openings.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class FilePlayActivity$7 implements View.OnClickListener {
    final FilePlayActivity activity;

    FilePlayActivity$7(FilePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Dialog dialogSpeedControl = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, or Android rejects it.
        dialogSpeedControl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSpeedControl.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogSpeedControl
                .setContentView(R.layout.dialog_speed);
        ImageView mBtn05 = (ImageView) dialogSpeedControl
                .findViewById(R.id.mBtn05);
        ImageView mBtn10 = (ImageView) dialogSpeedControl
                .findViewById(R.id.mBtn10);
        ImageView mBtn15 = (ImageView) dialogSpeedControl
                .findViewById(R.id.mBtn15);
        ImageView mBtn20 = (ImageView) dialogSpeedControl
                .findViewById(R.id.mBtn20);
        ImageView mBtn25 = (ImageView) dialogSpeedControl
                .findViewById(R.id.mBtn25);

        // Highlight the button of the current playback speed
        float speed = SoundRecorderPreferenceActivity
                .getSpeedPlay(activity.context);
        // Exact float comparison works here because 0.5, 1.0, 1.5, 2.0 and 2.5 are exactly
        // representable; a stored value such as 1.25 matches no branch and leaves all five images
        // as the layout defines them.
        if (speed == 0.5f) {
            mBtn05.setImageResource(R.drawable.speed0_5_selected);
        } else if (speed == 1.0f) {
            mBtn10.setImageResource(R.drawable.speed1_selected);
        } else if (speed == 1.5f) {
            mBtn15.setImageResource(R.drawable.speed1_5_selected);
        } else if (speed == 2.0f) {
            mBtn20.setImageResource(R.drawable.speed2_selected);
        } else if (speed == 2.5f) {
            mBtn25.setImageResource(R.drawable.speed2_5_selected);
        }

        // Each listener receives all five images so it can clear the old highlight as well as set
        // its own.
        mBtn05.setOnClickListener(new FilePlayActivity$7$1(this, mBtn05, mBtn10, mBtn15, mBtn20, mBtn25,
                dialogSpeedControl));

        mBtn10.setOnClickListener(new FilePlayActivity$7$2(this, mBtn05, mBtn10, mBtn15, mBtn20, mBtn25, dialogSpeedControl));

        mBtn15.setOnClickListener(new FilePlayActivity$7$3(this, mBtn05, mBtn10, mBtn15, mBtn20, mBtn25,
                dialogSpeedControl));

        mBtn20.setOnClickListener(new FilePlayActivity$7$4(this, mBtn05, mBtn10, mBtn15, mBtn20, mBtn25,
                dialogSpeedControl));

        mBtn25.setOnClickListener(new FilePlayActivity$7$5(this, mBtn05, mBtn10, mBtn15, mBtn20, mBtn25,
                dialogSpeedControl));

        ((TextView) dialogSpeedControl.findViewById(R.id.txt_cancel))
                .setOnClickListener(new FilePlayActivity$7$6(this, dialogSpeedControl));

        dialogSpeedControl.show();
    }
}
