/*
 * Passes 5000 with false to changeTimerMove, matching the 5000 handler that uses true but with the
 * other flag.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$29
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$29(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    activity.changeTimerMove(5000, false);
  }
}
