/*
 * Toggles the auto-repeat preference stored through the preference activity, changes the repeat
 * button icon to match the new state and shows a short toast. Because it reads the stored value
 * first, each tap flips whatever is saved.
 */
package com.alvivel.voice.recorder;

import android.view.View;
import android.widget.Toast;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class FilePlayActivity$22
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$22(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    if (SoundRecorderPreferenceActivity.getAutoRepeat(activity.context))
    {
      SoundRecorderPreferenceActivity.setAutoRepeat(activity.context, false);
      activity.btn_repeat.setImageResource(R.drawable.repeat_off);
      Toast.makeText(activity.context, activity.getResources().getString(R.string.repeat_off), Toast.LENGTH_SHORT).show();
      // This return ends the off branch, so the code below runs only when repeat was off.
      return;
    }
    SoundRecorderPreferenceActivity.setAutoRepeat(activity.context, true);
    activity.btn_repeat.setImageResource(R.drawable.repeat_on);
    Toast.makeText(activity.context, activity.getResources().getString(R.string.repeat_on), Toast.LENGTH_SHORT).show();
  }
}
