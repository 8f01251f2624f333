/*
 * Ad listener that shows the activity's ad view once an ad has loaded, then passes the event on to
 * the base AdListener.
 */
package com.alvivel.voice.recorder.maker;

import android.view.View;
import com.google.android.gms.ads.AdListener;

class RingtoneEditActivity$20
  extends AdListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$20(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onAdLoaded()
  {
    activity.adView.setVisibility(View.VISIBLE);
    super.onAdLoaded();
  }
}
