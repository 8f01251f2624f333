/*
 * Passes 60000 with true to changeTimerMove, the largest amount used with the true flag.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$28
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$28(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    activity.changeTimerMove(60000, true);
  }
}
