/*
 * Moves playback to the next file of the adapter's shared list, where currentPosition indexes that
 * list, and ignores the tap at the last index. It stops the old file, updates the title and the
 * static absolutePath, plays the new file if it exists, and locks the previous and next buttons
 * for 100 ms.
 */
package com.alvivel.voice.recorder;

import android.os.Handler;
import android.view.View;

import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;

class FilePlayActivity$15
  implements View.OnClickListener
{
  final FilePlayActivity activity;

  FilePlayActivity$15(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onClick(View view)
  {
    try
    {
      if (activity.currentPosition != -1 + ListFileArrayAdapter.listFile.size())
      {
        activity.currentPosition = (1 + activity.currentPosition);
        activity.stopFileControl();
        // Example: with 5 files, moving from index 3 to 4 reaches the last entry, so the next
        // button is disabled and drawn at half opacity.
        if (activity.currentPosition == -1 + ListFileArrayAdapter.listFile.size())
        {
          activity.btnLast.setEnabled(false);
          activity.btnLast.setAlpha(0.5F);
        }
        activity.fileNameDetail = ListFileArrayAdapter.listFile.get(activity.currentPosition).getFile().getName();
        activity.tvTitle.setText(activity.fileNameDetail);
        FilePlayActivity.absolutePath = ListFileArrayAdapter.listFile.get(activity.currentPosition).getFile().getAbsolutePath();
        activity.startStopAnimationPause(1);
        activity.updateButtonFirstLast();
        if (activity.checkFileExit())
          activity.playFileControl(FilePlayActivity.absolutePath);
        // Block repeated taps briefly
        activity.btnFirst.setEnabled(false);
        view.setEnabled(false);
        new Handler().postDelayed(new FilePlayActivity$15$1(this, view), 100L);
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
