package com.alvivel.voice.recorder;

import android.view.View;
import android.widget.AdapterView;

import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;

/**
 * Row click handler that hands the chosen file to the player.
 */
class ListFileFragment$1 implements AdapterView.OnItemClickListener {
    final ListFileFragment fragment;

    ListFileFragment$1(ListFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> muster, View view, int position, long id) {
        // The path is looked up by position in ListFileArrayAdapter.listFile, so this list's rows
        // must be in the same order as that shared list.
        String path = ListFileArrayAdapter.listFile.get(position).getFile().getPath();
        // 29: selected position, then the path to play
        FilePlayActivity.sendMessageRecording(29, position);
        FilePlayActivity.sendPathMessage(ControlSpeedMedia.MSG_FILE_PLAY, path);
    }
}
