/*
 * Dialog button listener that closes the activity whichever button is pressed, because the which
 * argument is ignored.
 */
package com.alvivel.voice.recorder.maker;

import android.content.DialogInterface;

class RingtoneEditActivity$26
  implements DialogInterface.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$26(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    activity.finish();
  }
}
