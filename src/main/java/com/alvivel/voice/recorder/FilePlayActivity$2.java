/*
 * Ad listener that makes the banner view visible only once an ad has loaded, then passes the event
 * on to the base listener.
 */
package com.alvivel.voice.recorder;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class FilePlayActivity$2 extends AdListener
{
  final FilePlayActivity activity;

  FilePlayActivity$2(FilePlayActivity filePlayActivity)
  {
    super();
    activity = filePlayActivity;
  }

  public void onAdLoaded()
  {
    activity.adView.setVisibility(View.VISIBLE);
    super.onAdLoaded();
  }
}
