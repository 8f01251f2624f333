/*
 * Forward button handler. During playback it seeks ahead five seconds; otherwise it moves focus to
 * the end marker.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$15
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$15(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    if (activity.mIsPlaying)
    {
      // Skip ahead 5 seconds, but not past the play end
      int target = activity.mPlayer.getCurrentPosition() + 5000;
      int position = target;
      // Example: with the player at 58000 ms and mPlayEndMsec at 60000, the target of 63000
      // becomes 60000.
      if (target > activity.mPlayEndMsec) {
        position = activity.mPlayEndMsec;
      }
      activity.mPlayer.seekTo(position);
      return;
    }
    activity.mEndMarker.requestFocus();
    activity.markerFocus(activity.mEndMarker);
  }
}
