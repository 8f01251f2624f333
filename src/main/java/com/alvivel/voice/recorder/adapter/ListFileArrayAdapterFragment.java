/*
 * Draws the landscape row list from the static rows and highlighted position held by
 * ListFileArrayAdapter, so it has no data of its own and shows whatever that adapter last loaded,
 * filtered or sorted. The row at posSelect shows its animation image and red name text, and every
 * other row hides the image and uses white text.
 */
package com.alvivel.voice.recorder.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.alvivel.voice.recorder.AnimationDrawableItem;
import com.alvivel.voice.recorder.R;
import com.alvivel.voice.recorder.utils.FileInfo;

public class ListFileArrayAdapterFragment extends ArrayAdapter<FileInfo> {

	
    Activity mActivity;
    String fileRecording = RecorderService.getFilePath();
    ViewHolder viewHolder = null;
    /**
     * Replaced on every getView call, so it holds the AnimationDrawableItem started for the most
     * recently bound row.
     */
    public static AnimationDrawableItem ani;
 
    public ListFileArrayAdapterFragment(Activity activity) {
        super(activity, R.layout.l_row_list_my_file_landscape);
        mActivity = activity;
    }

    /**
     * Counts and items come from the shared static list because the superclass list is never
     * filled; a change there shows here only after this adapter is notified.
     */
    @Override
    public int getCount() {
        return ListFileArrayAdapter.listFile.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return ListFileArrayAdapter.listFile.get(position);
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
    	FileInfo fileInfo = ListFileArrayAdapter.listFile.get(i);
    	    	
        if (view == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate(R.layout.l_row_list_my_file_landscape, null);

            viewHolder = new ViewHolder();
            viewHolder.tvFileName = (TextView) view.findViewById(R.id.tvFileName);  
            viewHolder.ivAnimation = (ImageView) view.findViewById(R.id.ivAnimation);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A new animation is created and started on every bind, whether or not the row is
        // highlighted; only its visibility below differs.
        ani = new AnimationDrawableItem(getContext(), viewHolder.ivAnimation);
        ani.start();

        // set content
        if(ListFileArrayAdapter.getPosSelect() == i){
        	viewHolder.ivAnimation.setVisibility(View.VISIBLE);
        	viewHolder.tvFileName.setTextColor(Color.parseColor("#ea323e"));
        } else {
        	// INVISIBLE, unlike GONE, keeps the image's space in the row layout.
        	viewHolder.ivAnimation.setVisibility(View.INVISIBLE);
        	viewHolder.tvFileName.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // Unlike the portrait row, the name shown here keeps its extension.
        viewHolder.tvFileName.setText(fileInfo.getFile().getName());
        return view;
    }

    class ViewHolder {
        TextView tvFileName;
        ImageView ivAnimation;
    }
}
