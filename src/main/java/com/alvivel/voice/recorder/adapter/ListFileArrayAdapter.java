/*
 * Backs a list of recordings gathered from up to six folders. It keeps every loaded row in
 * originListFile and the visible rows, which may be filtered or sorted, in the static listFile.
 * The constructor and reloadData scan each non-null folder through getListFiles, and searchByName
 * rebuilds the visible rows from the loaded ones using the stored query. getView binds each row
 * and sends taps either to the FileInfo delete flags (in checkbox mode) or to the owning
 * ListFileActivity and FilePlayActivity, so mActivity must be a ListFileActivity. The static
 * listFile and posSelect are shared with ListFileArrayAdapterFragment, so the most recent
 * construction or reload decides what both adapters show.
 */
package com.alvivel.voice.recorder.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.alvivel.voice.recorder.FilePlayActivity;
import com.alvivel.voice.recorder.ListFileActivity;
import com.alvivel.voice.recorder.MainActivity;
import com.alvivel.voice.recorder.R;
import com.alvivel.voice.recorder.utils.ActCode;
import com.alvivel.voice.recorder.utils.AudioLoadTask;
import com.alvivel.voice.recorder.utils.FileInfo;
import com.alvivel.voice.recorder.utils.ListFileInfo;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import android.support.v4.content.LocalBroadcastManager;

public class ListFileArrayAdapter extends ArrayAdapter<FileInfo> {
    /**
     * Static, so every instance and ListFileArrayAdapterFragment read the same visible rows. The
     * constructor and reloadData reassign it to a fresh list from getListFiles, so a reference
     * taken earlier through getListFile keeps the old rows.
     */
    public static ArrayList<FileInfo> listFile = new ArrayList<>();
    /**
     * Every row loaded from the folders, in load order; searchByName filters from it and the sort
     * methods leave it untouched. It holds the same FileInfo objects as listFile, so a needDel
     * flag set on a visible row is also set here.
     */
    private ArrayList<FileInfo> originListFile = new ArrayList<>();
    boolean showCheckbox;
    
    /*selected row*/
    static RelativeLayout rlRow_pos0,rlRow_t;
    /**
     * Position in listFile of the highlighted row, or -1 for none; static so the landscape adapter
     * marks the same row. It is a position, not a file, so after filtering or sorting it refers to
     * whatever row now sits there.
     */
    static int  posSelect = -1;

    Activity mActivity;

    //folder
    private File folder;
    private File folder1;
    private File folder2;
    private File folder3;
    private File folder4;
    private File folder5;
    /**
     * Path of the recording in progress, read once when the adapter is built; only getListFiles
     * reads it, to set ignoreCheck.
     */
    private String fileRecording = RecorderService.getFilePath();
    /**
     * Reassigned on every getView call, so it only refers to the row being bound at that moment;
     * the click listeners capture the position instead.
     */
    ViewHolder viewHolder = null;
    /**
     * Both are reset at the start of each getListFiles call, so after a multi-folder load they
     * describe only the last folder scanned.
     */
    boolean ignoreCheck = false;
    int fileCount  = 0;
    /**
     * Last lowercased query given to searchByName, reapplied by reloadData; empty means no filter.
     */
    private String searchString = "";

    /**
     * Folders are scanned in the order folder, folder1 to folder5, and null ones are skipped. A
     * failure in any scan is printed and stops the later scans, so the rows read so far are still
     * copied into originListFile.
     */
    public ListFileArrayAdapter(Activity ctx, File folder, File folder1, File folder2, File folder3, File folder4, File folder5) {
        super(ctx, R.layout.l_row_list_my_file);
        mActivity = ctx;
        this.folder = folder;
        this.folder1 = folder1;
        this.folder2 = folder2;
        this.folder3 = folder3;
        this.folder4 = folder4;
        this.folder5 = folder5;
        try {
            listFile.clear();
            originListFile.clear();
            // The first folder replaces the list instead of appending to it; when folder is null,
            // the cleared list is reused.
            if (this.folder != null)
                listFile = getListFiles(this.folder);

            if (this.folder1 != null)
                listFile.addAll(getListFiles(this.folder1));
            if (this.folder2 != null)
                listFile.addAll(getListFiles(this.folder2));

            if (this.folder3 != null)
                listFile.addAll(getListFiles(this.folder3));
            if (this.folder4 != null)
                listFile.addAll(getListFiles(this.folder4));

            if (this.folder5 != null)
                listFile.addAll(getListFiles(this.folder5));
        } catch (Exception e) {
            e.printStackTrace();
        }
        originListFile.addAll(listFile);
    }
    
