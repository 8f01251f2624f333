/*
 * Passes 60000 with false to changeTimerMove, matching the 60000 handler that uses true but with
 * the other flag.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$31
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$31(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    activity.changeTimerMove(60000, false);
  }
}
