/*
 * Click handler for sorting by creation time, which is sort type 1 in the saved preferences.
 * Tapping it while it is already active flips the saved direction. Tapping it from another type
 * switches to it and keeps the current direction. The adapter is then re-sorted, the sort menu
 * closed, and the direction and type icons refreshed from the saved values.
 */
package com.alvivel.voice.recorder;

import android.view.View;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class ListFileActivity$SortByCreateTimeListener implements View.OnClickListener {
	final ListFileActivity activity;
	
	ListFileActivity$SortByCreateTimeListener(final ListFileActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// Example: type 1 saved as ascending becomes type 1 descending. Type 2 saved as ascending
		// becomes type 1 ascending.
		if (SoundRecorderPreferenceActivity.getSortType(activity.context) == 1) {
			SoundRecorderPreferenceActivity.setSortDirection(activity.context, !SoundRecorderPreferenceActivity.getSortAscending(activity.context));
			SoundRecorderPreferenceActivity.setSortAscending(activity.context, !SoundRecorderPreferenceActivity.getSortAscending(activity.context));
		} else {
			SoundRecorderPreferenceActivity.setSortType(activity.context, 1);
		}
		activity.arrayAdapter.sortByCreateTime(SoundRecorderPreferenceActivity.getSortAscending(activity.context));
		activity.arrayAdapter.notifyDataSetChanged();
		// The sort menu closes after any choice.
		activity.layoutSortOption.setVisibility(View.GONE);
		// Icons are read back from preferences after the writes, so they show what was stored.
		activity.isAscending(SoundRecorderPreferenceActivity.getSortAscending(activity.context));
		activity.setImageSortType(SoundRecorderPreferenceActivity.getSortType(activity.context));
	}
}
