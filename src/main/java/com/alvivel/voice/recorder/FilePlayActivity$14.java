/*
 * Play/pause toggle. While playing, it pauses and passes 0 to the pause animation. Otherwise it
 * restarts the file from the start after playback completed or after forwarding hit the end, or
 * resumes where it paused, then passes 1. Nothing happens when no media control exists.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$14
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$14(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    try
    {
      if (ControlSpeedMedia.control != null)
      {
        if (ControlSpeedMedia.control.isPlay())
        {
          activity.pauseFileControl();
          activity.startStopAnimationPause(0);
        }
        else
        {
          // Restart from the beginning after completion or after forwarding past the end
          if (activity.isCompletePlay)
          {
            if (activity.checkFileExit())
              activity.playFileControl(FilePlayActivity.absolutePath);
          }
          else if (activity.isLimitForward)
          {
            // The flag is cleared before restarting, so the next tap after a pause resumes instead
            // of restarting again.
            activity.isLimitForward = false;
            if (activity.checkFileExit())
              activity.playFileControl(FilePlayActivity.absolutePath);
          }
          else
          {
            activity.resumeFileControl();
          }
          activity.startStopAnimationPause(1);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
