/*
 * Completion listener for two-part playback through onPlayFirst. When the first part ends, it
 * plays from the end marker to mMaxPos. After that second part, it pauses.
 */
package com.alvivel.voice.recorder.maker;

import android.media.MediaPlayer;

class RingtoneEditActivity$24
  implements MediaPlayer.OnCompletionListener
{
  final RingtoneEditActivity activity;
  final boolean isFirst;
  
  RingtoneEditActivity$24(RingtoneEditActivity activity, boolean isFirst)
  {
    this.activity = activity;
    this.isFirst = isFirst;
  }
  
  public synchronized void onCompletion(MediaPlayer player)
  {
    if (isFirst)
    {
      // First part finished; continue with the part after the end marker
      activity.objPlay.setDurationFirst(true);
      // mIsPlaying is cleared before the next onPlayFirst call, just as the seek bar handler does
      // before it restarts a segment.
      activity.mIsPlaying = false;
      activity.objPlay.setPlayFirst(false);
      activity.onPlayFirst(activity.objPlay.isPlayFirst(), 0, activity.mEndPos, activity.mMaxPos);
      return;
    }
    activity.handlePause();
  }
}
