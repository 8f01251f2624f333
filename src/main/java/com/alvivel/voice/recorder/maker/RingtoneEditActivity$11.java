/*
 * Click handler that closes the owning activity by calling finish when its view is tapped.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$11
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$11(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    activity.finish();
  }
}
