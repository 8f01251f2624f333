/*
 * Builds the dialog from dialog_file_save, prefills the name, and fills a spinner with four type
 * labels whose positions become the type code. The caller's Message carries the result back to its
 * handler, and only Save sends it.
 */
package com.alvivel.voice.recorder.maker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvivel.voice.recorder.R;

/**
 * Asks the name and type of the file the cutter saves. Save refuses an empty name; otherwise it
 * sends the response with the name in obj and the type in arg1 (0 music, 1 alarm, 2
 * notification, 3 ringtone).
 */
public class FileSaveDialog extends Dialog {
	private final Resources mResources;
	private final String mOriginalName;
	private final Message mResponse;
	private EditText mFilename;
	private Spinner mTypeSpinner;

	/**
	 * The resources given here supply the spinner labels and the empty-name error text.
	 */
	public FileSaveDialog(Context context, Resources resources, String originalName, Message response) {
		super(context);
		mResources = resources;
		mOriginalName = originalName;
		mResponse = response;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_file_save);
		mFilename = (EditText) findViewById(R.id.filename);
		mFilename.setText(mOriginalName);
		mTypeSpinner = (Spinner) findViewById(R.id.ringtone_type);
		// The order of these labels fixes the arg1 codes: position 0 is music and position 3 is
		// ringtone.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, new String[] {
						mResources.getString(R.string.type_music), mResources.getString(R.string.type_alarm),
						mResources.getString(R.string.type_notification), mResources.getString(R.string.type_ringtone) });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTypeSpinner.setAdapter(adapter);
		((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Trimming makes a name of only spaces count as empty: "  " trims to length 0.
				if (mFilename.getText().toString().trim().length() == 0) {
					mFilename.setError(mResources.getString(R.string.cut_empty_name));
					return;
				}
				// obj holds the field's Editable rather than a String, and its text is untrimmed.
				mResponse.obj = mFilename.getText();
				mResponse.arg1 = mTypeSpinner.getSelectedItemPosition();
				// Cancel sends nothing, so the handler hears only of saves.
				mResponse.sendToTarget();
				dismiss();
			}
		});
		((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
