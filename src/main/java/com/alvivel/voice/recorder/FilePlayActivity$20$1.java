/*
 * Runs 100 ms after a previous-file tap to re-enable the next button at full opacity, along with
 * the tapped button itself.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$20$1
  implements Runnable
{
  final FilePlayActivity activity;
  final View view;

  FilePlayActivity$20$1(FilePlayActivity$20 listener, View view)
  {
    this.activity = listener.activity;
    this.view = view;
  }

  public void run()
  {
    activity.btnLast.setEnabled(true);
    activity.btnLast.setAlpha(1.0F);
    view.setEnabled(true);
  }
}
