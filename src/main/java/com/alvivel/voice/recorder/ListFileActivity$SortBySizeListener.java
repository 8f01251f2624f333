/*
 * Click handler for sorting by size, which is sort type 4 in the saved preferences. Tapping it
 * while it is already active flips the saved direction. Tapping it from another type switches to
 * type 4 and keeps the stored direction. The list is then re-sorted, the menu hidden, and the
 * direction and type icons refreshed from preferences.
 */
package com.alvivel.voice.recorder;

import android.view.View;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

class ListFileActivity$SortBySizeListener implements View.OnClickListener {
	final ListFileActivity activity;
	
	ListFileActivity$SortBySizeListener(final ListFileActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// Example: type 4 descending becomes type 4 ascending. Type 3 ascending becomes type 4
		// ascending.
		if (SoundRecorderPreferenceActivity.getSortType(activity.context) == 4) {
			SoundRecorderPreferenceActivity.setSortDirection(activity.context, !SoundRecorderPreferenceActivity.getSortAscending(activity.context));
			SoundRecorderPreferenceActivity.setSortAscending(activity.context, !SoundRecorderPreferenceActivity.getSortAscending(activity.context));
		} else {
			SoundRecorderPreferenceActivity.setSortType(activity.context, 4);
		}
		activity.arrayAdapter.sortBySize(SoundRecorderPreferenceActivity.getSortAscending(activity.context));
		activity.arrayAdapter.notifyDataSetChanged();
		// The sort menu closes after the choice.
		activity.layoutSortOption.setVisibility(View.GONE);
		// Icons are read back after the preference writes, so they reflect the stored state.
		activity.isAscending(SoundRecorderPreferenceActivity.getSortAscending(activity.context));
		activity.setImageSortType(SoundRecorderPreferenceActivity.getSortType(activity.context));
	}
}
