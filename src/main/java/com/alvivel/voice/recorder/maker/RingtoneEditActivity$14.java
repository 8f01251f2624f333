/*
 * Rewind button handler. During playback it seeks back five seconds; otherwise it moves focus to
 * the start marker.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$14
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$14(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    if (activity.mIsPlaying)
    {
      // Rewind 5 seconds, but not before the play start
      int target = activity.mPlayer.getCurrentPosition() - 5000;
      int position = target;
      // Example: with the player at 3000 ms and mPlayStartMsec at 2000, the target is -2000, so it
      // seeks to 2000.
      if (target < activity.mPlayStartMsec) {
        position = activity.mPlayStartMsec;
      }
      activity.mPlayer.seekTo(position);
      return;
    }
    activity.mStartMarker.requestFocus();
    activity.markerFocus(activity.mStartMarker);
  }
}
