/*
 * Runs 100 ms after a next-file tap to re-enable the previous button at full opacity, along with
 * the tapped button itself.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$15$1
  implements Runnable
{
  final FilePlayActivity activity;
  final View view;

  FilePlayActivity$15$1(FilePlayActivity$15 listener, View view)
  {
    this.activity = listener.activity;
    this.view = view;
  }

  public void run()
  {
    activity.btnFirst.setEnabled(true);
    activity.btnFirst.setAlpha(1.0F);
    view.setEnabled(true);
  }
}
