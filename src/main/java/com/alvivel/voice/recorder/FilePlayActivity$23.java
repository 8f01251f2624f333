/*
 * Toggles the auto-next preference stored through the preference activity, changes the auto-next
 * button icon to match and shows a short toast. Because it reads the saved value first, each tap
 * flips whatever is stored.
 */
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

  public void onClick(View view)
  {
    if (SoundRecorderPreferenceActivity.getAutoNext(activity.context))
    {
      SoundRecorderPreferenceActivity.setAutoNext(activity.context, false);
      activity.btn_auto_next.setImageResource(R.drawable.pl_auto_next_off);
      Toast.makeText(activity.context, activity.getResources().getString(R.string.auto_next_off), Toast.LENGTH_SHORT).show();
      // This return ends the off branch, so auto-next is switched on below only when it was off.
      return;
    }
    SoundRecorderPreferenceActivity.setAutoNext(activity.context, true);
    activity.btn_auto_next.setImageResource(R.drawable.pl_auto_next_on);
    Toast.makeText(activity.context, activity.getResources().getString(R.string.auto_next_on), Toast.LENGTH_SHORT).show();
  }
}
