/*
 * While playing, a tap moves the start marker to the current playback time converted to pixels;
 * when stopped, it does nothing.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$16
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$16(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    if (activity.mIsPlaying)
    {
      // mPlayStartOffset is added so the player's position maps to time in the whole audio.
      activity.mStartPos = activity.mWaveformView.millisecsToPixels(activity.mPlayer.getCurrentPosition() + activity.mPlayStartOffset);
      activity.updateDisplay();
    }
  }
}
