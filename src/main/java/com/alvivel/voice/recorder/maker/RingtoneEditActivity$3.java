/*
 * Touch listener whose return value decides whether a touch is consumed. Touches pass on only
 * while objPlay reports the seek bar enabled.
 */
package com.alvivel.voice.recorder.maker;

import android.view.MotionEvent;
import android.view.View;

class RingtoneEditActivity$3
  implements View.OnTouchListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$3(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  // Swallows touches while the seek bar is disabled
  public boolean onTouch(View view, MotionEvent event)
  {
    return !activity.objPlay.isEnableSeekBar();
  }
}
