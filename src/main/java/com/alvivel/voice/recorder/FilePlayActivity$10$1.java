/*
 * Handles the confirm button of the delete dialog: it deletes the file, and only when deletion
 * succeeds does it clear the list selection with -1 and leave the player. The dialog is dismissed
 * either way.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;

import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;

import java.io.File;

class FilePlayActivity$10$1
  implements View.OnClickListener
{
  final FilePlayActivity activity;
  final File file;
  final Dialog dialog;

  FilePlayActivity$10$1(FilePlayActivity$10 listener, File file, Dialog dialog)
  {
    this.activity = listener.activity;
    this.file = file;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    if (file.delete())
    {
      ListFileArrayAdapter.setPosSelect(-1);
      activity.onBackPressed();
    }
    dialog.dismiss();
  }
}
