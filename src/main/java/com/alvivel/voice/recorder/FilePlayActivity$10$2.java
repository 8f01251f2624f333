/*
 * Cancel button of the delete confirmation dialog, which only dismisses the dialog and leaves the
 * file and playback as they were.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;

class FilePlayActivity$10$2
  implements View.OnClickListener
{
  final FilePlayActivity$10 listener;
  final Dialog dialog;

  FilePlayActivity$10$2(FilePlayActivity$10 listener, Dialog dialog)
  {
    this.listener = listener;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    dialog.dismiss();
  }
}
