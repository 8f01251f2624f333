/*
 * Shows the recording list in a ListView backed by ListFileArrayAdapterFragment and forwards row
 * taps to the player. A tap reads the file at the same position from the static
 * ListFileArrayAdapter.listFile, then sends FilePlayActivity the position and the path as two
 * separate messages.
 */
package com.alvivel.voice.recorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;
import com.alvivel.voice.recorder.adapter.ListFileArrayAdapterFragment;

public class ListFileFragment extends Fragment {
    private static final String KEY_CONTENT = "ViewPage:Status";
    private ListFileArrayAdapterFragment arrayAdapter;
    private static ListFileFragment instance;

    /**
     * Returns the static instance when one is held, otherwise a new fragment.
     */
    public static ListFileFragment newInstance() {
        return (instance == null) ? new ListFileFragment() : instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            savedInstanceState.containsKey(KEY_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.fragment_list_file, container, false);

        ListView lv = (ListView) rootView.findViewById(R.id.listView1);
        // A new adapter is created on each view creation, so a recreated view starts from freshly
        // loaded rows.
        arrayAdapter = new ListFileArrayAdapterFragment(getActivity());
        lv.setAdapter(arrayAdapter);

        lv.setOnItemClickListener(new RowClickListener(this));
        return rootView;
    }

    /**
     * Static nested listener holding an explicit fragment reference instead of an implicit outer
     * one.
     */
    private static class RowClickListener implements AdapterView.OnItemClickListener {
        final ListFileFragment fragment;

        RowClickListener(ListFileFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes ListFileArrayAdapter.listFile, not this fragment's
            // adapter, so this relies on both showing rows in the same order.
            String path = ListFileArrayAdapter.listFile.get(position).getFile().getPath();
            // 29: selected position, then the path to play
            FilePlayActivity.sendMessageRecording(29, position);
            FilePlayActivity.sendPathMessage(ControlSpeedMedia.MSG_FILE_PLAY, path);
        }
    }
}
