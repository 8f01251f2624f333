/*
 * Passes 30000 with false to changeTimerMove, matching the 30000 handler that uses true but with
 * the other flag.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$30
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$30(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    activity.changeTimerMove(30000, false);
  }
}
