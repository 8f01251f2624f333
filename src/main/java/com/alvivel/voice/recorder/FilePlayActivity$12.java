/*
 * Shares the current file through the activity's share method, pausing playback first if it is
 * playing. Nothing is shared when the file is missing, and a failing share is only printed.
 */
package com.alvivel.voice.recorder;

import android.view.View;

import java.io.File;

class FilePlayActivity$12
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$12(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    if ((ControlSpeedMedia.control != null) && (ControlSpeedMedia.control.isPlay()))
    {
      activity.pauseFileControl();
      activity.startStopAnimationPause(0);
    }
    File file = new File(FilePlayActivity.absolutePath);
    if (file.exists())
    {
      try
      {
        activity.share(FilePlayActivity.absolutePath);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
