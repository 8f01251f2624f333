/*
 * Back button handler that calls the activity's onBackPressed, so it behaves like the system back
 * key.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class FilePlayActivity$13
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$13(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    activity.onBackPressed();
  }
}
