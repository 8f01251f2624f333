/*
 * Zoom-in click handler that copies the new start, end, maximum and offset pixel positions back
 * from the waveform view.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$12
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$12(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    activity.mWaveformView.zoomIn();
    // Pixel positions change with zoom, so each one is read again before the zoom buttons are
    // updated and the display is redrawn.
    activity.mStartPos = activity.mWaveformView.getStart();
    activity.mEndPos = activity.mWaveformView.getEnd();
    activity.mMaxPos = activity.mWaveformView.maxPos();
    activity.mOffset = activity.mWaveformView.getOffset();
    activity.mOffsetGoal = activity.mOffset;
    activity.enableZoomButtons();
    activity.updateDisplay();
  }
}
