/*
 * Menu action that deletes the recording at a fixed list position through the activity, then
 * closes the menu dialog.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;

class ListFileActivity$DeleteListener implements View.OnClickListener {
	final ListFileActivity activity;
	/**
	 * Captured when the dialog is built and passed unchanged to delete.
	 */
	final int position;
	final Dialog dialog;
	
	ListFileActivity$DeleteListener(final ListFileActivity activity, final int position, final Dialog dialog) {
		super();
		this.activity = activity;
		this.position = position;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View v) {
		activity.delete(position);
		dialog.dismiss();
	}
}
