/*
 * Second long-press handler with the same effect: it shows the bottom view and returns false,
 * leaving the event unconsumed.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$18
  implements View.OnLongClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$18(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public boolean onLongClick(View view)
  {
    activity.showViewBottom(true);
    return false;
  }
}
