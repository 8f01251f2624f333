/*
 * Shows the saved recordings in a list and lets the user search, sort, play, rename, delete,
 * share, cut and move them. One ListFileArrayAdapter, built in onCreate from up to six storage
 * folders, backs both list views, so the filter, the selected row and the per-row need-delete
 * flags are state that many listeners share and change. A single row is handled through a slide-in
 * menu or a per-item dialog, and several rows through a selection mode whose flags drive bulk
 * share and bulk delete. After a successful rename or delete, the code reloads the adapter and
 * reapplies the stored sort type with setSortType, and both actions send a local broadcast with
 * the old path. Sort type and direction live in SoundRecorderPreferenceActivity preferences, so
 * each re-sort reads them back instead of keeping them in fields here.
 */
package com.alvivel.voice.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;
import com.alvivel.voice.recorder.maker.RingtoneEditActivity;
import com.alvivel.voice.recorder.utils.ActCode;
import com.alvivel.voice.recorder.utils.FileInfo;
import com.alvivel.voice.recorder.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.mc;
import com.google.android.gms.ads.AdRequest;
import unnamed.nm;

public class ListFileActivity extends Activity {
    private nm mInterstitialAd;
	/**
	 * The one adapter behind both list views. setDataAdapter creates it in onCreate before any
	 * listener can fire, and the listeners read rows, the selected position and need-delete flags
	 * from it.
	 */
	public ListFileArrayAdapter arrayAdapter;
	ListFileActivity context;
	public static String EXTRACT_FILE_INFO = "EXTRACT_FILE_INFO";
	public static String EXTRACT_FILE_INFO_POST = "EXTRACT_FILE_INFO_POST";
	/**
	 * listviewFile and listViewFileSelect are given the same adapter, so a sort, filter or flag
	 * change shows in both at once.
	 */
	ListView listViewFileSelect, listviewFile;
	ProgressDialog mProgressDialog;
	LinearLayout layoutSortOption;
	ImageView imageSearch;
	EditText edtSearch;
	private LinearLayout mLnNoFile;
	LinearLayout mLayoutMenuOption;
	private ImageView mImageViewRecorder;
	private ProgressBar tabRecord;
	/**
	 * Only callAds assigns this, and the lifecycle methods skip their calls while it is null.
	 */
	NativeExpressAdView adView;

	/**
	 * Holds the most recent warning so that its OK handler can dismiss it. Each
	 * dialogWarningNoFile call overwrites it.
	 */
	AlertDialog dialogDeleteNoFile ;

	private LinearLayout layoutSortByDate, layoutSortByName,
			layoutSortByDuration, layoutSortBySize, layoutSortAscending,
			layoutSortDescending;
	private ImageView imgSortByDate, imgSortByName, imgSortByDuration,
			imgSortBySize, imgSortAscending, imgSortDescending;
	/**
	 * Radio images for sort types 1 to 4, each stored at index type minus one. setImageSortType
	 * relies on this order.
	 */
	private ImageView[] arrImageSort = new ImageView[4];

	LinearLayout mRlMenuAFile;
	private ImageView ivDeleteAFile, ivShareAFile, ivEditAFile, ivCutAFile,
			ivHideMenuAFile;

	LinearLayout layout_bottom_list;
	TextView btn_cancel_list, btn_ok_list;

	/**
	 * Path of the row whose item dialog was opened last. The show-path option reads it, and the
	 * bottom cancel button clears it.
	 */
	String pathItem;
	boolean moveFileSuccess = false;

	/**
	 * Set in onCreate to the newest instance, so getInstance returns null until one has been
	 * created.
	 */
	private static ListFileActivity instance;

	public static ListFileActivity getInstance() {
		return instance;
	}

