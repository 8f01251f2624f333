package com.alvivel.voice.recorder;

import android.view.View;
import android.widget.Toast;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class FilePlayActivity$23
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$23(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  /**
   * Toggles the auto-next preference, updating the icon and toasting the new state. The early
   * return keeps the enabling branch from also running.
   */
  public void onClick(View view)
  {
    if (SoundRecorderPreferenceActivity.getAutoNext(activity.context))
    {
      SoundRecorderPreferenceActivity.setAutoNext(activity.context, false);
      activity.btn_auto_next.setImageResource(2130837682);
      Toast.makeText(activity.context, activity.getResources().getString(2131165469), 0).show();
      return;
    }
    SoundRecorderPreferenceActivity.setAutoNext(activity.context, true);
    activity.btn_auto_next.setImageResource(2130837683);
    Toast.makeText(activity.context, activity.getResources().getString(2131165468), 0).show();
  }
}
