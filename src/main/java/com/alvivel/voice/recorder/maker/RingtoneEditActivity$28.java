/*
 * Handler for save requests. The message's obj is the title and arg1 is the new file kind. The
 * kind is stored in mNewFileKind before saveRingtone runs.
 */
package com.alvivel.voice.recorder.maker;

import android.os.Handler;
import android.os.Message;

class RingtoneEditActivity$28
  extends Handler
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$28(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void handleMessage(Message message)
  {
    CharSequence title = (CharSequence)message.obj;
    activity.mNewFileKind = message.arg1;
    activity.saveRingtone(title);
  }
}
