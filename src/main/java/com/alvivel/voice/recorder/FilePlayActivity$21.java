/*
 * Stop button handler: it sets isOnClickStop, resets the seek bar and elapsed label to the start
 * and shows the play icon. The media control is paused and seeked to 0 rather than stopped, so the
 * same control stays in place for the rewind, forward and play handlers.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$21
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$21(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    activity.isOnClickStop = true;
    activity.startStopAnimationPause(1);
    activity.stopAnimation();
    activity.progressSeekbar.setProgress(0);
    activity.elapseTime.setText("00:00");
    activity.btnPlayPause.setImageResource(R.drawable.play_like_2);
    activity.mHandler.removeCallbacks(activity.mRunable);
    if (ControlSpeedMedia.control != null)
    {
      ControlSpeedMedia.control.pauseMediaControl();
      ControlSpeedMedia.control.seekTo(0);
    }
  }
}
