/*
 * Click handler that opens a GuideDialog over the activity, with true as its second argument, on
 * every tap.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;

class RingtoneEditActivity$2
  implements View.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$2(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    new GuideDialog(activity, true).show();
  }
}
