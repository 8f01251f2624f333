/*
 * Click handler that opens the settings screen from the list screen.
 */
package com.alvivel.voice.recorder;

import android.content.Intent;
import android.view.View;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class ListFileActivity$ToSettingsListener implements View.OnClickListener {
	final ListFileActivity activity;
	
	ListFileActivity$ToSettingsListener(final ListFileActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		final Intent intentSetting = new Intent(activity.context, SoundRecorderPreferenceActivity.class);
		activity.startActivity(intentSetting);
		// A slide-in enter animation and a hold exit animation replace the default transition to
		// settings.
		activity.overridePendingTransition(R.anim.cf_slide_in_right, R.anim.cf_hold);
	}
}
