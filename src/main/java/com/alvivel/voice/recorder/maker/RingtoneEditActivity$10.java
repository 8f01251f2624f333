/*
 * Click handler for the preview play button. It shows the pause image, starts the pause animation
 * and refreshes the preview timer. It then starts playback in the way set by kindEditor. Mode 0,
 * and any unknown mode, play from the start marker. Modes 1 and 2 work out a total preview length
 * in milliseconds and start a two-part playback.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;
import com.alvivel.voice.recorder.R;

class RingtoneEditActivity$10
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$10(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    activity.mPlayButton.setBackgroundResource(R.drawable.new_bt_pause_dialog);
    activity.startStopAnimationPause(1);
    activity.setDurationTimerPreview();
    // Only an ordinary playback is paused here; a preview that is already running is not paused.
    if ((activity.mIsPlaying) && (!activity.isPlayPreview)) {
      activity.handlePause();
    }
    activity.isPlayPreview = true;
    WaveformView waveform = activity.mWaveformView;
    int duration;
    switch (activity.kindEditor)
    {
    default: 
      activity.onPlay(activity.mStartPos);
      return;
    case 0: 
      activity.onPlay(activity.mStartPos);
      return;
    case 1: 
      // Total length minus the selected part
      duration = waveform.pixelsToMillisecs(activity.mMaxPos) - (waveform.pixelsToMillisecs(activity.mEndPos) - waveform.pixelsToMillisecs(activity.mStartPos));
      // The seek bar offset of the first part is the start marker time. With 30000 ms of audio and
      // markers at 5000 and 15000 ms, the duration above is 20000 ms.
      activity.objPlay.setDurationSeekBarFirst(waveform.pixelsToMillisecs(activity.mStartPos));
      activity.objPlay.setPlayFirst(true);
      activity.onPlayFirst(activity.objPlay.isPlayFirst(), duration, 0, activity.mStartPos);
      return;
    case 2: 
      // Total length plus the selected part played once more
      duration = waveform.pixelsToMillisecs(activity.mMaxPos) + (waveform.pixelsToMillisecs(activity.mEndPos) - waveform.pixelsToMillisecs(activity.mStartPos));
      // Here the offset is the end marker time; the same example gives a duration of 40000 ms.
      activity.objPlay.setDurationSeekBarFirst(waveform.pixelsToMillisecs(activity.mEndPos));
      activity.objPlay.setPlayFirst(true);
      activity.onPlayDuplicate(activity.objPlay.isPlayFirst(), duration, 0, activity.mEndPos);
      return;
    }
  }
}
