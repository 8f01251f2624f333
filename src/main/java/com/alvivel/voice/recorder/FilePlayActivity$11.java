/*
 * Opens the ringtone editing screen for the current file, first pausing playback if it is running.
 * The editor is started for a result with request code 1, and any exception is only printed.
 */
package com.alvivel.voice.recorder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alvivel.voice.recorder.maker.RingtoneEditActivity;

import java.io.File;

class FilePlayActivity$11
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$11(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    try
    {
      // Pausing first keeps audio from continuing behind the editor, and 0 goes to the pause
      // animation as in the other pause paths.
      if ((ControlSpeedMedia.control != null) && (ControlSpeedMedia.control.isPlay()))
      {
        activity.pauseFileControl();
        activity.startStopAnimationPause(0);
      }
      File file = new File(FilePlayActivity.absolutePath);
      if (file.exists())
      {
        // The file path becomes the intent's data URI, and setClassName pins the intent to the
        // editor class inside this app's own package.
        Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(FilePlayActivity.absolutePath));
        intent.setClassName(activity.getPackageName(), RingtoneEditActivity.class.getName());
        activity.startActivityForResult(intent, 1);
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
