/*
 * Click handler that passes a tap on its view to the owning activity's onSave method.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$1
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$1(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    activity.onSave();
  }
}
