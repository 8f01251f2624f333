/*
 * Click handler that opens the main recording screen from the list screen.
 */
package com.alvivel.voice.recorder;

import android.content.Intent;
import android.view.View;

class ListFileActivity$ToMainListener implements View.OnClickListener {
	final ListFileActivity activity;
	
	ListFileActivity$ToMainListener(final ListFileActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		final Intent intent = new Intent(activity.context, MainActivity.class);
		activity.startActivity(intent);
		// A slide-in enter animation and a hold exit animation replace the default activity
		// transition.
		activity.overridePendingTransition(R.anim.ics_slide_in_right, R.anim.ics_hold);
	}
}
