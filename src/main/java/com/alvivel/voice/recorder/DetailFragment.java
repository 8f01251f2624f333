/*
 * Shows the name, last-modified date, path, size and duration of the file at
 * FilePlayActivity.absolutePath. When that path is null or the file is missing, it closes the host
 * activity instead. Size text comes from MainActivity.formatFileSize, and getDuration reads the
 * duration from the file's metadata.
 */
package com.alvivel.voice.recorder;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.util.Locale;

public final class DetailFragment extends Fragment {
	/**
	 * Returns the static instance when one is set, otherwise a fresh fragment that is not stored.
	 */
	public static DetailFragment newInstance() {

		if (instance == null)
			return new DetailFragment();
		else
			return instance;

	}

	public static DetailFragment instance;
	

	private static final String KEY_CONTENT = "ViewPage:Status";


	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.containsKey(KEY_CONTENT);
		}
		

	}


	@Override
	public final void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(KEY_CONTENT, "");


	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_detail,
				container, false);

		// Returning null after finish() leaves the fragment without a view while the activity
		// closes.
		if (FilePlayActivity.absolutePath == null) {
			getActivity().finish();
			return null;
		} else {
			String absolutePath = FilePlayActivity.absolutePath;
			File fileItem = new File(absolutePath);
			if (!fileItem.exists()) {
				getActivity().finish();
				return null;
			}
			TextView record_title = (TextView) rootView
					.findViewById(R.id.record_title);
			record_title.setText(fileItem.getName());

			TextView record_date = (TextView) rootView.findViewById(R.id.record_date);
			// java.sql.Date's toString gives only the day, as yyyy-mm-dd, dropping the time of
			// modification.
			record_date.setText("" + new Date(fileItem.lastModified()).toString());

			TextView record_path = (TextView) rootView.findViewById(R.id.record_path);
			record_path.setText(absolutePath);

			TextView record_size = (TextView) rootView.findViewById(R.id.record_size);
			record_size.setText(MainActivity.formatFileSize(fileItem.length()));

			TextView record_duration = (TextView) rootView
					.findViewById(R.id.record_duration);
			record_duration.setText(getDuration(absolutePath));

		}
		return rootView;

	}

	
	/**
	 * Returns an empty string below API 10, or when reading or parsing the metadata fails, for
	 * example when no duration is present.
	 */
	private String getDuration(String item){
		String time = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {				
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					mmr.setDataSource(item);
					long timeforamt;
					// Metadata duration is in milliseconds, and integer division drops the
					// fraction: 125500 becomes 125 seconds, shown as 02:05.
					timeforamt = Long.parseLong(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/1000;
					// From one hour up, an hours field is added: 3725 seconds gives 01:02:05.
					if(timeforamt >= 3600){
						time = String.format(Locale.US, "%02d:%02d:%02d", timeforamt/3600, (timeforamt/60)%60, timeforamt%60);
					}
					else {
						time = String.format(Locale.US, "%02d:%02d", (timeforamt/60)%60, timeforamt%60);
					}
					mmr.release();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return time;
	}
}
