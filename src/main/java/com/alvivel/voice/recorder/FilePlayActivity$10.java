/*
 * Opens a confirmation dialog for deleting the file currently in the player, found through the
 * shared static absolutePath. When that file no longer exists on disk, the tap does nothing. The
 * dialog shows the file name and wires its confirm and cancel buttons to the two nested listeners,
 * which delete the file or just dismiss.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

class FilePlayActivity$10
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$10(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    File file = new File(FilePlayActivity.absolutePath);
    if (file.exists())
    {
      String name = file.getName();
      // Confirmation dialog for deleting the current file
      Dialog dialog = new Dialog(activity.context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // A transparent window background lets the layout's own shape show in place of the default
      // dialog frame.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_delete_player);
      ((TextView)dialog.findViewById(R.id.name_file)).setText(name);
      TextView btnDelete = (TextView)dialog.findViewById(R.id.btn_ok);
      TextView btnCancel = (TextView)dialog.findViewById(R.id.btn_cancel);
      btnDelete.setOnClickListener(new FilePlayActivity$10$1(this, file, dialog));
      btnCancel.setOnClickListener(new FilePlayActivity$10$2(this, dialog));
      dialog.show();
    }
  }
}