	boolean isDelete ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_file);
		context = this;
		instance = this;
		mLnNoFile = (LinearLayout) findViewById(R.id.ln_no_file);

		ImageView ivMenu = (ImageView) findViewById(R.id.btn_menu_option_list);
		ivMenu.setOnClickListener(onClickMenu);
		LinearLayout llSort = (LinearLayout) findViewById(R.id.lnSort);
		llSort.setOnClickListener(onClickShowSortOption);
		LinearLayout llShare = (LinearLayout) findViewById(R.id.lnShare);
		llShare.setOnClickListener(onClickShareOption);
		LinearLayout llDelete = (LinearLayout) findViewById(R.id.lnDelete);
		llDelete.setOnClickListener(onClickDeleteMutilFile);

		mRlMenuAFile = (LinearLayout) findViewById(R.id.ll_menu_a_file);
		ivDeleteAFile = (ImageView) findViewById(R.id.iv_delete_a_file);
		ivShareAFile = (ImageView) findViewById(R.id.iv_share_a_file);
		ivEditAFile = (ImageView) findViewById(R.id.iv_edit_a_file);
		ivCutAFile = (ImageView) findViewById(R.id.iv_cut_a_file);
		ivHideMenuAFile = (ImageView) findViewById(R.id.iv_hide_menu_a_file);
		ivDeleteAFile.setOnClickListener(onClickDeleteAFile);
		ivShareAFile.setOnClickListener(onClickShareAFile);
		ivEditAFile.setOnClickListener(onClickRenameAFile);
		ivCutAFile.setOnClickListener(onClickCutAFile);
		ivHideMenuAFile.setOnClickListener(onClickHideMenuAFile);

		mLayoutMenuOption = (LinearLayout) findViewById(R.id.ln_option);
		listviewFile = (ListView) findViewById(R.id.listfile);
		listViewFileSelect = (ListView) findViewById(R.id.listfileselect);

		edtSearch = (EditText) findViewById(R.id.edt_search);
		if(edtSearch != null){
			// Both flags ask the keyboard for no suggestions, and the visible-password variation
			// still shows the typed text.
			edtSearch.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		// Gaining focus on the search field clears the single-row selection and redraws the list,
		// so no row stays the per-file menu target while searching.
		edtSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean isFocusable) {
                if (isFocusable) {
                    ListFileArrayAdapter.setPosSelect(-1);
                    arrayAdapter.notifyDataSetChanged();
                }
            }
        });
		imageSearch = (ImageView) findViewById(R.id.image_search);

		// A spinner dialog with the moving title, built once, that the user cannot cancel.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle(R.string.moving);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		layout_bottom_list = (LinearLayout) findViewById(R.id.layout_bottom_list);
		btn_cancel_list = (TextView) findViewById(R.id.btn_cancel_list);
		btn_ok_list = (TextView) findViewById(R.id.btn_ok_list);
		
		// Cancel on the bottom bar leaves selection mode, while OK only checks that something is
		// flagged.
		btn_cancel_list.setOnClickListener(showSelectedListView);
		btn_ok_list.setOnClickListener(onClickOkBottom);

		layoutSortOption = (LinearLayout) findViewById(R.id.layout_sort_option);
		layoutSortByDate = (LinearLayout) findViewById(R.id.layout_sortby_date);
		layoutSortByName = (LinearLayout) findViewById(R.id.layout_sortby_name);
		layoutSortByDuration = (LinearLayout) findViewById(R.id.layout_sortby_duration);
		layoutSortAscending = (LinearLayout) findViewById(R.id.layout_sort_ascending);
		layoutSortDescending = (LinearLayout) findViewById(R.id.layout_sort_descending);
		layoutSortBySize = (LinearLayout) findViewById(R.id.layout_sortby_size);

		imgSortByDate = (ImageView) findViewById(R.id.image_sort_by_date);
		imgSortByName = (ImageView) findViewById(R.id.image_sort_by_name);
		imgSortByDuration = (ImageView) findViewById(R.id.image_sort_by_duration);
		imgSortBySize = (ImageView) findViewById(R.id.image_sort_by_size);
		imgSortAscending = (ImageView) findViewById(R.id.image_sort_toggle_ascending);
		imgSortDescending = (ImageView) findViewById(R.id.image_sort_toggle_descending);

		arrImageSort[0] = imgSortByDate;
		arrImageSort[1] = imgSortByName;
		arrImageSort[2] = imgSortByDuration;
		arrImageSort[3] = imgSortBySize;

		mImageViewRecorder = (ImageView) findViewById(R.id.iv_sub_tab_list_file);
		// The recorder image and the record tab share one listener, and both finish this screen.
		mImageViewRecorder.setOnClickListener(OnClickRecorder);
		LinearLayout mLnTabSetting = (LinearLayout) findViewById(R.id.ln_tab_setting);
		mLnTabSetting.setOnClickListener(OnClickSettings);

		tabRecord = (ProgressBar) findViewById(R.id.tab_record);
		tabRecord.setOnClickListener(OnClickRecorder);


		// Only the direction radio images are set here. Sorting needs the adapter, so
		// setImageSortType runs after setDataAdapter.
		isAscending(SoundRecorderPreferenceActivity.getSortAscending(context));
		// The adapter must exist before the list views and the sort call below use it.
		setDataAdapter();
		listViewFileSelect.setAdapter(arrayAdapter);
		listviewFile.setAdapter(arrayAdapter);

		setImageSortType(SoundRecorderPreferenceActivity.getSortType(this));

		// When the screen is started with a file path, the matching row is selected and its menu
		// is shown. An empty path, or a path not in the list, closes the screen.
		if (getIntent().hasExtra("key_string_file_path")) {
			String filePath = getIntent().getStringExtra("key_string_file_path");

			if(filePath != null && !filePath.equals("") ){
				// A negative result means the path is not among the loaded rows.
				int pos = arrayAdapter.findPostionAfterRename(filePath);
				if(pos >= 0){
					showMenuAFile();
					arrayAdapter.setPosSelect(pos);
					arrayAdapter.notifyDataSetChanged();
				}else{
					finish();
				}
			}else{
				finish();
			}

		}else{
			// Without a path extra, no row starts selected.
			arrayAdapter.setPosSelect(-1);
		}

		checkExitFile();

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text replaces the shown rows with the search result. Clearing the text
				// calls searchByName with an empty string, reloads the rows and reapplies the
				// stored sort. The empty-list view is refreshed only on clear, so a search with no
				// hits does not show it.
				if (s.length() != 0) {
					String strSearch = edtSearch.getText().toString();
					arrayAdapter.setListFile(arrayAdapter.searchListFile(strSearch));
					arrayAdapter.notifyDataSetChanged();
				} else {
					arrayAdapter.searchByName("");
					arrayAdapter.reloadData();
					checkExitFile();
					setSortType(SoundRecorderPreferenceActivity
							.getSortType(context));
					arrayAdapter.notifyDataSetChanged();
				}
			}
		});

		edtSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				layoutSortOption.setVisibility(View.GONE);
			}
		});

		// The search icon filters once and then clears the field. Clearing fires afterTextChanged
		// with empty text, which runs the reload branch above.
		imageSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutSortOption.setVisibility(View.GONE);
				String strSearch = edtSearch.getText().toString();
				arrayAdapter.setListFile(arrayAdapter.searchListFile(strSearch));
				arrayAdapter.notifyDataSetChanged();
				edtSearch.getText().clear();
			}
		});

		// Sort types are 1 date, 2 name, 3 duration and 4 size. The same numbers are stored in
		// preferences and read back by setSortType. A repeat tap on the stored type flips the direction.
		layoutSortByDate.setOnClickListener(new ListFileActivity$SortByCreateTimeListener(this));

		layoutSortByName.setOnClickListener(new ListFileActivity$SortByNameListener(this));
		layoutSortByDuration.setOnClickListener(new ListFileActivity$SortByDurationListener(this));

		layoutSortBySize.setOnClickListener(new ListFileActivity$SortBySizeListener(this));

		// Ascending re-sorts at once. Descending swaps the radio images, saves the flag and re-sorts
		// with it.
		layoutSortAscending.setOnClickListener(new ListFileActivity$ToggleAscendingListener(this));

		layoutSortDescending.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenuAFile();
				isAscending(false);
				arrayAdapter.notifyDataSetChanged();
				// Saved before setSortType, because setSortType reads the direction from
				// preferences rather than taking it as an argument.
				SoundRecorderPreferenceActivity.setSortAscending(
						getApplicationContext(), false);
				setSortType(SoundRecorderPreferenceActivity.getSortType(context));
				layoutSortOption.setVisibility(View.GONE);
			}
		});

		mc.a(this, 1,
				"feedback@recorder.example", getResources().getString(R.string.show_report));
	}
	
	/**
	 * Shows the no-file layout when the adapter has zero rows and hides it otherwise. It reflects
	 * the adapter's current rows, whether filtered or not.
	 */
	final void checkExitFile (){
		if(arrayAdapter.getCount() <=0 ){
			mLnNoFile.setVisibility(View.VISIBLE);
		}else {
			mLnNoFile.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a plain AdRequest with no extra options.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.a(adRequest);
	}

	/**
	 * The preference counter steps through 0, 1, 2 and 3. At 3 the dialog shows and the counter
	 * moves to 4, after which neither branch runs, so the dialog appears only once.
	 */
	private void checkShowDialogRemoveAds() {
		if (SoundRecorderPreferenceActivity.getCountShowAdsListView(context) == 3) {
			showDialogRemoveAds();
			SoundRecorderPreferenceActivity.setCountShowAdsListView(context,
					SoundRecorderPreferenceActivity
							.getCountShowAdsListView(context) + 1);
		} else {
			if (SoundRecorderPreferenceActivity.getCountShowAdsListView(context) < 3) {
				SoundRecorderPreferenceActivity.setCountShowAdsListView(
						context, SoundRecorderPreferenceActivity
								.getCountShowAdsListView(context) + 1);

			}
		}
	}

	/**
	 * Both buttons only dismiss the dialog, and no preference is written.
	 */
	private void showDialogRemoveAds() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.cus_dialog_rate);
		TextView tvRate = (TextView) dialog
				.findViewById(R.id.tv_rate_rate_dialog);
		TextView tvRemindLater = (TextView) dialog
				.findViewById(R.id.tv_remind_later_rate_diaog);

		tvRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvRemindLater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Gathers six candidate folders: the chosen save path, three earlier paths, the external SD
	 * path from RecorderService and the default path. Duplicates are removed, and each non-null
	 * path that exists is put in the slot matching its index in the deduplicated list. The adapter
	 * receives all six slots, and any of them may be null.
	 */
	private void setDataAdapter(){
		File pathChangSavePath = null;
		File pathOld_1 = null;
		File pathOld_2 = null;
		File pathOld_3 = null;
		File pathExtraSDCard = null;
		File pathDefault = null;
		String pathChangSavePathString = SoundRecorderPreferenceActivity
				.getChangSavePath(getApplicationContext());
		String pathOld1String = SoundRecorderPreferenceActivity
				.getPathOld_1(context);
		String pathOld2String = SoundRecorderPreferenceActivity
				.getPathOld_2(context);
		String pathOld3String = SoundRecorderPreferenceActivity
				.getPathOld_3(context);
		String pathExtraSDString = RecorderService.pathExtSDCard;
		String pathDefaultString = SoundRecorderPreferenceActivity
				.getPathDefault(context);
		List<String> items = new ArrayList<String>(Arrays.asList(
				pathChangSavePathString, pathOld1String,
				pathOld2String, pathOld3String,
				pathExtraSDString, pathDefaultString ));
		// remove duplicate paths
		ArrayList<String> listRemoveDup1 = new ArrayList<String>(new HashSet<String>(items));
		for (int i = 0; i < listRemoveDup1.size(); i++) {
			// Null entries are skipped, and so is any path that does not exist on disk.
			if (listRemoveDup1.get(i) != null) {
				File fileCheck = new File(listRemoveDup1.get(i));
				if(fileCheck.exists()){
					switch (i) {
						case 0:
							pathChangSavePath = new File(listRemoveDup1.get(i));
							break;
						case 1:
							pathOld_1 = new File(listRemoveDup1.get(i));
							break;
						case 2:
							pathOld_2 = new File(listRemoveDup1.get(i));
							break;
						case 3:
							pathOld_3 = new File(listRemoveDup1.get(i));
							break;
						case 4:
							pathExtraSDCard = new File(listRemoveDup1.get(i));
							break;
						case 5:
							pathDefault = new File(listRemoveDup1.get(i));
							break;
						default:
							break;
					}
				}
			}
		}
		// This method is private and only onCreate calls it, before the list views receive the
		// adapter.
		arrayAdapter = new ListFileArrayAdapter(context, pathChangSavePath, pathOld_1, pathOld_2, pathOld_3, pathExtraSDCard, pathDefault);
	}

	/**
	 * Adds a hidden native ad view to the main list layout only when Utils.adjustNativeAdview
	 * accepts it. The listener makes the view visible once an ad loads.
	 */
	private void callAds() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ln_listview_main);
		adView = new NativeExpressAdView(this);
		adView.setVisibility(View.GONE);
		if (Utils.adjustNativeAdview(this, adView)) {
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The null check guards the field read inside the callback.
					if (adView != null)
						adView.setVisibility(View.VISIBLE);
				}
			});

			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.a(adRequest);
		}
	}

	public void onPause() {
		// adView is set only in callAds, so while it is null these lifecycle calls are skipped.
		if (adView != null)
			adView.b();
		super.onPause();
	}

	public void onDestroy() {
		if (adView != null)
			adView.d();
		// Stops the recording animation that onResume starts on tabRecord.
		UtilsFun.stopAnimation(context, tabRecord);
		super.onDestroy();
	}

	/**
	 * Shares every row whose need-delete flag is set in one ACTION_SEND_MULTIPLE intent typed
	 * audio/mpeg, with file URIs from Uri.fromFile. The flag doubles as the multi-select mark.
	 */
	public void shareListRecoder() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files recording.");
		sendIntent.setType("audio/mpeg");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < arrayAdapter.getListFile().size(); i++) {
			if(arrayAdapter.getListFile().get(i).getNeedDel()){
				Uri u = Uri.fromFile(new File(arrayAdapter.getItem(i).getFile().getPath()));
				uris.add(u);
			}
		}
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(sendIntent);

	}

	protected void onResume() {
		// The empty-list view is refreshed only when no search is active, so a filtered list does
		// not toggle it.
		String strSearch = edtSearch.getText().toString();
		if (strSearch == null || strSearch.equals("")) {
			checkExitFile();
		}
		layoutSortOption.setVisibility(View.GONE);
		// While RecorderService is recording, the tab animates and the recorder image is raised
		// above it.
		if (RecorderService.isRecording()) {
			UtilsFun.setAnimationRecording(context, tabRecord);
			mImageViewRecorder.bringToFront();

		}

		// The flag is added when the preference is on and cleared when it is off.
		if (SoundRecorderPreferenceActivity.getKeepScreenOn(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onResume();
		if (adView != null)
			adView.a();
	}

    /**
     * Forces the soft keyboard open for the rename field. The reload and re-sort here run as soon
     * as the dialog opens; the rename handler reloads and re-sorts again after renaming.
     */
    final void renameFile (int pos) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		edit(pos);
		arrayAdapter.reloadData();
		setSortType(SoundRecorderPreferenceActivity
				.getSortType(context));
		arrayAdapter.notifyDataSetChanged();
    }

	/**
	 * Refuses to rename the file being recorded, comparing paths case-insensitively and only while
	 * RecorderService is recording. Otherwise it opens the rename dialog. Any exception is
	 * printed, and no dialog is shown.
	 */
	private void edit(int  pos) {
		try {
			String path = arrayAdapter.getItem(pos).getFile().getPath();
			String recordingFile = RecorderService.getFilePath();
			if (recordingFile != null && path != null
					&& recordingFile.equalsIgnoreCase(path)
					&& RecorderService.isRecording()) {
				dialogWarningNoFile( getResources().getString( R.string.warning_edit_recording_file));
			} else {

				if (path != null) {
					File file = new File(path);
					showDialogRename(path);
				} else {
					dialogWarningNoFile("No file was selected!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds and shows an alert with the given message, keeping it in dialogDeleteNoFile so the OK
	 * button can dismiss it.
	 */
	final void dialogWarningNoFile (String message){
		dialogDeleteNoFile = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialogDeleteNoFile.dismiss();
							}
						}).create();
		dialogDeleteNoFile.show();
	}

    /**
     * Splits the file name at its last dot, fills the field with the base name and puts the cursor
     * at the end. For take.01.m4a the field shows take.01, and .m4a is added back on save. A name
     * without a dot makes lastIndexOf return -1 and substring throw, which edit catches.
     */
    private void showDialogRename(String path) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.custom_dialog_rename);
		TextView tvRenemeFile = (TextView) dialog.findViewById(R.id.btn_renemefile_dialog);
		TextView tvCancelFile = (TextView) dialog.findViewById(R.id.btn_cancel_dialog);
		final EditText edt = (EditText) dialog.findViewById(R.id.edt_rename_dialog);

		if(edt != null){
			edt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		File file = new File(path);

			// A path that no longer exists opens no dialog at all.
			if (file.exists()) {
				final String dir = file.getParent();
				final String oldFullName = file.getName();
				final String extend = oldFullName.substring(oldFullName.lastIndexOf("."));
				String name = oldFullName.substring(0, oldFullName.lastIndexOf("."));
				edt.setText(name);
				edt.setSelection(name.length());

				tvRenemeFile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String newName = edt.getText().toString();
						// An empty name shows a warning and leaves the dialog open. An unchanged
						// name skips the rename but still broadcasts and closes the dialog.
						if(!newName.equals("")){
							if (!oldFullName.equals(newName + extend)) {
								// When Utils.renameFile returns false, the file-existed warning is
								// shown and the list is not reloaded.
								if (Utils.renameFile(dir, oldFullName, newName + extend)) {
									arrayAdapter.reloadData();
									setSortType(SoundRecorderPreferenceActivity.getSortType(context));
									arrayAdapter.notifyDataSetChanged();
								} else {
									dialogWarningNoFile(getString(R.string.file_existed));
								}
							}
							// The broadcast carries the old full path, built from the parent
							// folder and the old name.
							sendBroadCastDelFile(dir + "/" + oldFullName);
							dialog.dismiss();
						}else{
							dialogWarningNoFile(getString(R.string.value_of_input_file_name));
						}
					}
				});
				tvCancelFile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						edt.setText("");
						dialog.dismiss();
					}
				});
				dialog.show();
		}
	}

	/**
	 * Shows a simple alert and returns it. The OK handler is empty because AlertDialog buttons
	 * dismiss the dialog by default.
	 */
	public static AlertDialog dialogWarning(Context context,
			String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(context.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Sends the path through LocalBroadcastManager with the modify-file action, so only receivers
	 * registered in this app process get it. Rename and delete both call it.
	 */
	private void sendBroadCastDelFile(String filePath) {
		Intent intent = new Intent(ActCode.BROADCAT_MODIFY_FILE);
		intent.putExtra(ActCode.BROADCAT_MODIFY_FILE_NEW_NAME, filePath);
		LocalBroadcastManager.getInstance(ListFileActivity.this).sendBroadcast(intent);
	}


	/**
	 * Applies the same recording guard as edit, then opens the delete confirmation. Any exception
	 * here shows the files-exist warning instead.
	 */
	final void delete (int pos) {
		try {
			final String title = getResources()
					.getString(R.string.deletefile);
			final String message = getResources()
					.getString(R.string.progress_deletefile);

			String path = arrayAdapter.getItem(pos).getFile().getPath();

			String recordingFile = RecorderService.getFilePath();
			if (recordingFile != null && path != null
					&& recordingFile.equalsIgnoreCase(path)
					&& RecorderService.isRecording()) {
				dialogWarningNoFile(getResources().getString( R.string.warning_delete_recording_file));
			} else {
				if (path != null) {
					File file = new File(path);
					dialogDeleteFile(title, message, path, pos);

				} else {
					dialogWarningNoFile(getResources().getString(R.string.no_file_selected));
				}
			}
		} catch (Exception e){
			final String title = getResources()
					.getString(R.string.warning);
			final String message = getResources()
					.getString(R.string.dlg_files_exist);
			dialogWarning(context, title, message);
			e.printStackTrace();
		}
	}

	/**
	 * Confirmation dialog for one file, showing the text after the last slash of path. On OK, a
	 * successful delete reloads the rows, refreshes the empty view, re-sorts and broadcasts the
	 * path. A failed delete only redraws and warns that the file was not found. Both branches call
	 * removeKeyPos.
	 */
	private Dialog dialogDeleteFile(String title, String message, final String path, final int pos){
		final String fileName = path.substring(path
				.lastIndexOf("/") + 1);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_delete_file);
		TextView tvNameFile = (TextView) dialog.findViewById(R.id.tv_name_file_delete_dialog);
		tvNameFile.setText(fileName);
		TextView tvOK = (TextView) dialog
				.findViewById(R.id.tvok_dialog);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.tvcancel_dialog);
		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(path);
				if (file.delete()) {
					SoundRecorderPreferenceActivity
							.removeKeyPos(context);
					arrayAdapter.reloadData();
					checkExitFile();
					setSortType(SoundRecorderPreferenceActivity
							.getSortType(context));
					arrayAdapter.notifyDataSetChanged();
					sendBroadCastDelFile(path);
					dialog.dismiss();
				} else {
					SoundRecorderPreferenceActivity
							.removeKeyPos(context);
					arrayAdapter.notifyDataSetChanged();
					dialogWarningNoFile(getResources().getString(R.string.file_not_found));
					dialog.dismiss();
				}
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

		return dialog;
	}

	final void setImageSortType(int numSort) {

		// Each pass turns image i off and the chosen image on, so after the loop only the chosen
		// one is on. For numSort 3, pass 2 turns image 2 off and straight back on, and pass 3
		// turns image 3 off. A value outside 1 to 4 leaves all four off.
		for (int i = 0; i < 4; i++) {
			arrImageSort[i]
					.setImageResource(R.drawable.bt_radio);
			if (numSort == 1) {
				arrImageSort[0]
						.setImageResource(R.drawable.bt_radio_on);
			} else {
				if (numSort == 2) {
					arrImageSort[1]
							.setImageResource(R.drawable.bt_radio_on);
				} else {
					if (numSort == 3) {
						arrImageSort[2]
								.setImageResource(R.drawable.bt_radio_on);
					} else {
						if (numSort == 4) {
							arrImageSort[3]
									.setImageResource(R.drawable.bt_radio_on);
						}
					}
				}
			}
		}
		// Marking the radio image and sorting the list always happen together through this call.
		setSortType(numSort);

	}

	/**
	 * Maps the stored type number to the matching adapter sort and reads the direction from
	 * preferences on each call. Any number outside 1 to 4 leaves the order unchanged.
	 */
	public void setSortType(int numSort) {
		if (numSort == 1) {
			arrayAdapter.sortByCreateTime(SoundRecorderPreferenceActivity.getSortAscending(context));
		} else {
			if (numSort == 2) {
				arrayAdapter.sortByName(SoundRecorderPreferenceActivity.getSortAscending(context));
			} else {
				if (numSort == 3) {
					arrayAdapter.sortByDuration(SoundRecorderPreferenceActivity.getSortAscending(context));
				}else if(numSort == 4){
					arrayAdapter.sortBySize(SoundRecorderPreferenceActivity.getSortAscending(context));
				}
			}
		}
	}

    /**
     * Deletes without confirmation unless the file is the one being recorded. The delete result is
     * ignored and the adapter is not reloaded, so the caller has to refresh the list.
     */
    final void kDeleteFile (int pos){
        String path = arrayAdapter.getItem(pos).getFile().getPath();
        File file = new File(path);
        String recordingFile = RecorderService.getFilePath();
        if (RecorderService.isRecording() && path != null
                && recordingFile != null
                && recordingFile.equalsIgnoreCase(path)) {
            dialogWarningNoFile(getResources().getString(R.string.warning_edit_recording_file));
        } else {
            file.delete();
        }
    }

	/**
	 * Counts the flagged rows for the title, so three flagged rows put 3 after the warning text.
	 * On delete, the flagged rows are collected first and each gets its own confirmation from
	 * dialogDeleteFile, so files go one at a time as the user confirms each dialog.
	 */
	final  void showDialogDeleteMultiFile(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_delete_multitifile);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title_rate_dialog);
		TextView tvContent = (TextView) dialog.findViewById(R.id.tv_desc_rate_dialog);
		TextView tvDetele = (TextView) dialog.findViewById(R.id.tv_delete_deleteMultiFile);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel_deleteMultiFile);
		int count = 0;
		for (int i = 0; i < arrayAdapter.getListFile().size(); i++) {
			if (arrayAdapter.getListFile().get(i).getNeedDel()) {
				count++;
			}
		}
		tvTitle.setText(getString(R.string.dialog_warning_delete)+" " +count);
		tvContent.setText(getString(R.string.description_warning_delete));
		tvDetele.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<FileInfo> list = new ArrayList<FileInfo>();
				for (int i = 0; i < arrayAdapter.getListFile().size(); i++) {
					if (arrayAdapter.getListFile().get(i).getNeedDel()) {
						list.add(arrayAdapter.getListFile().get(i));
					}
				}
				for(int i=0 ; i<list.size();i++){
					String path = list.get(i).getFile().getPath();
					dialogDeleteFile(null, null, path , -2);
				}
				// The paths are copied before hideAdapter runs, and the confirmations are answered
				// later.
				arrayAdapter.hideAdapter();
				dialog.dismiss();
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Clearing focus means a later tap on the search field fires the focus-gain branch, which
	 * drops this selection.
	 */
	public void showMenuAFile(){
		edtSearch.clearFocus();
		mRlMenuAFile.setVisibility(View.VISIBLE);
	}

	public void hideMenuAFile(){
		// Resets the static selected position to -1, so callers must read getPosSelect before
		// calling this.
		ListFileArrayAdapter.setPosSelect(-1);
		mRlMenuAFile.setVisibility(View.GONE);
	}
    
    View.OnClickListener onClickSearch = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Toast.makeText(context, "Search is clicked", Toast.LENGTH_SHORT).show();
		}
	}; 
    View.OnClickListener onClickRemoveAds = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Toast.makeText(context, "Remove Ads is clicked", Toast.LENGTH_SHORT).show();
		}
	}; 
	/**
	 * Shares the flagged rows, or shows a toast when none is flagged. Either way, selection mode
	 * ends.
	 */
	View.OnClickListener onClickShareOption = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			boolean check = false;
			for (int i = 0; i < arrayAdapter.getListFile().size(); i++) {
				if(arrayAdapter.getListFile().get(i).getNeedDel()){
					check =true;
				}
			}
			if (check == false) {
				Toast.makeText(ListFileActivity.this,R.string.files_not_selected, Toast.LENGTH_SHORT).show();
			}else {
				shareListRecoder();
			}
			arrayAdapter.hideAdapter();
		}
	}; 
	
	/**
	 * Toggles the sort panel. Both branches drop the single-row menu and close the option menu, so
	 * only one panel is open.
	 */
	View.OnClickListener onClickShowSortOption = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (layoutSortOption.isShown()) {
				hideMenuAFile();
				layoutSortOption.setVisibility(View.GONE);
				mLayoutMenuOption.setVisibility(View.GONE);
			}else{
				hideMenuAFile();
				layoutSortOption.setVisibility(View.VISIBLE);
				mLayoutMenuOption.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Opening the option menu turns on the adapter's selection mode. Closing it leaves that mode
	 * on until share, delete or cancel ends it.
	 */
	View.OnClickListener onClickMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mLayoutMenuOption.isShown()) {
				hideMenuAFile();
				arrayAdapter.showAdapter();
				mLayoutMenuOption.setVisibility(View.VISIBLE);
			} else {
				mLayoutMenuOption.setVisibility(View.GONE);
			}
			layoutSortOption.setVisibility(View.GONE);
		}
	};
	
	/**
	 * overridePendingTransition after finish sets the exit animation for this screen.
	 */
	View.OnClickListener onClickBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			context.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};

	View.OnClickListener shareListRecoderOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			shareListRecoder();
		}
	};

	/**
	 * With nothing flagged, selection mode just ends; otherwise the bulk delete dialog opens. Both
	 * paths close the sort panel and the option menu.
	 */
	View.OnClickListener onClickDeleteMutilFile = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int count = 0;
			for (int i = 0; i < arrayAdapter.getListFile().size(); i++) {
				if (arrayAdapter.getListFile().get(i).getNeedDel()) {
					count++;
				}
			}
			if (count == 0) {
				arrayAdapter.hideAdapter();
			} else{
				showDialogDeleteMultiFile();
			}
			layoutSortOption.setVisibility(View.GONE);
			mLayoutMenuOption.setVisibility(View.GONE);
		}

	};

    /**
     * Only warns when no row is flagged. With flagged rows it just closes the panels.
     */
    View.OnClickListener onClickOkBottom = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	int countFileReady = 0;
            for (int i = 0; i < arrayAdapter.getListFile().size(); i++) {
                if (arrayAdapter.getListFile().get(i).getNeedDel()) {
					countFileReady++;
				}
            }
			if (countFileReady == 0) {
				dialogWarningNoFile(getResources().getString(R.string.files_not_selected));
			}
            layoutSortOption.setVisibility(View.GONE);
            mLayoutMenuOption.setVisibility(View.GONE);
        }
    };
    
    /**
     * Reloads the rows, leaves selection mode and forgets the last item-dialog path.
     */
    View.OnClickListener showSelectedListView = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
			arrayAdapter.reloadData();
            arrayAdapter.hideAdapter();
			pathItem = null;
        }
    };

	View.OnClickListener onClickRenameAFile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// renameFile reads the selected position before hideMenuAFile resets it to -1.
			// Reversing these two calls would pass -1.
			hideLayoutSortOption();
			renameFile(arrayAdapter.getPosSelect());
			hideMenuAFile();
		}
	};

	View.OnClickListener onClickDeleteAFile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// delete reads the position first for the same reason, and hideMenuAFile comes after.
			delete(arrayAdapter.getPosSelect());
			hideMenuAFile();
			hideLayoutSortOption();
		}
	};

	View.OnClickListener onClickShareAFile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			shareAFile(arrayAdapter.getPosSelect());
			hideMenuAFile();
			hideLayoutSortOption();
		}
	};

	View.OnClickListener onClickCutAFile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				// Any exception from the lookup is printed and skips hideMenuAFile, so the menu
				// stays open.
				String path = arrayAdapter.getItem(arrayAdapter.getPosSelect()).getFile().getPath();
				if(path != null){
					cutAFile(path);
				}
				hideMenuAFile();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener onClickHideMenuAFile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideMenuAFile();
			hideLayoutSortOption();
		}
	};

	public void hideLayoutSortOption() {
		layoutSortOption.setVisibility(View.GONE);
		mLayoutMenuOption.setVisibility(View.GONE);
	}

	/**
	 * Builds the per-row dialog for position pos and records its path in pathItem. Play, details,
	 * move to SD card and set ringtone are handed to separate listener classes along with this
	 * dialog. Rename, delete, share, cut, info, path and hide are handled inline, and each one
	 * dismisses the dialog before or right after its action.
	 */
	public void showDialogOnClickItem (final int pos) {
		final Dialog dialogShowItem = new Dialog(this);
		dialogShowItem.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogShowItem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogShowItem.setContentView(R.layout.show_select_item_in_list_dialog);

		LinearLayout llMenu = (LinearLayout)dialogShowItem.findViewById(R.id.ll_showMenu_OnClickItem);
		pathItem = arrayAdapter.getListFile().get(pos).getFile().getPath();

		// Move to the SD card is offered only when there is one and the file is not on it.
		if (RecorderService.pathExtSDCard != null) {
			// The check is a plain substring test of pathItem against the SD card root.
			dialogShowItem.findViewById(R.id.dialog_view_remove).setVisibility(pathItem.contains(RecorderService.pathExtSDCard) ? View.GONE : View.VISIBLE);
		}
		dialogShowItem.findViewById(R.id.dialog_play).setOnClickListener(new ListFileActivity$PlayListener(this, dialogShowItem, pos));
		dialogShowItem.findViewById(R.id.dialog_view_detail).setOnClickListener(new ListFileActivity$FileInfoListener(this, dialogShowItem, pos));
		dialogShowItem.findViewById(R.id.dialog_view_remove).setOnClickListener(new ListFileActivity$MoveToSdCardListener(this, dialogShowItem));
		dialogShowItem.findViewById(R.id.dialog_view_set_ringtone).setOnClickListener(new ListFileActivity$SetRingtoneListener(this, dialogShowItem));

		// Tapping the menu container itself closes the dialog.
		llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogShowItem.dismiss();
			}
		});


		TextView tvTitle = (TextView)dialogShowItem.findViewById(R.id.tv_title_showItemInList);
		LinearLayout llRename = (LinearLayout)dialogShowItem.findViewById(R.id.tv_rename_showItemInList);
		LinearLayout llDelete = (LinearLayout)dialogShowItem.findViewById(R.id.tv_delete_showItemInList);


		tvTitle.setText(arrayAdapter.getListFile().get(pos).getFile().getName());

		llRename.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogShowItem.dismiss();
				// renameFile forces the keyboard open and shows the rename dialog for the same
				// position.
				renameFile(pos);
			}
		});
		llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogShowItem.dismiss();
				delete(pos);
			}
		});

		LinearLayout llHide = (LinearLayout)dialogShowItem.findViewById(R.id.ll_hide_showItemInList);
		LinearLayout llCut = (LinearLayout)dialogShowItem.findViewById(R.id.ll_cut_showItemInList);
		LinearLayout llShare = (LinearLayout)dialogShowItem.findViewById(R.id.ll_share_showItemInList);
		LinearLayout llInfomation = (LinearLayout)dialogShowItem.findViewById(R.id.ll_infomation_showItemInList);
		LinearLayout llShowPath = (LinearLayout)dialogShowItem.findViewById(R.id.ll_show_poth_showItemInList);


		llShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShowItem.dismiss();
				shareAFile(pos);
			}
		});

		llHide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShowItem.dismiss();
			}
		});
		
		
		
		llCut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = arrayAdapter.getItem(pos).getFile().getPath();
				cutAFile(path);
				dialogShowItem.dismiss();
			}
		});
		
		llInfomation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShowItem.dismiss();
				File file = arrayAdapter.getListFile().get(pos).getFile();
				// Shows the name and the length from getDuration, which is an empty string when
				// the length cannot be read.
				dialogWarning(ListFileActivity.this, "Infomation",
						file.getName() + "\n" + getDuration(file.getPath()));
			}
		});
		
		llShowPath.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShowItem.dismiss();
				// pathItem is set when this dialog opens, but the bottom cancel button can clear
				// it in the meantime, hence the guard.
				if (pathItem != null && !pathItem.equals("")) {
					dialogWarning(context,
							getString(R.string.filepath),
							pathItem);
				}
			}
		});

		// Any exception from show is swallowed, and in that case no dialog appears.
		try {
			dialogShowItem.show();
		}catch (Exception e){}
	}

	/**
	 * Only swaps the two radio images. Saving the flag and re-sorting are left to the caller.
	 */
	public void isAscending(boolean isAscending) {
		if (isAscending) {
			imgSortAscending.setImageResource(R.drawable.bt_radio_on);
			imgSortDescending.setImageResource(R.drawable.bt_radio);
		} else {
			imgSortAscending.setImageResource(R.drawable.bt_radio);
			imgSortDescending.setImageResource(R.drawable.bt_radio_on);
		}

	}
    
