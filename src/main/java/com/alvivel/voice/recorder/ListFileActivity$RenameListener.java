/*
 * Menu action that asks the activity to rename the recording at a stored list position, then
 * closes the menu dialog.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;

class ListFileActivity$RenameListener implements View.OnClickListener {
	final ListFileActivity activity;
	/**
	 * Fixed when the dialog is created and passed unchanged to renameFile.
	 */
	final int position;
	final Dialog dialog;
	
	ListFileActivity$RenameListener(final ListFileActivity activity, final int position, final Dialog dialog) {
		super();
		this.activity = activity;
		this.position = position;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View v) {
		activity.renameFile(position);
		dialog.dismiss();
	}
}