    /**
     * Rescans the same folders as the constructor, then reapplies the stored query so the visible
     * rows stay filtered; searchByName also notifies the view. On a failure the query is not
     * reapplied and nothing is notified.
     */
    public void reloadData() {
    	try {
    		listFile.clear();
    		originListFile.clear();
    		if (folder != null)
    			listFile = getListFiles(folder);

    		if (folder1 != null)
    			listFile.addAll(getListFiles(folder1));
    		if (folder2 != null)
    			listFile.addAll(getListFiles(folder2));

    		if (folder3 != null)
    			listFile.addAll(getListFiles(folder3));
    		if (folder4 != null)
    			listFile.addAll(getListFiles(folder4));

    		if (folder5 != null)
    			listFile.addAll(getListFiles(folder5));

    		originListFile.addAll(listFile);
    		searchByName(searchString);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public int getCount() {
        // Counts the visible rows rather than ArrayAdapter's own list, which this adapter never
        // fills.
        return listFile.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds row i of listFile. The three click listeners capture i, and checkbox mode decides
     * whether a tap toggles the row's needDel flag or opens playback or the row menu.
     */
    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        FileInfo fileInfo = listFile.get(i);
        // Inflates the row and caches its child views only when there is no view to recycle; a
        // recycled row gets them back from its tag.
        if (view == null) {

            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate(R.layout.l_row_list_my_file, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.chbRowMyfileCheck);
            viewHolder.imgRowMenu = (ImageView) view.findViewById(R.id.imgRowMyfileMore);
            viewHolder.ivPlay = (ImageView)view.findViewById(R.id.ivPlay);
            viewHolder.tvFileName = (TextView)view.findViewById(R.id.tvFileNameRowMyFile);
            viewHolder.lnSelected = (LinearLayout)view.findViewById(R.id.lnSelected);

            viewHolder.tvTimeCreate = (TextView)view.findViewById(R.id.tvTimeCreate);
            viewHolder.tvTimeTotal = (TextView)view.findViewById(R.id.tvTimeAll);
            viewHolder.tvExtend = (TextView)view.findViewById(R.id.tvSpringView);
            viewHolder.tvKB = (TextView)view.findViewById(R.id.tvKB);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(showCheckbox){
        			setCheckBoxItem(i);
        		}else{
        			// Hands the whole visible list and the tapped position to FilePlayActivity, so
        			// playback follows the current filter and sort order.
        			Intent intent = new Intent(getContext(), FilePlayActivity.class);
        			Bundle bundle = new Bundle();
        			ListFileInfo listFileInfo = new ListFileInfo(listFile);        			
        			bundle.putSerializable(ListFileActivity.EXTRACT_FILE_INFO, listFileInfo);
        			bundle.putInt(ListFileActivity.EXTRACT_FILE_INFO_POST, i);
        			intent.putExtras(bundle);
        			getContext().startActivity(intent);
        		}
        		((ListFileActivity)mActivity).hideLayoutSortOption();
        		((ListFileActivity)mActivity).hideMenuAFile();
        	}
        });


        viewHolder.imgRowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showCheckbox) {
                    setCheckBoxItem(i);
                } else {
                    // Marks the row before ListFileActivity shows its dialog for it; the redraw
                    // then gives the row the selected background.
                    posSelect = i;
                    ListFileActivity.getInstance().showDialogOnClickItem(i);
                    notifyDataSetChanged();
                }
                ((ListFileActivity)mActivity).hideLayoutSortOption();
                ((ListFileActivity)mActivity).hideMenuAFile();
            }
        });

        // A recycled row still holds the listener of the item it showed before.
        viewHolder.checkbox.setOnCheckedChangeListener(null);
        if (showCheckbox) {
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            viewHolder.ivPlay.setVisibility(View.GONE);
        } else {
            // Unchecking happens while no listener is attached, so no row's needDel changes here.
            viewHolder.checkbox.setChecked(false);
            viewHolder.checkbox.setVisibility(View.GONE);
            viewHolder.ivPlay.setVisibility(View.VISIBLE);
            // Only in this mode does posSelect choose the row background; in checkbox mode a
            // recycled row keeps whichever background it last had.
            if(posSelect == i)
            	viewHolder.lnSelected.setBackgroundResource(R.drawable.selector_list_my_file_item_selected);
            else
            	viewHolder.lnSelected.setBackgroundResource(R.drawable.selector_list_item_bar);
        }

        // The setChecked call below fires this listener, which writes the row's own flag back
        // unchanged.
        viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listFile.get(i).setNeedDel(isChecked);
            }
        });
        viewHolder.checkbox.setChecked(listFile.get(i).getNeedDel());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showCheckbox) {
                    setCheckBoxItem(i);
                } else {
                	// Tapping the highlighted row again hides the file menu but leaves posSelect
                	// set, so the row stays highlighted; tapping another row moves the highlight
                	// and shows the menu.
                	if(posSelect == i)
                		((ListFileActivity)mActivity).hideMenuAFile();
                	else {
                		posSelect = i;
                		((ListFileActivity)mActivity).showMenuAFile();
                	}
                	notifyDataSetChanged();
                }
                ((ListFileActivity)mActivity).hideLayoutSortOption();
            }
        });


        String strName =fileInfo.getFile().getName();
        Date date = new Date(fileInfo.getFile().lastModified());
        // java.sql.Date prints only the day, as yyyy-mm-dd, so two recordings from the same day
        // show the same text.
        viewHolder.tvTimeCreate.setText(date.toString());

        viewHolder.tvKB.setText(MainActivity.formatFileSize(fileInfo.getFile().length()));
        // Files from getListFiles always end in .mp3 or .wav, so a dot exists; for "memo.wav" the
        // name shown is "memo" and the extension set below is "wav".
        viewHolder.tvFileName.setText(strName.substring(0, strName.lastIndexOf(".")));

        if(viewHolder.tvTimeTotal!=null&&viewHolder.tvKB!=null){
            // A new AudioLoadTask is started on every bind, including each time a recycled row is
            // rebound while scrolling.
            new AudioLoadTask(viewHolder.tvTimeTotal,viewHolder.tvKB).execute(fileInfo.getFile());
        }

        String end	= strName.substring(strName.lastIndexOf(".")+1);
        viewHolder.tvExtend.setText(end);
        return view;
    }

    /**
     * Returns the playable files of one folder, walking the listFiles array from its last entry to
     * its first. A file is skipped if it is a directory, ends in .temp, is the file
     * RecorderService is writing, or ends in neither .mp3 nor .wav. The suffix checks are
     * case-sensitive, so "A.MP3" is left out. If dir is not a readable directory, listFiles
     * returns null and reading its length throws, which the callers catch.
     */
    public ArrayList<FileInfo> getListFiles(File dir) {
    	ignoreCheck = false;
    	fileCount = 0;
        // This local list shadows the static field; the callers decide whether it replaces or
        // extends the visible rows.
        ArrayList<FileInfo> listFile = new ArrayList<FileInfo>();
        File[] filesArr = dir.listFiles();
        for (int k = filesArr.length - 1; k >= 0; --k) {
            File file = filesArr[k];
            if (file.isDirectory())
                continue;
            if(file.getName().endsWith(".temp")){
            	// ignore .temp file
            	continue;
            }
            // The path is read at scan time, not from fileRecording, so a recording that started
            // after construction is also kept out.
            if(RecorderService.isRecording()){
            	if(file.getPath().equals(RecorderService.getFilePath())){
            		continue;
            	}
            }
            if(!file.getName().endsWith(".mp3") && !file.getName().endsWith(".wav")){
            	//only load mp3 and wav files
            	continue;
            }
            FileInfo info = new FileInfo(file, false);
            listFile.add(info);
            if(!ignoreCheck && fileRecording!=null && fileRecording.equalsIgnoreCase(info.getFile().getPath())) {
            	ignoreCheck = true;
            }
            fileCount++;

        }
        return listFile;
    }


    /**
     * Returns the duration in whole seconds, truncated: a 61,500 ms file gives 61. It returns 0
     * below API 10 and on any failure, including a file with no duration metadata, where parsing
     * the null string throws.
     */
    final long getDurationLong(String pathFile){
    	try {
    		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1){
    			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    			mmr.setDataSource(pathFile);
    			String s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    			mmr.release();
    			long duration = Long.parseLong(s);
    			duration = duration/1000;
    			return duration;
    		} else {   			
    			return 0;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return 0;
    }

    public static int getPosSelect() {
		return posSelect;
	}

	public static void setPosSelect(int posSelect) {
		ListFileArrayAdapter.posSelect = posSelect;
	}

	public ArrayList<FileInfo> getListFile() {
        return listFile;
    }

    /**
     * Replaces the static list shared by every instance and the landscape adapter. originListFile
     * is not changed, so the next search or reload restores the loaded rows.
     */
    public void setListFile(ArrayList<FileInfo> listFile) {
        ListFileArrayAdapter.listFile = listFile;
    }

    static class ViewHolder {
    	protected LinearLayout lnSelected;
        protected CheckBox checkbox;
        protected ImageView imgRowMenu;
        protected ImageView ivPlay;
        protected TextView tvFileName,tvTimeCreate,tvTimeTotal,tvExtend,tvKB;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process get it.
     */
    public void sendBroadCast(String path, boolean isLongPress) {
        Intent intent = new Intent(ActCode.BROADCAT_MEDIA_CHANGE_CHOOSE);
        intent.putExtra(ActCode.PUT_EXTRACT_MEDIA_CHANGE_CHOOSE, path);
        intent.putExtra(ActCode.PUT_EXTRACT_MEDIA_CHANGE_CHOOSE_IS_LINK, isLongPress);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    public void sendBroadCastChooseMenu(int size){
        Intent intent = new Intent(ActCode.BROADCAT_ACTION_DIALOG_CHOOSE_MENU_PLAYER);
        intent.putExtra(ActCode.BROADCAT_ACTION_DIALOG_CHOOSE_MENU_ACTION, size);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

    }

    /**
     * All four sort methods reorder only the visible listFile in place and do not notify, so the
     * caller must call notifyDataSetChanged. A later search rebuilds the list from originListFile
     * in load order, which drops the sort.
     */
    public void sortBySize(final boolean sortUp) {
        Collections.sort(listFile, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo arg0, FileInfo arg1) {
                if(sortUp)
                    return Long.valueOf(arg0.getFile().length()).compareTo(Long.valueOf(arg1.getFile().length()));
                else
                    return Long.valueOf(arg1.getFile().length()).compareTo(Long.valueOf(arg0.getFile().length()));
            }
        });
    }
    public void sortByName(final boolean sortUp) {
        Collections.sort(listFile, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo arg0, FileInfo arg1) {
                if(sortUp)
                    return arg0.getFile().getName().compareTo(arg1.getFile().getName());
                else
                    return arg1.getFile().getName().compareTo(arg0.getFile().getName());
            }
        });
    }
    public void sortByCreateTime(final boolean sortUp) {
        Collections.sort(listFile, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo arg0, FileInfo arg1) {
                Long i1 = arg0.getFile().lastModified();
                Long i2 = arg1.getFile().lastModified();
                if(sortUp)
                    return i1.compareTo(i2);
                else
                    return i2.compareTo(i1);
            }
        });
    }
    /**
     * Opens both files' metadata on every comparison. Two files whose durations cannot be read
     * compare equal, while a single unreadable file counts as 0 seconds and sorts as the shortest.
     */
    public void sortByDuration(final boolean sortUp) {
        Collections.sort(listFile, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo arg0, FileInfo arg1) {
            	long duration1 = 0, duration2 = 0;
            	try {
            		duration1 = getDurationLong(arg0.getFile().getPath());
            		duration2 = getDurationLong(arg1.getFile().getPath());
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	if(duration1==0&&duration2==0){
            		return 0;
            	}
                if(sortUp)
                    return Long.valueOf(duration1).compareTo(Long.valueOf(duration2));
                else
                    return Long.valueOf(duration2).compareTo(Long.valueOf(duration1));
            }
        });
    }

    @Override
    public FileInfo getItem(int position) {
        return listFile.get(position);
    }

    // Filter by name
    public void searchByName(String charText) {
        // Both the query and the names are lowercased with the default locale, so matching ignores
        // case: "Memo" matches "TEAM_memo.wav". An empty query restores every loaded row.
        charText = charText.toLowerCase(Locale.getDefault());
        listFile.clear();
        if (charText.length() == 0) {
        	searchString = "";
            listFile.addAll(originListFile);
        } else {
        	searchString = charText;
            for (FileInfo wp : originListFile) {
                if (wp.getFile().getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    listFile.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Filters the rows as searchByName does, which also keeps the query for reloadData, and
     * returns them.
     */
    public ArrayList<FileInfo> searchListFile(String charText) {
        searchByName(charText);
        return listFile;
    }

    /**
     * Toggles the delete flag of row i and redraws; the checkbox binding in getView then shows the
     * new state.
     */
    final void setCheckBoxItem(int i) {
        //Checkbox clicked
        listFile.get(i).setNeedDel(!listFile.get(i).getNeedDel());
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving checkbox mode clears the flags of the visible rows only; rows hidden by
     * the current filter keep theirs in originListFile.
     */
    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
        for(int i = 0; i < listFile.size(); i++){
            listFile.get(i).setNeedDel(false);
        }
        notifyDataSetChanged();
    }

    public void showAdapter() {
        setShowCheckbox(true);
    }

    public void hideAdapter() {
        setShowCheckbox(false);
    }

    public boolean getShowCheckBox() {
        return showCheckbox;
    }

    /**
     * Looks only at the visible rows, so a flagged row hidden by the filter does not count.
     */
    public boolean checkHasCheckboxClicked() {
        for (int i = 0; i < listFile.size(); i++) {
            if (listFile.get(i).getNeedDel() == true) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the first visible row whose path equals filePath exactly, or -1 if the row is absent
     * or the filter hides it.
     */
    public int findPostionAfterRename(String filePath){
    	for(int i = 0; i < listFile.size(); i++){
    		if(listFile.get(i).getFile().getPath().equals(filePath)){
    			return i;
    		}
    	}
    	return -1;
    }
}
