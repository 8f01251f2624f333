/*
 * Moves activity.pathItem into the external SD card folder off the UI thread and shows a progress
 * dialog meanwhile. The background step stores the outcome in activity.moveFileSuccess.
 * onPostExecute reloads and re-sorts the list, then reads that flag to show either a
 * saved-location notice or a failure warning.
 */
package com.alvivel.voice.recorder;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.alvivel.voice.recorder.utils.Utils;

import java.io.IOException;

class ListFileActivity$MoveToSdCardTask extends AsyncTask<Void, Void, String> {
	final ListFileActivity activity;
	
	ListFileActivity$MoveToSdCardTask(final ListFileActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The progress dialog is created on first use and reused by later moves.
		if (activity.mProgressDialog == null) {
			activity.mProgressDialog = new ProgressDialog(activity.context);
		}
		activity.mProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(final Void... params) {
		// Keeps the text after the last slash, so "/a/b/rec.mp3" gives "rec.mp3". A path with no
		// slash is kept whole because lastIndexOf returns -1.
		final String fileName = activity.pathItem.substring(activity.pathItem.lastIndexOf("/") + 1);
		final String desPath = RecorderService.pathExtSDCard + "/" + fileName;
		try {
			// An IOException counts as a failed move.
			activity.moveFileSuccess = Utils.moveFileToSdCard(activity.getApplicationContext(), activity.pathItem, desPath);
		} catch (IOException e) {
			activity.moveFileSuccess = false;
		}
		// The destination is returned whether or not the move worked, and it is shown only in the
		// success message.
		return desPath;
	}
	
	@Override
	protected void onPostExecute(final String result) {
		// Reloading and then applying the saved sort type keeps the refreshed list in the user's
		// chosen order.
		activity.arrayAdapter.reloadData();
		activity.setSortType(SoundRecorderPreferenceActivity.getSortType(activity.context));
		activity.arrayAdapter.notifyDataSetChanged();
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();
		}
		if (activity.moveFileSuccess) {
			final String notification = activity.getResources().getString(R.string.message_file_saved) + " " + result;
			Utils.dialogNotificationRemove(activity.context, notification);
		} else {
			final String title = activity.getString(R.string.dialog_fail_title);
			final String notification2 = activity.getString(R.string.message_remove_file_error);
			ListFileActivity.dialogWarning(activity.context, title, notification2);
		}
	}
}
