/*
 * Completion listener for two-part playback through onPlayDuplicate. When the first part ends, it
 * plays from the start marker to mMaxPos. After that second part, it pauses.
 */
package com.alvivel.voice.recorder.maker;

import android.media.MediaPlayer;

class RingtoneEditActivity$25
  implements MediaPlayer.OnCompletionListener
{
  final RingtoneEditActivity activity;
  final boolean isFirst;
  
  RingtoneEditActivity$25(RingtoneEditActivity activity, boolean isFirst)
  {
    this.activity = activity;
    this.isFirst = isFirst;
  }
  
  public synchronized void onCompletion(MediaPlayer player)
  {
    if (isFirst)
    {
      // First part finished; continue from the start marker to the end
      activity.objPlay.setDurationFirst(true);
      // mIsPlaying is cleared before the next onPlayDuplicate call, as is done before any segment
      // restart.
      activity.mIsPlaying = false;
      activity.objPlay.setPlayFirst(false);
      activity.onPlayDuplicate(activity.objPlay.isPlayFirst(), 0, activity.mStartPos, activity.mMaxPos);
      return;
    }
    activity.handlePause();
  }
}
