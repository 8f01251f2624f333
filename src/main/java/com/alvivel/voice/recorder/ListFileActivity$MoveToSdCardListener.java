/*
 * Menu action that closes its dialog and starts a background move of the selected recording to the
 * external SD card.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.view.View;

class ListFileActivity$MoveToSdCardListener implements View.OnClickListener {
	final ListFileActivity activity;
	final Dialog dialog;
	
	ListFileActivity$MoveToSdCardListener(final ListFileActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		// A new task is created on every click because an AsyncTask instance can be executed only
		// once.
		new ListFileActivity$MoveToSdCardTask(activity).execute();
	}
}
