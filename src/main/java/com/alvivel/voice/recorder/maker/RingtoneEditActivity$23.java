/*
 * Completion listener that calls the activity's handlePause once the media player reports that
 * playback has finished.
 */
package com.alvivel.voice.recorder.maker;

import android.media.MediaPlayer;

class RingtoneEditActivity$23
  implements MediaPlayer.OnCompletionListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$23(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public synchronized void onCompletion(MediaPlayer player)
  {
    activity.handlePause();
  }
}
