/*
 * Forwards the current file by the same duration-based step as rewind. When the target would reach
 * or pass the end, it stops playback instead of seeking, resets the seek bar and time to 0, hides
 * the bottom view and sets isLimitForward so the next play tap restarts the file. A prior stop
 * press is cleared as in rewind.
 */
package com.alvivel.voice.recorder;

import android.view.View;

import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;

class FilePlayActivity$19
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$19(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    try
    {
      // Forward step depends on the length of the recording
      int step = 20000;
      int duration = ControlSpeedMedia.control.getDuration();
      int currentPosition = ControlSpeedMedia.control.getCurrentPosition();
      if (duration < 300000)
      {
        if (duration >= 20000)
          step = 10000;
        else
          step = 5000;
      }
      // Example: in a 60000 ms file at 55000 ms, a 10000 ms step gives 65000, which is not below
      // the duration, so playback stops.
      if (currentPosition + step >= duration)
      {
        // Forwarding past the end stops playback and rewinds
        if (ControlSpeedMedia.control != null)
          ControlSpeedMedia.control.stopMediaControl();
        activity.btnPlayPause.setImageResource(R.drawable.play_like_2);
        // Removes pending mRunable posts from mHandler so that it does not run again after the
        // stop.
        activity.mHandler.removeCallbacks(activity.mRunable);
        activity.startStopAnimationPause(1);
        activity.stopAnimation();
        activity.showViewBottom(false);
        activity.progressSeekbar.setProgress(0);
        activity.setTimeElapse(0);
        activity.isLimitForward = true;
      }
      else
      {
        ControlSpeedMedia.control.seekTo(currentPosition + step);
        activity.progressSeekbar.setProgress(currentPosition + step);
        activity.setTimeElapse(step + currentPosition);
      }
      if (activity.isOnClickStop)
      {
        activity.startStopAnimationPause(0);
        activity.isOnClickStop = false;
        ListFileArrayAdapter.setPosSelect(activity.currentPosition);
        activity.refreshDataViewpager();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
