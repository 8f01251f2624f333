/*
 * Makes the selected recording the default ringtone through the media store and confirms with a
 * toast. It reads the file's duration, replaces any media store row for the same path with one
 * flagged as a ringtone only, and hands the new row's Uri to RingtoneManager.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class ListFileActivity$SetRingtoneListener implements View.OnClickListener {
	final ListFileActivity activity;
	final Dialog dialog;
	
	ListFileActivity$SetRingtoneListener(final ListFileActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View v) {
		final File file = new File(activity.pathItem);
		final Uri uri = Uri.parse(file.getAbsolutePath());
		final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(activity.getApplicationContext(), uri);
		// The duration is in milliseconds; missing duration metadata makes
		// parseInt throw before the media store changes.
		final int durationStr = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		// A failure while releasing the retriever is ignored, so it cannot stop the ringtone from
		// being set.
		try {
			mmr.release();
		} catch (Exception e) {
		}
		final ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("title", file.getName());
		values.put("_size", file.length());
		// Every file is registered here as audio/mpeg, whatever its actual format.
		values.put("mime_type", "audio/mpeg");
		values.put("artist", "Recorders");
		values.put("duration", durationStr);
		// Only the ringtone flag is true, so the entry is listed as a ringtone and not as a
		// notification, alarm or music track.
		values.put("is_ringtone", true);
		values.put("is_notification", false);
		values.put("is_alarm", false);
		values.put("is_music", false);
		final Uri pathUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		// Deleting any row with the same _data first keeps repeated taps from adding duplicate
		// rows for one file.
		activity.getApplicationContext().getContentResolver().delete(pathUri, "_data=?", new String[] { file.getAbsolutePath() });
		final Uri newUri = activity.getApplicationContext().getContentResolver().insert(pathUri, values);
		// The inserted row's Uri, not the file path, becomes the default ringtone.
		RingtoneManager.setActualDefaultRingtoneUri(activity.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
		Toast.makeText(activity.context, R.string.set_as_ringtone_success, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}
}
