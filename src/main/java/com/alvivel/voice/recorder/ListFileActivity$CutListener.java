/*
 * Menu action that closes its dialog and passes the activity's currently selected path to
 * cutAFile.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;

class ListFileActivity$CutListener implements View.OnClickListener {
	final ListFileActivity activity;
	final Dialog dialog;
	
	ListFileActivity$CutListener(final ListFileActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		// The path comes from activity.pathItem rather than a stored position, so pathItem must be
		// set before this dialog is shown.
		activity.cutAFile(activity.pathItem);
	}
}