//    ONACTION TAB
	View.OnClickListener OnClickRecorder = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishing with a left slide is how both the recorder image and the record tab leave
			// the list.
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);

		}
	};

	View.OnClickListener OnClickSettings = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the soft keyboard before opening the preferences screen with a right slide.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			Intent ListFileIntent = new Intent(getBaseContext(),
					SoundRecorderPreferenceActivity.class);
			startActivity(ListFileIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	};

	/**
	 * Opens RingtoneEditActivity in this package with ACTION_EDIT and the raw path parsed as the
	 * data URI. Request code 1 is what onActivityResult checks for.
	 */
	final void cutAFile(String path) {
		try {
			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
			intent.setClassName(getPackageName(),
					RingtoneEditActivity.class.getName());
			startActivityForResult(intent, 1);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Shares one file with ACTION_SEND through a chooser. The email extra holds a single empty
	 * entry, and the stream is a file URI. Any exception is printed, and nothing opens.
	 */
	final void shareAFile(int pos) {
	    {
	        try {
	            Intent it = new Intent(Intent.ACTION_SEND);
	            it.putExtra(Intent.EXTRA_EMAIL, new String[]{ ""});
	            it.putExtra(Intent.EXTRA_STREAM,
	                    Uri.fromFile(arrayAdapter.getItem(pos).getFile()));
	            it.setType("audio/mpeg");
	            startActivity(Intent.createChooser(it, getResources().getString(R.string.share_recording_using)));
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	
		/**
		 * Width for a menu of share, delete and cancel labels. The label with the most characters
		 * is measured at a default TextView text size; the first label wins a tie because the test
		 * is strict. Then 60 dp of padding is added. At density 2.0, 60 dp is 120 px, so a label
		 * measuring 85 px gives 205.
		 */
		public 	int mWisthMenu (){
		final String[] temp = { getString(R.string.share),getString(R.string.delete) , getString(R.string.cancel)};
        String strNameLst = temp[0];
        for (int j = 0; j < temp.length; j++) {
            if(strNameLst.length() < temp[j].length()){
                strNameLst = temp[j];
            }
        }
        float mDp = 60;
        float mWidthHereFloat = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mDp, this.getResources()
                        .getDisplayMetrics());
        float mWidthFloat = mWidthHereFloat;

        TextView textView = new TextView(this);
        float mTextSize = textView.getTextSize();

        Paint mPaint = new Paint();
        mPaint.setTextSize(textView.getTextSize());

        float mTextWidth = mPaint.measureText(strNameLst, 0,
                strNameLst.length());
        int mWidth = (int) (mTextWidth + mWidthFloat);
		return mWidth;
    }
	
	
	/**
	 * Same measure for the six editor labels: save, save as, reset, cut, share and cancel.
	 */
	public 	int mWisth (){
		final String[] temp = { getString(R.string.save),getString(R.string.save_as) ,getString(R.string.reset), getString(R.string.cut), getString(R.string.share), getString(R.string.cancel)};
        String strNameLst = temp[0];
        for (int j = 0; j < temp.length; j++) {
            if(strNameLst.length() < temp[j].length()){
                strNameLst = temp[j];
            }
        }
        float mDp = 60;
        float mWidthHereFloat = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mDp, this.getResources()
                        .getDisplayMetrics());
        float mWidthFloat = mWidthHereFloat;

        TextView textView = new TextView(this);
        float mTextSize = textView.getTextSize();

        Paint mPaint = new Paint();
        mPaint.setTextSize(textView.getTextSize());

        float mTextWidth = mPaint.measureText(strNameLst, 0,
                strNameLst.length());

        int mWidth = (int) (mTextWidth + mWidthFloat);
		return mWidth;

    }
	
	/**
	 * Returns the file length as mm:ss, or as hh:mm:ss from one hour up. It returns an empty
	 * string when the API level is below 10 or reading fails. 125000 ms gives 125 s and 02:05, and
	 * 3725000 ms gives 3725 s and 01:02:05.
	 */
	@SuppressLint("NewApi")
	final String getDuration(String filePath) {
		String durationStr = "";

		try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);

			String durText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
			// Integer division drops the milliseconds, so 59999 ms shows as 00:59. A missing
			// duration makes parseLong throw, and the catch turns that into an empty result.
			long length = Long.parseLong(durText) / 1000;

			if (length >= 3600) {
				durationStr = String.format(Locale.US, "%02d:%02d:%02d",
						length / 3600,
						(length / 60) % 60,
						length % 60);
			} else {
				durationStr = String.format(Locale.US, "%02d:%02d",
						(length / 60) % 60, length % 60);
			}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return durationStr;
	}
	
	/**
	 * Back closes the option menu first, then the sort panel, and starts MainActivity only when
	 * both are closed. super.onBackPressed is never called, so this screen is not finished here.
	 */
	@Override
	public void onBackPressed() {
		if (mLayoutMenuOption.isShown()) {
			mLayoutMenuOption.setVisibility(View.GONE);
		}else {
			if (layoutSortOption.isShown()) {
				layoutSortOption.setVisibility(View.GONE);
			}else {
				Intent ListFileIntent = new Intent(context, MainActivity.class);
				startActivity(ListFileIntent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}
	}
	
	/**
	 * Handles the result of the cut editor started with request code 1. On RESULT_OK, the path in
	 * the result extra is opened in FilePlayActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String pathNameFile = result.getStringExtra("result");
				Intent ListFileIntent = new Intent(context, FilePlayActivity.class);
				ListFileIntent.putExtra("extra_string_file_path", pathNameFile);
				startActivity(ListFileIntent);
			}
		}
	}

}
