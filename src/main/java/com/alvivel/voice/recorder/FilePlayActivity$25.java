/*
 * Click handler that hides the bottom view by passing false to showViewBottom, the reverse of the
 * long-press handlers.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$25
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$25(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    activity.showViewBottom(false);
  }
}
