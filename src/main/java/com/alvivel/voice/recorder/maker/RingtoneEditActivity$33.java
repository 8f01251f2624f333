/*
 * Runnable that calls the activity's seekUpdation each time it runs.
 */
package com.alvivel.voice.recorder.maker;

class RingtoneEditActivity$33
  implements Runnable
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$33(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    activity.seekUpdation();
  }
}
