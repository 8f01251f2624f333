/*
 * Closes the menu that opened it, then builds and shows a details dialog for one recording. The
 * name comes from the adapter row at position, while the date, path, storage label, size and
 * duration come from activity.pathItem, so both must refer to the same file. Each field is filled
 * from a string resource plus a value, and a failure while reading the duration affects only that
 * field.
 */
package com.alvivel.voice.recorder;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.misoundrecorder.UtilsFun;

import java.io.File;
import java.sql.Date;

class ListFileActivity$FileInfoListener implements View.OnClickListener {
	final ListFileActivity activity;
	final Dialog dialog;
	final int position;
	
	ListFileActivity$FileInfoListener(final ListFileActivity activity, final Dialog dialog, final int position) {
		super();
		this.activity = activity;
		this.dialog = dialog;
		this.position = position;
	}
	
	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		final Dialog dialogFileInfo = new Dialog(activity.context);
		// No title bar and a transparent window background let the dialog_file_info layout supply
		// the dialog's whole look.
		dialogFileInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFileInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogFileInfo.setContentView(R.layout.dialog_file_info);
		final File file = new File(activity.pathItem);
		final TextView nameInfo = (TextView) dialogFileInfo.findViewById(R.id.textview_name_info);
		nameInfo.setText(activity.getResources().getString(R.string.file_name) + ": " + activity.arrayAdapter.getItem(position).getFile().getName());
		final TextView modifyInfo = (TextView) dialogFileInfo.findViewById(R.id.textview_modify_info);
		// java.sql.Date.toString prints only the day, as yyyy-mm-dd, so the time of modification
		// is not shown.
		modifyInfo.setText(activity.getResources().getString(R.string.dialog_info_date) + " " + new Date(file.lastModified()).toString());
		final String defaultPath = Environment.getExternalStorageDirectory().toString();
		final TextView txPathStorage = (TextView) dialogFileInfo.findViewById(R.id.txt_path_storage);
		String internalStorage = "";
		// A path containing the external storage directory string gets the internal label and
		// note. Example: with default "/storage/emulated/0", "/storage/emulated/0/Rec/a.mp3" is
		// internal. Any other path gets the sdcard label and note.
		if (activity.pathItem.contains(defaultPath)) {
			internalStorage = "[" + activity.getResources().getString(R.string.storage_internal_name) + "] ";
			txPathStorage.setText(UtilsFun.noteStorage(activity.context, false));
		} else {
			internalStorage = "[" + activity.getResources().getString(R.string.storage_sdcard_name) + "] ";
			txPathStorage.setText(UtilsFun.noteStorage(activity.context, true));
		}
		final TextView txtDetailPath = (TextView) dialogFileInfo.findViewById(R.id.textview_path_info);
		// Reads as the path label, then "[<storage name>] ", then the full file path.
		txtDetailPath.setText(activity.getResources().getString(R.string.dialog_info_path) + ": " + internalStorage + file.getPath());
		final TextView sizeInfo = (TextView) dialogFileInfo.findViewById(R.id.textview_size_info);
		sizeInfo.setText(activity.getResources().getString(R.string.dialog_info_size) + " " + MainActivity.formatFileSize(file.length()));
		final TextView durationInfo = (TextView) dialogFileInfo.findViewById(R.id.textview_duration_info);
		// If getDuration throws, the stack trace is printed and the duration line keeps its layout
		// text, but the dialog still opens.
		try {
			durationInfo.setText(activity.getResources().getString(R.string.dialog_info_duration) + " " + activity.getDuration(activity.pathItem));
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialogFileInfo.show();
	}
}
