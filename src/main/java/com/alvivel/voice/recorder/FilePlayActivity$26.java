/*
 * Passes 5000 with true to changeTimerMove, and the sibling handlers use 30000 and 60000 with true
 * or false.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$26
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$26(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    activity.changeTimerMove(5000, true);
  }
}
