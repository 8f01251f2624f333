/*
 * Rewinds the current file by a step sized to its duration and keeps the seek bar and elapsed-time
 * label in step with the new position. If the stop button was pressed earlier, it also clears that
 * flag, reselects the current row and refreshes the pager.
 */
package com.alvivel.voice.recorder;

import android.view.View;

import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;

class FilePlayActivity$16
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$16(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    try
    {
      // Rewind step depends on the length of the recording
      int step = 20000;
      int duration = ControlSpeedMedia.control.getDuration();
      int currentPosition = ControlSpeedMedia.control.getCurrentPosition();
      // Example: a 240000 ms file gets a 10000 ms step and a 15000 ms file gets 5000 ms, while
      // anything of 300000 ms or more keeps 20000 ms.
      if (duration < 300000)
      {
        if (duration >= 20000)
          step = 10000;
        else
          step = 5000;
      }
      // Clamps at the start: at 7000 ms with a 10000 ms step the target would be -3000, so it
      // seeks to 0 instead.
      if (currentPosition - step < 0)
      {
        ControlSpeedMedia.control.seekTo(0);
        activity.progressSeekbar.setProgress(0);
        activity.setTimeElapse(0);
      }
      else
      {
        ControlSpeedMedia.control.seekTo(currentPosition - step);
        activity.progressSeekbar.setProgress(currentPosition - step);
        activity.setTimeElapse(currentPosition - step);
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
