/*
 * Moves the start time forward by 0.01 s, then updates the start marker, the field text and the
 * display.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$31
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$31(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    try
    {
      double d = Double.parseDouble(activity.mStartText.getText().toString()) + 0.01D;
      // The zero floor matters only for negative text: for example, -0.5 becomes -0.49 and is set
      // to 0.
      if (d < 0.0D) {
        d = 0.0D;
      }
      activity.mStartPos = activity.mWaveformView.secondsToPixels(d);
      activity.mStartText.setText(String.format("%.2f", new Object[] { Double.valueOf(d) }).replace(",", "."));
      activity.setDurationTimerPreview();
      activity.updateDisplay();
    }
    catch (Exception e) {}
  }
}
