/*
 * While playing, a tap moves the end marker to the current playback time, redraws, then pauses;
 * when stopped, it does nothing.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$17
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$17(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    if (activity.mIsPlaying)
    {
      // The same offset correction as for the start marker is applied before converting to pixels.
      activity.mEndPos = activity.mWaveformView.millisecsToPixels(activity.mPlayer.getCurrentPosition() + activity.mPlayStartOffset);
      activity.updateDisplay();
      activity.handlePause();
    }
  }
}
