/*
 * Menu action that asks the activity to share the recording at a stored list position, then closes
 * the menu dialog.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;

class ListFileActivity$ShareListener implements View.OnClickListener {
	final ListFileActivity activity;
	/**
	 * Fixed when the dialog is created and passed unchanged to shareAFile.
	 */
	final int position;
	final Dialog dialog;
	
	ListFileActivity$ShareListener(final ListFileActivity activity, final int position, final Dialog dialog) {
		super();
		this.activity = activity;
		this.position = position;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View v) {
		activity.shareAFile(position);
		dialog.dismiss();
	}
}
