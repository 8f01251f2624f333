/*
 * Dialog button listener that calls finish on the activity, ignoring both the dialog and the which
 * argument.
 */
package com.alvivel.voice.recorder.maker;

import android.content.DialogInterface;

class RingtoneEditActivity$27
  implements DialogInterface.OnClickListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$27(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    activity.finish();
  }
}
