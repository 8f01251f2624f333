/*
 * Passes 30000 with true to changeTimerMove, one of six handlers pairing 5000, 30000 or 60000 with
 * a flag.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$27
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$27(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    activity.changeTimerMove(30000, true);
  }
}
