/*
 * Switches the list to ascending order and re-sorts it by the saved sort type. It acts only while
 * the saved direction is descending, so a click when the order is already ascending does nothing.
 * Types 4, 3, 2 and 1 map to size, duration, name and creation time. Any other type sorts nothing
 * but still refreshes the list and icons.
 */
package com.alvivel.voice.recorder;

import android.view.View;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class ListFileActivity$ToggleAscendingListener implements View.OnClickListener {
	final ListFileActivity activity;
	
	ListFileActivity$ToggleAscendingListener(final ListFileActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		if (!SoundRecorderPreferenceActivity.getSortAscending(activity.context)) {
			// This branch runs only when the saved value is false, so the negation always stores
			// true.
			SoundRecorderPreferenceActivity.setSortAscending(activity.context, !SoundRecorderPreferenceActivity.getSortAscending(activity.context));
			if (SoundRecorderPreferenceActivity.getSortType(activity.context) == 4) {
				activity.arrayAdapter.sortBySize(SoundRecorderPreferenceActivity.getSortAscending(activity.context));
			} else if (SoundRecorderPreferenceActivity.getSortType(activity.context) == 3) {
				activity.arrayAdapter.sortByDuration(SoundRecorderPreferenceActivity.getSortAscending(activity.context));
			} else if (SoundRecorderPreferenceActivity.getSortType(activity.context) == 2) {
				activity.arrayAdapter.sortByName(SoundRecorderPreferenceActivity.getSortAscending(activity.context));
			} else if (SoundRecorderPreferenceActivity.getSortType(activity.context) == 1) {
				activity.arrayAdapter.sortByCreateTime(SoundRecorderPreferenceActivity.getSortAscending(activity.context));
			}
			activity.arrayAdapter.notifyDataSetChanged();
			// Closes the sort menu, as the individual sort options do.
			activity.layoutSortOption.setVisibility(View.GONE);
			activity.isAscending(SoundRecorderPreferenceActivity.getSortAscending(activity.context));
			activity.setImageSortType(SoundRecorderPreferenceActivity.getSortType(activity.context));
		}
	}
}
