/*
 * Moves the end time forward by 0.01 s, but only while the result stays within the audio.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$32
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$32(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    try
    {
      double d = Double.parseDouble(activity.mEndText.getText().toString()) + 0.01D;
      if (d < 0.0D) {
        d = 0.0D;
      }
      // If the new end maps beyond mMaxPos, the marker and field stay as they are instead of being
      // clamped.
      if (activity.mMaxPos >= activity.mWaveformView.secondsToPixels(d))
      {
        activity.mEndPos = activity.mWaveformView.secondsToPixels(d);
        activity.mEndText.setText(String.format("%.2f", new Object[] { Double.valueOf(d) }).replace(",", "."));
        activity.setDurationTimerPreview();
        activity.updateDisplay();
      }
    }
    catch (Exception e) {}
  }
}
