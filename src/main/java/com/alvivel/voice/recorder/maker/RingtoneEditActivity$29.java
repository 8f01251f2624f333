/*
 * Moves the start time back by 0.01 s, with zero as the floor. It moves the start marker to match,
 * rewrites the field with two decimals and refreshes the display.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$29
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$29(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // If the text can't be parsed, the click does nothing.
    try
    {
      double d = Double.parseDouble(activity.mStartText.getText().toString()) - 0.01D;
      if (d < 0.0D) {
        d = 0.0D;
      }
      activity.mStartPos = activity.mWaveformView.secondsToPixels(d);
      // Replacing a locale's decimal comma with a dot keeps the text readable by
      // Double.parseDouble.
      activity.mStartText.setText(String.format("%.2f", new Object[] { Double.valueOf(d) }).replace(",", "."));
      activity.setDurationTimerPreview();
      activity.updateDisplay();
    }
    catch (Exception e) {}
  }
}
