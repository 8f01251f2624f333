/*
 * Each run flips the play/pause button between shown and gone and reposts changeImagePause on
 * handlerPause after timerLoopPause. It keeps cycling until it is removed from that handler. The
 * surrounding layout is enabled only while the button is hidden.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$24
  implements Runnable
{
  final FilePlayActivity activity;

  FilePlayActivity$24(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  // Blinks the play/pause button while paused
  public void run()
  {
    if (activity.btnPlayPause.isShown())
    {
      activity.btnPlayPause.setVisibility(View.GONE);
      activity.mLnPlayPause.setEnabled(true);
      activity.handlerPause.postDelayed(activity.changeImagePause, activity.timerLoopPause);
      return;
    }
    activity.btnPlayPause.setVisibility(View.VISIBLE);
    activity.mLnPlayPause.setEnabled(false);
    activity.handlerPause.postDelayed(activity.changeImagePause, activity.timerLoopPause);
  }
}
