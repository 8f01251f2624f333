/*
 * Click handler that empties the search box, hides the single-file menu and refreshes the
 * recordings list on the owning activity.
 */
package com.alvivel.voice.recorder;

import android.view.View;

class ListFileActivity$ClearSearchListener implements View.OnClickListener {
	final ListFileActivity activity;
	
	ListFileActivity$ClearSearchListener(final ListFileActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		activity.edtSearch.setText("");
		activity.hideMenuAFile();
		activity.arrayAdapter.notifyDataSetChanged();
		// An adapter that is empty after clearing also triggers checkExitFile.
		if (activity.arrayAdapter.getCount() <= 0) {
			activity.checkExitFile();
		}
	}
}
