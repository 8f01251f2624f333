/*
 * Long-press handler that shows the bottom view, and returning false reports the long click as not
 * consumed.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$17
  implements View.OnLongClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$17(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public boolean onLongClick(View view)
  {
    activity.showViewBottom(true);
    return false;
  }
}
