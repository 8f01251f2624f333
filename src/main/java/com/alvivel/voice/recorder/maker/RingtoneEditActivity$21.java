/*
 * Blinks the play button: each run switches the button between gone and visible, then posts
 * changeImagePause again after timerLoopPause milliseconds.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$21
  implements Runnable
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$21(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  // Toggles the play button's visibility and reschedules itself
  public void run()
  {
    if (activity.mPlayButton.isShown())
    {
      activity.mPlayButton.setVisibility(View.GONE);
      // The play layout is enabled only while the button is hidden.
      activity.mLayoutPlay.setEnabled(true);
      activity.handlerPause.postDelayed(activity.changeImagePause, activity.timerLoopPause);
      return;
    }
    activity.mPlayButton.setVisibility(View.VISIBLE);
    activity.mLayoutPlay.setEnabled(false);
    activity.handlerPause.postDelayed(activity.changeImagePause, activity.timerLoopPause);
  }
}
