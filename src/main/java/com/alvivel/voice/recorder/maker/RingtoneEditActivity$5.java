/*
 * Click handler that switches the editor to mode 0. It updates the views and preview timer, pauses
 * playback and recolours the waveform mask to match.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$5
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$5(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    activity.kindEditor = 0;
    activity.setViewKind();
    activity.setDurationTimerPreview();
    activity.handlePause();
    activity.mWaveformView.setColorMask(activity.kindEditor);
  }
}
