/*
 * Counterpart of the next-file handler: it moves to the previous entry of the shared file list and
 * ignores the tap at index 0. It stops the old file, updates the title and the static
 * absolutePath, starts the new file when it exists, and locks the next and previous buttons for
 * 100 ms.
 */
package com.alvivel.voice.recorder;

import android.os.Handler;
import android.view.View;

import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;

class FilePlayActivity$20
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$20(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    try
    {
      if (activity.currentPosition > 0)
      {
        activity.currentPosition = (-1 + activity.currentPosition);
        // Reaching index 0, for example when moving from index 1, disables the previous button and
        // draws it at half opacity.
        if (activity.currentPosition == 0)
        {
          activity.btnFirst.setEnabled(false);
          activity.btnFirst.setAlpha(0.5F);
        }
        activity.stopFileControl();
        // The index is decremented before these lookups, so the name and path come from the new
        // entry.
        activity.fileNameDetail = ListFileArrayAdapter.listFile.get(activity.currentPosition).getFile().getName();
        activity.tvTitle.setText(activity.fileNameDetail);
        FilePlayActivity.absolutePath = ListFileArrayAdapter.listFile.get(activity.currentPosition).getFile().getAbsolutePath();
        activity.startStopAnimationPause(1);
        activity.updateButtonFirstLast();
        if (activity.checkFileExit())
          activity.playFileControl(FilePlayActivity.absolutePath);
        // Block repeated taps briefly
        activity.btnLast.setEnabled(false);
        view.setEnabled(false);
        new Handler().postDelayed(new FilePlayActivity$20$1(this, view), 100L);
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
