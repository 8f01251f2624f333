/*
 * Text watcher for the start and end time fields. After each edit it parses the focused field as
 * seconds and converts it to waveform pixels. It then moves the matching marker and refreshes the
 * preview timer.
 */
package com.alvivel.voice.recorder.maker;

import android.text.Editable;
import android.text.TextWatcher;

class RingtoneEditActivity$18
  implements TextWatcher
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$18(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void afterTextChanged(Editable editable)
  {
    // Only a field with focus is applied, so text set on an unfocused field does not move its
    // marker.
    if (activity.mStartText.hasFocus())
    {
      // An empty field or a lone dot throws NumberFormatException, which is ignored and leaves the
      // marker where it was.
      try
      {
        activity.mStartPos = activity.mWaveformView.secondsToPixels(Double.parseDouble(activity.mStartText.getText().toString()));
        activity.updateDisplay();
      }
      catch (NumberFormatException e) {}
    }
    if (activity.mEndText.hasFocus())
    {
      try
      {
        // Clamp the end marker to the end of the audio
        if (activity.mMaxPos < activity.mWaveformView.secondsToPixels(Double.parseDouble(activity.mEndText.getText().toString()))) {
          activity.mEndPos = activity.mMaxPos;
        } else {
          activity.mEndPos = activity.mWaveformView.secondsToPixels(Double.parseDouble(activity.mEndText.getText().toString()));
        }
        activity.updateDisplay();
      }
      catch (NumberFormatException e) {}
    }
    // This runs even when parsing failed or no field has focus.
    activity.setDurationTimerPreview();
  }
  
  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
  public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
}
