/*
 * Opens the player screen for the tapped recording and passes it the whole current file list
 * alongside the tapped index.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;
import com.alvivel.voice.recorder.utils.ListFileInfo;

class ListFileActivity$PlayListener implements View.OnClickListener {
	final ListFileActivity activity;
	final Dialog dialog;
	final int position;
	
	ListFileActivity$PlayListener(final ListFileActivity activity, final Dialog dialog, final int position) {
		super();
		this.activity = activity;
		this.dialog = dialog;
		this.position = position;
	}
	
	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		final Intent intent = new Intent(activity.context, FilePlayActivity.class);
		final Bundle bundle = new Bundle();
		// The list is read from the static ListFileArrayAdapter.listFile, so position must index
		// that same list. ListFileInfo wraps it so it can travel in the Bundle as a Serializable.
		final ListFileInfo fileInfo = new ListFileInfo(ListFileArrayAdapter.listFile);
		bundle.putSerializable(ListFileActivity.EXTRACT_FILE_INFO, fileInfo);
		bundle.putInt(ListFileActivity.EXTRACT_FILE_INFO_POST, position);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
