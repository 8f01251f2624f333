/*
 * Loads an audio file, or one just recorded with the system recorder, and shows it as a
 * scrollable, zoomable waveform with start and end markers; it plays parts of it and saves a
 * trimmed, middle-cut or duplicated copy. loadFromFile runs one thread that prepares the
 * MediaPlayer and another that parses a CheapSoundFile, then finishOpeningSoundFile continues on
 * the UI thread. Markers, scroll offset and play cursor are all waveform pixels at the current
 * zoom, and updateDisplay applies them to the views on every touch, key, timer and button path.
 * Saving runs onSave, saveRingtone, a writer thread, then afterSavingRingtone, which registers the
 * file and finishes.
 */
package com.alvivel.voice.recorder.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivel.voice.recorder.R;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.alvivel.voice.recorder.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.Random;

import com.google.android.gms.ads.AdRequest;
import unnamed.nm;

/**
 * Editor screen for trimming, cutting out or duplicating a part of an audio
 * file and saving the result.
 */
public class RingtoneEditActivity extends Activity implements
		MarkerView.MarkerListener, WaveformView.WaveformListener {
	private static final int CMD_ABOUT = 3;
	private static final int CMD_RESET = 2;
	private static final int CMD_SAVE = 1;
	/**
	 * Request codes matched in onActivityResult: any return from the contact request finishes the
	 * activity, and a successful return from the recorder loads the recorded file.
	 */
	private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;
	private static final int REQUEST_CODE_RECORD = 1;
	/**
	 * Keys in this activity's private preferences; the success count is raised after each save,
	 * and the unique id is created on first use by getUniqueId.
	 */
	public static final String PREF_ERROR_COUNT = "error_count";
	public static final String PREF_SUCCESS_COUNT = "success_count";
	public static final String PREF_UNIQUE_ID = "unique_id";
	public static final String PREF_ERR_SERVER_CHECK = "err_server_check";
	public static final String PREF_STATS_SERVER_CHECK = "stats_server_check";
	public static final String PREF_ERR_SERVER_ALLOWED = "err_server_allowed";
	public static final String PREF_STATS_SERVER_ALLOWED = "stats_server_allowed";
	public static final int SERVER_ALLOWED_UNKNOWN = 0;
	public static final int SERVER_ALLOWED_NO = 1;
	public static final int SERVER_ALLOWED_YES = 2;
	public static final String EDIT = "com.example.RingtoneMaker.action.EDIT";
	private boolean mWasGetContentIntent;
	private String mTitle;
	private String mArtist;
	private String mAlbum;
	private String mGenre;
	private int mYear;
	private String mFilename; // Was used as input; full path
	private String mExtension;
	/**
	 * Output path picked by saveRingtone; afterSavingRingtone returns it to the caller under the
	 * extra "result".
	 */
	private String mDstFilename; // Is computed filename
	/**
	 * Path of a file recorded for this session; onDestroy deletes both the file and its MediaStore
	 * row at mRecordingUri.
	 */
	private String mRecordingFilename; // Was computed; full path
	private nm mInterstitialAd;
	private Uri mRecordingUri;
	/**
	 * Assigned by ThreadCheckFile only after prepare succeeds, so every play method does nothing
	 * while it is still null; onPlayFirst and onPlayDuplicate replace it with a new player.
	 */
	MediaPlayer mPlayer;
	boolean mIsPlaying;
	/**
	 * Filled by ThreadReadFile on a worker thread; the waveform, the byte offsets for partial
	 * playback and the writers all read from it.
	 */
	CheapSoundFile mSoundFile;
	File mFile;
	RelativeLayout mLayoutPlay;
	private ImageView btn_back;
	private ImageView mGuideButton;
	private ImageView mZoomInButton;
	private ImageView mZoomOutButton;
	private ImageView mPlayPreview;
	private ImageView mSavePreview;
	private TextView mTimerCurrentPreview;
	private TextView mTimerPreview;
	private TextView mInfo;
	private SeekBar mSeekbar;
	Button mPlayButton;
	private Button mFfwdButton;
	private Button mRewindButton;
	private Button mStartTimeBackBtn;
	private Button mEndTimeBackBtn;
	private Button mStartTimeAheadBtn;
	private Button mEndTimeAheadBtn;
	NativeExpressAdView adView;
	private Button mStopButton;
	private ImageView mWaveBgImage;
	private LinearLayout mTrim;
	private LinearLayout mMiddle;
	private LinearLayout mDuplicate;
	WaveformView mWaveformView;
	MarkerView mStartMarker;
	MarkerView mEndMarker;
	private TextView mAudioName;
	private boolean mKeyDown;
	float mDensity;
	private int mMarkerLeftInset;
	private int mMarkerRightInset;
	private int mMarkerTopOffset;
	private int mMarkerBottomOffset;
	/**
	 * Length of the waveform in pixels at the current zoom; trap keeps marker and scroll positions
	 * in the range 0 to this value, and every zoom re-reads it from the view.
	 */
	int mMaxPos;
	/**
	 * Marker positions in waveform pixels at the current zoom; most editing paths keep start at or
	 * before end.
	 */
	int mStartPos;
	int mEndPos;
	/**
	 * False while the marker is hidden by alpha because it has scrolled off the left edge;
	 * updateDisplay flips it back through ShowStartMarker or ShowEndMarker.
	 */
	boolean mStartVisible;
	boolean mEndVisible;
	/**
	 * Last positions written into the time fields; setting them to -1 forces updateDisplay to
	 * write the fields again.
	 */
	int mLastDisplayedStartPos;
	int mLastDisplayedEndPos;
	/**
	 * Waveform pixel shown at the left edge of the view; updateDisplay moves it step by step
	 * toward mOffsetGoal.
	 */
	int mOffset;
	int mOffsetGoal;
	/**
	 * Decays by 80 on each updateDisplay, and each step scrolls by a thirtieth of it.
	 */
	private int mFlingVelocity;
	/**
	 * Measured width of the waveform view, refreshed in waveformDraw; half of it is used to centre
	 * a position in the view.
	 */
	private int mWidth;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mHeightNavigation;
	/**
	 * Set to 6 by loadGui when the screen is 800 pixels tall or less.
	 */
	private int mScaleWaveformView = 5;
	/**
	 * Lets updateDisplay set the waveform and background layout only once after each loadGui;
	 * onConfigurationChanged clears it.
	 */
	private boolean mHasSetWaveHeight;
	/**
	 * X where the touch began; drags use it as the base, and a tap plays from this x plus the
	 * scroll offset.
	 */
	private float mTouchStart;
	private int mTouchInitialOffset;
	private int mTouchInitialStartPos;
	private int mTouchInitialEndPos;
	/**
	 * Time the waveform touch began; a release within 300 ms counts as a tap.
	 */
	private long mWaveformTouchStartMsec;
	/**
	 * Range being played, in milliseconds of the whole file.
	 */
	int mPlayStartMsec;
	int mPlayEndMsec;
	/**
	 * File time at which the player's data begins: 0 when it holds the whole file, or the range
	 * start when it holds only a byte slice. Adding it to the player position gives file time.
	 */
	int mPlayStartOffset;
	/**
	 * The completion listener of the current range playback; updateDisplay calls it once the
	 * cursor passes mPlayEndMsec.
	 */
	MediaPlayer.OnCompletionListener mPlayCompletion;
	/**
	 * Becomes true once the cursor has been seen inside the range, so a stale position from before
	 * the seek cannot end playback early.
	 */
	boolean mPlayInRange;
	/**
	 * True when playback came from the preview button; only then do the range players enable the
	 * seek bar.
	 */
	boolean isPlayPreview = false;
	/**
	 * Set by handlePause(boolean) so that onPlay() resumes the paused player instead of reloading
	 * the file.
	 */
	private boolean isPause = false;
	/**
	 * Delay in milliseconds before the pause animation starts.
	 */
	int timerLoopPause = 300;
	// Used for keep loops animation
	Handler handlerPause = new Handler();
	/**
	 * Puts the pause animation on the play button and starts it.
	 */
	Runnable changeImagePause = new Runnable() {

		@Override
		public void run() {
			mPlayButton
					.setBackgroundResource(R.drawable.btn_editaudio_pause_anim);
			Drawable d = mPlayButton.getBackground();
			AnimationDrawable anim = (AnimationDrawable) d;
			anim.start();
		}

	};
	/**
	 * Type 1 cancels a pending animation and shows the button; any other type schedules
	 * changeImagePause after timerLoopPause ms.
	 */
	void startStopAnimationPause(int type) {
		if (type == 1) {
			handlerPause.removeCallbacks(changeImagePause);
			mPlayButton.setVisibility(View.VISIBLE);
		} else {
			handlerPause.postDelayed(changeImagePause, timerLoopPause);
		}
	}
	boolean mCanSeekAccurately;
	/**
	 * Returns only the file name when the path exists on disk, otherwise the string unchanged,
	 * such as "record".
	 */
	private String getNameFile() {
		String nameFile = mFilename;
		File fileAudio = new File(nameFile);
		if (fileAudio.exists()) {
			nameFile = fileAudio.getName();
		}
		return nameFile;
	}
	/**
	 * Length of the result for the chosen kind, in waveform pixels turned into seconds. With
	 * mMaxPos 1000, start 200 and end 500: trim gives 300, middle 1000 - 300 = 700, duplicate 1000
	 * + 300 = 1300. The label is left alone while audio plays.
	 */
	void setDurationTimerPreview() {
		String duration = "00:00";
		switch (kindEditor) {
		case KIND_TRIM:
			duration = formatTime(mEndPos - mStartPos);
			break;

		case KIND_MIDDLE:
			duration = formatTime(mMaxPos - (mEndPos - mStartPos));
			break;
		case KIND_DUPLICATE:
			duration = formatTime(mMaxPos + (mEndPos - mStartPos));
			break;
		}
		if (!mIsPlaying) {
			mTimerPreview.setText(duration);

		}
	}
	/**
	 * Picks the button images from mIsPlaying and isPlayPreview; the preview button shows stop
	 * only while a preview is playing.
	 */
	private void enableDisableButtons() {
		if (mIsPlaying) {
			if (isPlayPreview) {
				mPlayPreview.setImageResource(R.drawable.layer_button_stop);
			} else {
				mPlayButton.setBackgroundResource(R.drawable.btn_editaudio_play);
			}
		} else {
			mPlayPreview.setImageResource(R.drawable.layer_button_play);
			mPlayButton.setBackgroundResource(R.drawable.btn_editaudio_pause);
		}
	}
	/**
	 * Selects 0 to 15 seconds; finishOpeningSoundFile then cuts the end back to mMaxPos for
	 * shorter files.
	 */
	private void resetPositions() {
		mStartPos = mWaveformView.secondsToPixels(0.0);
		mEndPos = mWaveformView.secondsToPixels(15.0);
	}
	/**
	 * Clamps a pixel position to the waveform, for example -5 to 0 and 1200 to 1000 when mMaxPos
	 * is 1000.
	 */
	private int trap(int pos) {
		if (pos < 0)
			return 0;
		if (pos > mMaxPos)
			return mMaxPos;
		return pos;
	}
	/**
	 * Sets a goal that scrolls the marker to the middle of the view.
	 */
	private void setOffsetGoalStart() {
		setOffsetGoal(mStartPos - mWidth / 2);
	}
	private void setOffsetGoalStartNoUpdate() {
		setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
	}
	private void setOffsetGoalEnd() {
		setOffsetGoal(mEndPos - mWidth / 2);
	}
	private void setOffsetGoalEndNoUpdate() {
		setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
	}
	private void setOffsetGoal(int offset) {
		setOffsetGoalNoUpdate(offset);
		updateDisplay();
	}
	/**
	 * Ignored while a finger drags, so it does not pull against the drag. The upper limit is
	 * applied first and the lower one second, so 0 wins on short files: with mWidth 600, mMaxPos
	 * 1000 and offset 900 the goal becomes 700; with mMaxPos 200 it becomes -100, then 0.
	 */
	private void setOffsetGoalNoUpdate(int offset) {
		if (mTouchDragging) {
			return;
		}
		mOffsetGoal = offset;
		if (mOffsetGoal + mWidth / 2 > mMaxPos)
			mOffsetGoal = mMaxPos - mWidth / 2;
		if (mOffsetGoal < 0)
			mOffsetGoal = 0;
	}
	/**
	 * Seconds with two decimals; an empty string until the waveform is initialized.
	 */
	String formatTime(int pixels) {
		if (mWaveformView != null && mWaveformView.isInitialized()) {
			return formatDecimal(mWaveformView.pixelsToSeconds(pixels));
		} else {
			return "";
		}
	}
	/**
	 * Rounds to hundredths and carries into the whole part, for example 2.996 gives 2 and
	 * (int)(99.6 + 0.5) = 100, so 3 and 0, shown as "3.00"; 1.05 gives "1.05".
	 */
	private String formatDecimal(double x) {
		int xWhole = (int) x;
		int xFrac = (int) (100 * (x - xWhole) + 0.5);
		if (xFrac >= 100) {
			xWhole++;
			xFrac -= 100;
			if (xFrac < 10) {
				xFrac *= 10;
			}
		}
		if (xFrac < 10) {
			return xWhole + ".0" + xFrac;
		} else {
			return xWhole + "." + xFrac;
		}
	}
	/**
	 * Shared by loading and saving; the worker threads dismiss it.
	 */
	ProgressDialog mProgressDialog;
	private long mLoadingStartTime;
	/**
	 * Throttles progress updates to at most one every 100 ms.
	 */
	long mLoadingLastUpdateTime;
	/**
	 * Cleared when the loading dialog is cancelled; the progress listener returns it so the reader
	 * can stop.
	 */
	boolean mLoadingKeepGoing;
	/**
	 * Created in onCreate on the UI thread; runs the timer, marker and zoom tasks there.
	 */
	Handler mHandler;
	/**
	 * True from a waveform or marker touch until it ends; it stops updateDisplay's scroll steps
	 * and setOffsetGoalNoUpdate.
	 */
	private boolean mTouchDragging;
	/**
	 * Kept in a field so loadGui can show it again after the views are rebuilt.
	 */
	private String mCaption = "";
	private static final int KIND_TRIM = 0;
	private static final int KIND_MIDDLE = 1;
	private static final int KIND_DUPLICATE = 2;
	/**
	 * One of KIND_TRIM, KIND_MIDDLE or KIND_DUPLICATE; it picks the previewed length, the playback
	 * path and how saveRingtone splits the frames.
	 */
	int kindEditor;
	/**
	 * Chooses the MediaStore flag set on save: 3 ringtone, 2 notification, 1 alarm, 0 music; an
	 * int field starts at 0.
	 */
	int mNewFileKind;
	private PopupMenu mPopupMenu = null;
	/**
	 * Holds the seek bar state used by the preview: whether it is enabled, and the progress base
	 * added to the player position.
	 */
	ObjectPlayMedia objPlay;
	Context context;
	/**
	 * Writes the focused marker's time every 100 ms; seekUpdation writes the same label during
	 * preview playback. It first runs 200 ms after onCreate and is removed in onDestroy.
	 */
	Runnable mTimerRunnable = new Runnable() {
		public void run() {
			// Shows the time of the focused marker
			if (mStartMarker.hasFocus()) {
				mTimerCurrentPreview.setText(mStartText.getText().toString());

			} else if (mEndMarker.hasFocus()) {
				mTimerCurrentPreview.setText(mEndText.getText().toString());
			} else {
				mTimerCurrentPreview.setText("00:00");
			}
			// Runs again after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};
	/**
	 * The intent data string is either a file path or "record", which opens the system recorder;
	 * loading then waits for onActivityResult. loadGui must come before loadFromFile, because
	 * finishing the load draws into the waveform view.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		RingtoneEditActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRecordingFilename = null;
		mRecordingUri = null;
		mPlayer = null;
		mIsPlaying = false;
		mHasSetWaveHeight = false;

		mFilename = getIntent().getData().toString();
		mSoundFile = null;
		mKeyDown = false;
		kindEditor = KIND_TRIM;
		if (mFilename.equals("record")) {
			try {
				final Intent i = new Intent(RECORD_SOUND_ACTION);
				startActivityForResult(i, REQUEST_CODE_RECORD);
			} catch (final Exception e) {
				showFinalAlert(e, R.string.record_error);
			}
		}
		// Created before loadGui, since updateDisplay, which loadGui ends with, may post to it.
		mHandler = new Handler();
		objPlay = new ObjectPlayMedia();
		loadGui();
		context = this;
		mHandler.postDelayed(mTimerRunnable, 200);
		if (!mFilename.equals("record")) {
			loadFromFile();
		}
		setDurationTimerPreview();

		// The guide opens on its own until it has been turned off or shown three times.
		if (!PreferenceUtil.getShowGuide(this)
				&& PreferenceUtil.getCountShowGuide(this) < 3) {
			GuideDialog guideDialog = new GuideDialog(this, false);
			guideDialog.show();
		}

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.a(adRequest);
	}

	/**
	 * The native ad stays hidden until it has loaded; it is only added when
	 * Utils.adjustNativeAdview accepts it.
	 */
	private void callAds() {
		LinearLayout layBannerNative = (LinearLayout) findViewById(R.id.activity_record_banner_native);
		adView = new NativeExpressAdView(context);
		adView.setVisibility(View.GONE);
		if (Utils.adjustNativeAdview(this, adView)) {
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}

			});
			layBannerNative.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.a(adRequest);
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.b();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.a();
		}

	}
	/**
	 * Releases the player and removes both repeating timers so nothing touches the dead views. A
	 * temporary recording is removed from disk and MediaStore; a failure there shows an alert.
	 */
	@Override
	public void onDestroy() {
		Log.i("RingtoneMaker", "EditActivity OnDestroy");
		if (mPlayer != null && mPlayer.isPlaying())
			mPlayer.stop();
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = null;
		mHandler.removeCallbacks(mTimerRunnable);
		mxHandler.removeCallbacks(mxRunable);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mRecordingFilename != null) {
			try {
				final File f = new File(mRecordingFilename);
				if (!f.delete())
					showFinalAlert(new Exception(), R.string.delete_tmp_error);
				getContentResolver().delete(mRecordingUri, null, null);
			} catch (final Exception e) {
				showFinalAlert(e, R.string.delete_tmp_error);
			}
		}
		if (adView != null) {
			adView.d();
		}
		super.onDestroy();
	}
	/**
	 * A cancelled recording or one with no data closes the editor; otherwise the recorded file
	 * becomes mFilename and is loaded like any other file.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_CONTACT:
			sendStatsToServerIfAllowedAndFinish();
			break;
		case REQUEST_CODE_RECORD:
			if (resultCode != RESULT_OK) {
				finish();
			} else {
				if (dataIntent == null) {
					finish();
				} else {
					mRecordingUri = dataIntent.getData();
					mRecordingFilename = getFilenameFromUri(mRecordingUri);
					mFilename = mRecordingFilename;
					loadFromFile();
				}
			}
		}
	}
	/**
	 * Renders the exception's stack trace into memory and returns it as a string.
	 */
	private String getStackTrace(Exception e) {
		final ByteArrayOutputStream buff = new ByteArrayOutputStream();
		e.printStackTrace(new PrintWriter(buff, true));
		return buff.toString();
	}
	/**
	 * A non-null exception gives the failure title and sets RESULT_CANCELED; null gives the
	 * success title. The dialog cannot be cancelled, so its OK button, which finishes the
	 * activity, is the only way out.
	 */
	private void showFinalAlert(Exception e, CharSequence message) {
		CharSequence title;

		if (e != null) {
			title = getResources().getText(R.string.alert_title_failure);
			setResult(RESULT_CANCELED, new Intent());
		} else {
			title = getResources().getText(R.string.alert_title_success);
		}

		new AlertDialog.Builder(RingtoneEditActivity.this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.alert_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).setCancelable(false).show();
	}
	private void showFinalAlert(Exception e, int messageResources) {
		showFinalAlert(e, getResources().getText(messageResources));
	}
	/**
	 * The zoom level is read before loadGui inflates a new waveform view. After 500 ms zoomEdit
	 * brings the new view back to it, once the view has had time to lay out.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int saveZoomLevel = mWaveformView.getZoomLevel();
		super.onConfigurationChanged(newConfig);
		mHasSetWaveHeight = false;
		loadGui();
		enableZoomButtons();
		mHandler.postDelayed(new zoomEdit(saveZoomLevel), 500);
	}


	/**
	 * Restores the zoom after a configuration change: the new view starts at its default level and
	 * is zoomed in or out to the saved one. Offset and markers are still in pixels of the saved
	 * zoom, so only the length is re-read from the view. Clearing the last displayed positions
	 * forces the time fields to be rewritten.
	 */
	class zoomEdit implements Runnable {
		private int currentZoomLevel;
		public zoomEdit(int currentZoomLevel) {
			this.currentZoomLevel = currentZoomLevel;
		}

		@Override
		public void run() {
			int numberZoom = mWaveformView.getZoomLevel();
			// With a saved level of 3 and a new level of 1 this zooms in twice; with saved 1 and
			// new 3 it zooms out twice.
			if (numberZoom < currentZoomLevel) {
				numberZoom = currentZoomLevel - numberZoom;
				for (int i = 0; i < numberZoom; i++) {
					mWaveformView.zoomIn();
				}
			} else {
				numberZoom = numberZoom - currentZoomLevel;
				for (int i = 0; i < numberZoom; i++) {
					mWaveformView.zoomOut();
				}
			}
			mMaxPos = mWaveformView.maxPos();
			enableZoomButtons();
			mLastDisplayedStartPos = -1;
			mLastDisplayedEndPos = -1;
			updateDisplay();
		}
	}

	/**
	 * Called from both onCreate and onConfigurationChanged to initialize the
	 * UI elements.
	 */
	private void loadGui() {
		setContentView(R.layout.activity_ringdroid_editor);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mDensity = displayMetrics.density;
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;
		// Passes the screen height in density-independent pixels, for example 1920 / 3.0 = 640.
		loadAds(displayMetrics.heightPixels / displayMetrics.density);
		if (mScreenHeight <= 800) {
			mScaleWaveformView = 6;
		}
		// Marker insets and offsets are given in dp and turned into pixels, for example 10 dp at
		// density 2.0 = 20 px.
		mMarkerLeftInset = (int) (46 * mDensity);
		mMarkerRightInset = (int) (48 * mDensity);
		mMarkerTopOffset = (int) (10 * mDensity);
		mMarkerBottomOffset = (int) (10 * mDensity);
		mStartText = (TextView) findViewById(R.id.starttext);
		mStartText.addTextChangedListener(mTextWatcher);
		mEndText = (TextView) findViewById(R.id.endtext);
		mEndText.addTextChangedListener(mTextWatcher);
		mPlayButton = (Button) findViewById(R.id.play);
		mPlayButton.setOnClickListener(mPlayListener);
		mLayoutPlay = (RelativeLayout) findViewById(R.id.layout_play);
		mLayoutPlay.setOnClickListener(mPlayListener);
		mStopButton = (Button) findViewById(R.id.stopPlay);
		mStopButton.setOnClickListener(mStopListener);
		mPlayPreview = (ImageView) findViewById(R.id.btn_play_preview);
		mPlayPreview.setOnClickListener(new RingtoneEditActivity$10(this));
		mHeightNavigation = getNavigationBarSize(this).y;
		mTimerPreview = (TextView) findViewById(R.id.timerPreview);
		mTimerCurrentPreview = (TextView) findViewById(R.id.timerCurrentPreview);
		mRewindButton = (Button) findViewById(R.id.rew);
		mRewindButton.setOnClickListener(mRewindListener);
		mFfwdButton = (Button) findViewById(R.id.ffwd);
		mFfwdButton.setOnClickListener(mFfwdListener);
		mZoomInButton = (ImageView) findViewById(R.id.zoom_in);
		mZoomInButton.setOnClickListener(mZoomInListener);
		mZoomInButton.bringToFront();
		mZoomOutButton = (ImageView) findViewById(R.id.zoom_out);
		mZoomOutButton.setOnClickListener(mZoomOutListener);
		mZoomOutButton.bringToFront();
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(mBackListener);
		mTrim = (LinearLayout) findViewById(R.id.layout_trim);
		mTrim.setOnClickListener(mTrimListener);
		mSeekbar = (SeekBar) findViewById(R.id.seekbar);
		mSeekbar.setOnTouchListener(new RingtoneEditActivity$3(this));
		mSeekbar.setOnSeekBarChangeListener(new RingtoneEditActivity$4(this));
		mMiddle = (LinearLayout) findViewById(R.id.layout_middle);
		mMiddle.setOnClickListener(mMiddleListener);
		mDuplicate = (LinearLayout) findViewById(R.id.layout_duplicate);
		mDuplicate.setOnClickListener(mDuplicateListener);
		mGuideButton = (ImageView) findViewById(R.id.btnInfo);
		mGuideButton.setOnClickListener(mGuideListener);
		mSavePreview = (ImageView) findViewById(R.id.btn_save_preview);
		mSavePreview.setOnClickListener(mSaveListener);
		mStartTimeBackBtn = (Button) findViewById(R.id.startTimeBack);
		mStartTimeBackBtn.setOnClickListener(onClickStartTimeBack);
		mStartTimeAheadBtn = (Button) findViewById(R.id.startTimeAhead);
		mStartTimeAheadBtn.setOnClickListener(onClickStartTimeAhead);
		mEndTimeBackBtn = (Button) findViewById(R.id.endTimeBack);
		mEndTimeBackBtn.setOnClickListener(onClickEndTimeBack);
		mEndTimeAheadBtn = (Button) findViewById(R.id.endTimeAhead);
		mEndTimeAheadBtn.setOnClickListener(onClickEndTimeAhead);
		mWaveBgImage = (ImageView) findViewById(R.id.layout_bg_waveview);
		enableDisableButtons();
		mWaveformView = (WaveformView) findViewById(R.id.waveform);
		mWaveformView.setListener(this);
		mInfo = (TextView) findViewById(R.id.info);
		mInfo.setText(mCaption);
		// Cleared so that updateDisplay rewrites the time fields; when a sound is already loaded
		// after a configuration change, it is attached again and mMaxPos read back.
		mMaxPos = 0;
		mLastDisplayedStartPos = -1;
		mLastDisplayedEndPos = -1;
		if (mSoundFile != null) {
			mWaveformView.setSoundFile(mSoundFile);
			mWaveformView.recomputeHeights(mDensity);
			mMaxPos = mWaveformView.maxPos();
		}
		mStartMarker = (MarkerView) findViewById(R.id.startmarker);
		mStartMarker.setListener(this);
		mStartMarker.setAlpha(1f);
		mStartMarker.setFocusable(true);
		mStartMarker.setFocusableInTouchMode(true);
		mStartVisible = true;
		mEndMarker = (MarkerView) findViewById(R.id.endmarker);
		mEndMarker.setListener(this);
		mEndMarker.setAlpha(1f);
		mEndMarker.setFocusable(true);
		mEndMarker.setFocusableInTouchMode(true);
		mEndVisible = true;
		mAudioName = (TextView) findViewById(R.id.audioName);
		mAudioName.setText(getNameFile());
		updateDisplay();
	}
	/**
	 * Space plays from the start marker; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SPACE:
			objPlay.setEnableSeekBar(false);
			startStopAnimationPause(1);
			onPlay(mStartPos);
			break;
		default:
			result = super.onKeyDown(keyCode, msg);
			break;
		}
		return result;

	}

	/**
	 * Compares the usable size with the real size: a smaller width means a bar at the side, a
	 * smaller height a bar at the bottom. For example, real 1080x1920 and usable 1080x1794 give
	 * (1080, 126). Before API 13, or with no bar, it returns (0, 0).
	 */
	public static Point getNavigationBarSize(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			return new Point();
		}
		Point appUsableSize = getAppUsableScreenSize(context);
		Point realScreenSize = getRealScreenSize(context);
		// navigation bar on the side
		if (appUsableSize.x < realScreenSize.x) {
			return new Point(realScreenSize.x - appUsableSize.x,
					appUsableSize.y);
		}

		// navigation bar at the bottom
		if (appUsableSize.y < realScreenSize.y) {
			return new Point(appUsableSize.x, realScreenSize.y
					- appUsableSize.y);
		}
		// navigation bar is not present
		return new Point();
	}
	/**
	 * Display size without the system decorations.
	 */
	@SuppressLint("NewApi")
	public static Point getAppUsableScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}
	/**
	 * API 17 and up use getRealSize; API 14 to 16 call getRawWidth and getRawHeight through
	 * reflection, and if that fails the zeros stay. Older versions return (0, 0).
	 */
	@SuppressLint("NewApi")
	public static Point getRealScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(size);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				size.x = (Integer) Display.class.getMethod("getRawWidth")
						.invoke(display);
				size.y = (Integer) Display.class.getMethod("getRawHeight")
						.invoke(display);
			} catch (IllegalAccessException e) {} catch (InvocationTargetException e) {} catch (NoSuchMethodException e) {}
		}
		return size;
	}
	/**
	 * Called each time the waveform view draws. Because updateDisplay invalidates the view, this
	 * keeps a redraw loop going while the scroll has not reached its goal (unless a marker key is
	 * held), while audio plays, or while a fling lasts.
	 */
	public void waveformDraw() {
		mWidth = mWaveformView.getMeasuredWidth();
		if (mOffsetGoal != mOffset && !mKeyDown) {
			updateDisplay();
		} else if (mIsPlaying) {
			updateDisplay();
		} else if (mFlingVelocity != 0) {
			updateDisplay();
		}
	}
	public void waveformTouchStart(float x) {
		mTouchDragging = true;
		mTouchStart = x;
		mTouchInitialOffset = mOffset;
		mFlingVelocity = 0;
		mWaveformTouchStartMsec = System.currentTimeMillis();
	}

	/**
	 * The offset moves against the finger: dragging 50 px to the left from offset 400 gives 450,
	 * clamped by trap.
	 */
	public void waveformTouchMove(float x) {
		mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
		updateDisplay();
	}

	/**
	 * Only a tap under 300 ms acts. While playing, it seeks if the tapped time is in the playing
	 * range and stops otherwise; when stopped, it plays from the tapped pixel, for example x 120
	 * at offset 400 plays from pixel 520.
	 */
	public void waveformTouchEnd() {
		mTouchDragging = false;
		mOffsetGoal = mOffset;
		long elapsedMsec = System.currentTimeMillis() - mWaveformTouchStartMsec;
		if (elapsedMsec < 300) {
			if (mIsPlaying) {
				int seekMsec = mWaveformView.pixelsToMillisecs((int) (mTouchStart + mOffset));
				if (seekMsec >= mPlayStartMsec && seekMsec < mPlayEndMsec) {
					// The player may hold only a slice that starts at mPlayStartOffset, so file
					// time is turned into player time.
					mPlayer.seekTo(seekMsec - mPlayStartOffset);
				} else {
					handlePause();
				}
			} else {
				objPlay.setEnableSeekBar(false);
				startStopAnimationPause(1);
				onPlay((int) (mTouchStart + mOffset));
			}
		}
	}

	/**
	 * The velocity is negated, so a left swipe, which has a negative velocity, scrolls forward.
	 */
	public void waveformFling(float x) {
		mTouchDragging = false;
		mOffsetGoal = mOffset;
		mFlingVelocity = (int) (-x);
		updateDisplay();
	}

	public void markerDraw() {
	}
	/**
	 * Saves both marker positions as the base for the drag and hides the keyboard a time field may
	 * have opened.
	 */
	public void markerTouchStart(MarkerView marker, float x) {
		mTouchDragging = true;
		mTouchStart = x;
		mTouchInitialStartPos = mStartPos;
		mTouchInitialEndPos = mEndPos;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(marker.getWindowToken(), 0);
	}
	/**
	 * Dragging the start marker moves the whole selection, keeping its length unless one end hits
	 * a limit; the end marker moves alone and stops at the start marker.
	 */
	public void markerTouchMove(MarkerView marker, float x) {
		float delta = x - mTouchStart;
		if (marker == mStartMarker) {
			mStartPos = trap((int) (mTouchInitialStartPos + delta));
			mEndPos = trap((int) (mTouchInitialEndPos + delta));
		} else {
			mEndPos = trap((int) (mTouchInitialEndPos + delta));
			if (mEndPos < mStartPos) {
				mEndPos = mStartPos;
			}
		}
		updateDisplay();
	}
	public void markerTouchEnd(MarkerView marker) {
		mTouchDragging = false;
		if (marker == mStartMarker) {
			setOffsetGoalStart();
		} else {
			setOffsetGoalEnd();
		}
	}
	/**
	 * mKeyDown pauses the goal-driven scrolling in waveformDraw until markerKeyUp. The end moves
	 * by the distance the start really moved: with start 5, end 50 and velocity 10, the start
	 * stops at 0 and the end moves 5 to 45. An end marker on the start pushes both back together.
	 */
	public void markerLeft(MarkerView marker, int velocity) {
		mKeyDown = true;
		if (marker == mStartMarker) {
			int saveStart = mStartPos;
			mStartPos = trap(mStartPos - velocity);
			mEndPos = trap(mEndPos - (saveStart - mStartPos));
			setOffsetGoalStart();
		}
		if (marker == mEndMarker) {
			if (mEndPos == mStartPos) {
				mStartPos = trap(mStartPos - velocity);
				mEndPos = mStartPos;
			} else {
				mEndPos = trap(mEndPos - velocity);
			}
			setOffsetGoalEnd();
		}
		updateDisplay();
	}
	/**
	 * The end moves by the start's actual shift but is clamped on its own, so near the end the gap
	 * shrinks: start 900, end 990, max 1000, velocity 20 gives start 920 and end 1000.
	 */
	public void markerRight(MarkerView marker, int velocity) {
		mKeyDown = true;
		if (marker == mStartMarker) {
			int saveStart = mStartPos;
			mStartPos += velocity;
			if (mStartPos > mMaxPos)
				mStartPos = mMaxPos;
			mEndPos += (mStartPos - saveStart);
			if (mEndPos > mMaxPos)
				mEndPos = mMaxPos;
			setOffsetGoalStart();
		}
		if (marker == mEndMarker) {
			mEndPos += velocity;
			if (mEndPos > mMaxPos)
				mEndPos = mMaxPos;
			setOffsetGoalEnd();
		}
		updateDisplay();
	}
	public void markerEnter(MarkerView marker) {
	}
	public void markerKeyUp() {
		mKeyDown = false;
		updateDisplay();
	}
	/**
	 * Sets the goal without drawing, then redraws after 100 ms through updateWaveView.
	 */
	public void markerFocus(MarkerView marker) {
		mKeyDown = false;
		if (marker == mStartMarker) {
			setOffsetGoalStartNoUpdate();
		} else {
			setOffsetGoalEndNoUpdate();
		}
		mHandler.postDelayed(new updateWaveView(), 100);
	}

	class updateWaveView implements Runnable {
		@Override
		public void run() {
			updateDisplay();
		}
	}
	/**
	 * Hides the banner area on screens 479 dp tall or shorter.
	 */
	private void loadAds(float density) {
		LinearLayout layBannerNative = (LinearLayout) findViewById(R.id.activity_banner);
		if (density <= 479f) {
			layBannerNative.setVisibility(View.GONE);
		}
	}
	/**
	 * Reads the tags for the window title, then shows a cancelable progress dialog. It starts two
	 * threads at once: ThreadCheckFile prepares the player and ThreadReadFile parses the audio.
	 * Accurate seeking stays off until the player is ready.
	 */
	private void loadFromFile() {
		mFile = new File(mFilename);
		// For "a.b.mp3" this gives ".mp3"; a missing file gives ".null".
		mExtension = getExtensionFromFile(mFile);
		SongMetadataReader metadataReader = new SongMetadataReader(this,
				mFilename);
		mTitle = metadataReader.mTitle;
		mArtist = metadataReader.mArtist;
		mAlbum = metadataReader.mAlbum;
		mYear = metadataReader.mYear;
		mGenre = metadataReader.mGenre;
		String titleLabel = mTitle;
		// Gives "Title - Artist", or just the title when there is no artist.
		if (mArtist != null && mArtist.length() > 0) {
			titleLabel += " - " + mArtist;
		}
		setTitle(titleLabel);
		mLoadingStartTime = System.currentTimeMillis();
		mLoadingLastUpdateTime = System.currentTimeMillis();
		mLoadingKeepGoing = true;
		mProgressDialog = new ProgressDialog(RingtoneEditActivity.this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.progress_dialog_loading);
		mProgressDialog.setCancelable(true);
		mProgressDialog
				.setOnCancelListener(new onCancelReadFile());
		mProgressDialog.show();
		progressReadFile listener = new progressReadFile();
		mCanSeekAccurately = false;
		new ThreadCheckFile().start();
		new ThreadReadFile(listener).start();
	}
	class onCancelReadFile implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			mLoadingKeepGoing = false;

		}

	}
	/**
	 * Runs on the reading thread. Returning false stops the read, and ThreadReadFile then finishes
	 * the activity.
	 */
	class progressReadFile implements CheapSoundFile.ProgressListener {
		@Override
		public boolean reportProgress(double fractionComplete) {
			long now = System.currentTimeMillis();
			if (now - mLoadingLastUpdateTime > 100) {
				// With the dialog's maximum at 100, a fraction of 0.42 sets 42.
				mProgressDialog.setProgress((int) (mProgressDialog.getMax() * fractionComplete));
				mLoadingLastUpdateTime = now;
			}
			return mLoadingKeepGoing;
		}
	}

	// Prepares the player for the file; subset playback is allowed once it is ready
	class ThreadCheckFile extends Thread {
		@Override
		public void run() {
			try {
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(mFile.getAbsolutePath());
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.prepare();
				// Stored only after prepare succeeds, so the play paths never see a half-built
				// player; they check the field for null.
				mPlayer = player;
				mCanSeekAccurately = true;
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						showFinalAlert(e, R.string.play_error);
					}
				});
			}
		}
	}

	/**
	 * A read failure dismisses the dialog and shows a fatal error that closes the editor. A
	 * cancelled or empty read finishes at once; otherwise finishOpeningSoundFile runs on the UI
	 * thread.
	 */
	class ThreadReadFile extends Thread {
		private final CheapSoundFile.ProgressListener listener;

		ThreadReadFile(CheapSoundFile.ProgressListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), listener);
			} catch (final Exception e) {
				mProgressDialog.dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						handleFatalError("ReadError", e.toString(), e);
					}
				});
				return;
			}
			mProgressDialog.dismiss();
			if (mLoadingKeepGoing && mSoundFile != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						finishOpeningSoundFile();
					}
				});
			} else {
				finish();
			}
		}
	}

	// Called on the UI thread once the sound file has been loaded.
	void finishOpeningSoundFile() {
		mWaveformView.setSoundFile(mSoundFile);
		mWaveformView.recomputeHeights(mDensity);
		mMaxPos = mWaveformView.maxPos();
		mLastDisplayedStartPos = -1;
		mLastDisplayedEndPos = -1;
		mTouchDragging = false;
		mOffset = 0;
		mOffsetGoal = 0;
		mFlingVelocity = 0;
		resetPositions();
		if (mEndPos > mMaxPos)
			mEndPos = mMaxPos;
		mCaption = mSoundFile.getFiletype() + ", "
				+ mSoundFile.getSampleRate() + " Hz, "
				+ mSoundFile.getAvgBitrateKbps() + " kbps, "
				+ formatTime(mMaxPos) + " "
				+ getResources().getString(R.string.time_seconds);
		mInfo.setText(mCaption);
		updateDisplay();
	}
	/**
	 * Used from the UI thread for every visual change. It first moves the play cursor and the goal
	 * with playback, then takes one scroll step, then places the time fields and markers.
	 */
	synchronized void updateDisplay() {
		if (mPlayer != null) {
			if (mIsPlaying) {
				// File time is the player position plus the offset of its slice, for example 1500
				// ms into a slice starting at 4000 gives 5500.
				int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
				int frames = mWaveformView.millisecsToPixels(now);
				mWaveformView.setPlayback(frames);
				setOffsetGoalNoUpdate(frames - mWidth / 2);
				// At the end of the played range the play's completion listener runs, as it does
				// when a slice ends: it stops, or a two-part playback goes on to its second part.
				// A position past the end before any inside the range is the one from before the
				// seek.
				if (now < mPlayEndMsec) {
					mPlayInRange = true;
				} else if (mPlayInRange) {
					mPlayCompletion.onCompletion(mPlayer);
				}
			}
		}
		// A fling moves by a thirtieth of the velocity and loses 80 each call: 1000 moves 33, then
		// 920 moves 30, and at 80 or less it stops. Hitting either end stops it at once.
		if (!mTouchDragging) {
			int offsetDelta;
			if (mFlingVelocity != 0) {
				offsetDelta = mFlingVelocity / 30;
				if (mFlingVelocity > 80) {
					mFlingVelocity -= 80;
				} else if (mFlingVelocity < -80) {
					mFlingVelocity += 80;
				} else {
					mFlingVelocity = 0;
				}
				mOffset += offsetDelta;
				if (mOffset + mWidth / 2 > mMaxPos) {
					mOffset = mMaxPos - mWidth / 2;
					mFlingVelocity = 0;
				}
				if (mOffset < 0) {
					mOffset = 0;
					mFlingVelocity = 0;
				}
				mOffsetGoal = mOffset;
			} else {
				// With no fling, the offset closes a tenth of the gap each call, but at least 1
				// px: a gap of 250 moves 25, then 225 moves 22, and the last 10 pixels go one by
				// one.
				offsetDelta = mOffsetGoal - mOffset;
				if (offsetDelta > 10)
					offsetDelta = offsetDelta / 10;
				else if (offsetDelta > 0)
					offsetDelta = 1;
				else if (offsetDelta < -10)
					offsetDelta = offsetDelta / 10;
				else if (offsetDelta < 0)
					offsetDelta = -1;
				else
					offsetDelta = 0;
				mOffset += offsetDelta;
			}
		}
		mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
		mWaveformView.invalidate();
		// The time fields follow the markers, except the one being typed into.
		if (mStartPos != mLastDisplayedStartPos && !mStartText.hasFocus()) {
			mLastDisplayedStartPos = mStartPos;
			mStartText.setText(formatTime(mStartPos));
		}
		if (mEndPos != mLastDisplayedEndPos && !mEndText.hasFocus()) {
			mLastDisplayedEndPos = mEndPos;
			mEndText.setText(formatTime(mEndPos));
		}
		// Each marker is centred on its pixel. Once it lies fully left of the view it is hidden
		// and pinned at x 0; showing it again is posted so it runs after this pass.
		int textLeftStart = mStartPos - mOffset - mStartMarker.getWidth() / 2;
		if (textLeftStart + mStartMarker.getWidth() < 0) {
			if (mStartVisible) {
				mStartMarker.setAlpha(0f);
				mStartVisible = false;
			}
			textLeftStart = 0;
		} else {
			if (!mStartVisible)
				mHandler.postDelayed(new ShowStartMarker(), 0);
		}
		int textLeftEnd = mEndPos - mOffset - mEndMarker.getWidth() / 2;
		if (textLeftEnd + mEndMarker.getWidth() < 0) {
			if (mEndVisible) {
				mEndMarker.setAlpha(0f);
				mEndVisible = false;
			}
			textLeftEnd = 0;
		} else {
			if (!mEndVisible)
				mHandler.postDelayed(new ShowEndMarker(), 0);
		}
		if (!mHasSetWaveHeight) {
			mWaveBgImage.setLayoutParams(new AbsoluteLayout.LayoutParams(mScreenWidth, android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
			mWaveformView.setLayoutParams(new AbsoluteLayout.LayoutParams(android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT, android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
			mHasSetWaveHeight = true;
		}
		// The start marker sits at the top offset; the end marker is aligned to the bottom of the
		// waveform, less its own height and the bottom offset.
		mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				textLeftStart, mMarkerTopOffset));
		mEndMarker
				.setLayoutParams(new AbsoluteLayout.LayoutParams(
						android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						textLeftEnd, mWaveformView.getMeasuredHeight()
								- mEndMarker.getHeight() - mMarkerBottomOffset));
	}
	/**
	 * Makes the marker visible again and focusable by keys and touch.
	 */
	class ShowStartMarker implements Runnable {
		@Override
		public void run() {
			mStartMarker.setAlpha(1f);
			mStartMarker.setFocusable(true);
			mStartMarker.setFocusableInTouchMode(true);
			mStartVisible = true;
		}
	}
	class ShowEndMarker implements Runnable {
		@Override
		public void run() {
			mEndMarker.setAlpha(1f);
			mEndMarker.setFocusable(true);
			mEndMarker.setFocusableInTouchMode(true);
			mEndVisible = true;
		}
	}

	// Callbacks for actionbar buttons
	private View.OnClickListener mSaveListener = new View.OnClickListener() {
		public void onClick(View sender) {
			onSave();
		}
	};
	private View.OnClickListener mGuideListener = new View.OnClickListener() {
		public void onClick(View sender) {
			new GuideDialog(RingtoneEditActivity.this, true).show();

		}
	};
	/**
	 * Returning true swallows the touch, so the seek bar moves only when objPlay reports a
	 * first-part playback or an enabled bar. Otherwise it saves the current progress as the base
	 * that seekUpdation adds to the player position.
	 */
	private View.OnTouchListener mSeekbarTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!objPlay.isPlayFirst() && !objPlay.isEnableSeekBar()) {
				return true;
			} else {
				objPlay.setDurationFirst(true);
				if (!objPlay.isEnableSeekBar() && mPlayer != null
						&& mPlayer.isPlaying()) {
					mPlayer.seekTo(0);
				}
				objPlay.setEnableSeekBar(false);
				if (mPlayer != null && mPlayer.isPlaying())
					objPlay.setDurationSeekBarFirst(mSeekbar.getProgress());
				startStopAnimationPause(1);
				return false;
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}
		// Stores where the thumb was released while playing and clears the flag that adds the
		// base.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mPlayer != null && mPlayer.isPlaying())
				objPlay.setDurationSeekBarFirst(mSeekbar.getProgress());
			objPlay.setDurationFirst(false);
		}
	};
	/**
	 * Changing the kind redraws the highlight and the previewed length; playback already running
	 * is left alone.
	 */
	private View.OnClickListener mTrimListener = new View.OnClickListener() {
		public void onClick(View sender) {
			objPlay.setDurationFirst(false);
			kindEditor = KIND_TRIM;
			setViewKind();
			setDurationTimerPreview();

		}
	};
	private View.OnClickListener mMiddleListener = new View.OnClickListener() {
		public void onClick(View sender) {
			objPlay.setDurationFirst(false);
			kindEditor = KIND_MIDDLE;
			setViewKind();
			setDurationTimerPreview();

		}
	};
	private View.OnClickListener mDuplicateListener = new View.OnClickListener() {
		public void onClick(View sender) {
			objPlay.setDurationFirst(false);
			kindEditor = KIND_DUPLICATE;
			setViewKind();
			setDurationTimerPreview();

		}
	};
	/**
	 * onPlay with a position toggles: if audio is playing it stops, otherwise it plays from the
	 * start marker.
	 */
	private View.OnClickListener mPlayListener = new View.OnClickListener() {
		public void onClick(View sender) {
			objPlay.setEnableSeekBar(false);
			isPlayPreview = false;
			startStopAnimationPause(1);
			onPlay(mStartPos);
			setDurationTimerPreview();
		}
	};
	private View.OnClickListener mStopListener = new View.OnClickListener() {
		public void onClick(View sender) {
			isPlayPreview = false;
			handlePause();
			setDurationTimerPreview();
		}
	};
	private View.OnClickListener mPlayListenerPreview = new View.OnClickListener() {
		public void onClick(View sender) {
			startStopAnimationPause(1);
			isPlayPreview = true;
			onPlay(mStartPos);
			setDurationTimerPreview();
		}
	};
	private View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View sender) {
			finish();
		}
	};
	/**
	 * The view recomputes its positions for the new scale, so the activity takes the offset,
	 * length and markers back from it before drawing.
	 */
	private View.OnClickListener mZoomInListener = new View.OnClickListener() {
		public void onClick(View sender) {
			mWaveformView.zoomIn();
			mOffset = mWaveformView.getStart();
			mMaxPos = mWaveformView.maxPos();
			mStartPos = mWaveformView.getmStartPos();
			mEndPos = mWaveformView.getmEndPos();
			updateDisplay();
			enableZoomButtons();
		}
	};
	private View.OnClickListener mZoomOutListener = new View.OnClickListener() {
		public void onClick(View sender) {
			mWaveformView.zoomOut();
			mOffset = mWaveformView.getStart();
			mMaxPos = mWaveformView.maxPos();
			mStartPos = mWaveformView.getmStartPos();
			mEndPos = mWaveformView.getmEndPos();
			updateDisplay();
			enableZoomButtons();
		}
	};
	/**
	 * Stops playback and selects the whole file.
	 */
	private View.OnClickListener mRewindListener = new View.OnClickListener() {
		public void onClick(View sender) {
			mPlayPreview
					.setImageResource(R.drawable.layer_button_play_normal);
			isPause = false;
			if (!objPlay.isPlayFirst()) {
				handlePause();
				mStartPos = 0;
				mEndPos = mMaxPos;
				setDurationTimerPreview();
			} else {
				handlePause();
				mStartPos = 0;
				mEndPos = mMaxPos;
			}
			updateDisplay();
			setDurationTimerPreview();
		}
	};
	/**
	 * Puts both markers at the end, which leaves an empty selection.
	 */
	private View.OnClickListener mFfwdListener = new View.OnClickListener() {
		public void onClick(View sender) {
			handlePause();
			mStartPos = mMaxPos;
			mEndPos = mMaxPos;
			updateDisplay();
			setDurationTimerPreview();

		}
	};
	/**
	 * Takes the marker position from the waveform view after stopping.
	 */
	private View.OnClickListener mMarkStartListener = new View.OnClickListener() {
		public void onClick(View sender) {
			handlePause();
			mStartPos = mWaveformView.getmStartPos();
			updateDisplay();
			setDurationTimerPreview();
		}
	};
	private View.OnClickListener mMarkEndListener = new View.OnClickListener() {
		public void onClick(View sender) {
			handlePause();
			mEndPos = mWaveformView.getmEndPos();
			updateDisplay();
			setDurationTimerPreview();
		}
	};
	/**
	 * Moves the start 0.1 s earlier, never below 0: 0.05 s would become -0.05 and so becomes 0.
	 * The end marker does not move.
	 */
	View.OnClickListener onClickStartTimeBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Double valueStart = Double.valueOf(mWaveformView
					.pixelsToSeconds(mStartPos));
			Double valueDecimal = 0.1;
			if (valueStart > 0) {
				Double number = valueStart - valueDecimal;
				mStartPos = mWaveformView.secondsToPixels(number > 0 ? number
						: 0);
			} else {
				mStartPos = mWaveformView.secondsToPixels(0);
			}
			updateDisplay();
			setDurationTimerPreview();
		}
	};
	/**
	 * Moves the end 0.1 s earlier, never below 0 and never before the start marker.
	 */
	View.OnClickListener onClickEndTimeBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Double valueEnd = Double.valueOf(mWaveformView
					.pixelsToSeconds(mEndPos));
			Double valueDecimal = 0.1;
			if (valueEnd > 0) {
				Double number = valueEnd - valueDecimal;
				mEndPos = mWaveformView.secondsToPixels(number > 0 ? number : 0);
			} else {
				mEndPos = mWaveformView.secondsToPixels(0);
			}
			mEndPos = Math.max(mEndPos, mStartPos);
			updateDisplay();
			setDurationTimerPreview();
		}
	};
	/**
	 * Moves the start 0.1 s later but not past the end: with start 4.95 and end 5.0, 5.05 is too
	 * far, so the start is set to 5.0.
	 */
	View.OnClickListener onClickStartTimeAhead = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Double valueStart = Double.valueOf(mWaveformView
					.pixelsToSeconds(mStartPos));
			Double valueEnd = Double
					.valueOf(mWaveformView.pixelsToSeconds(mEndPos));
			Double valueDecimal = 0.1;
			Double number = 0.0;
			if (valueStart + valueDecimal <= valueEnd) {
				number = valueStart + valueDecimal;
				mStartPos = mWaveformView.secondsToPixels(number);
			} else {
				mStartPos = mWaveformView.secondsToPixels(valueEnd);
			}
			updateDisplay();
			setDurationTimerPreview();
		}
	};
	/**
	 * Moves the end 0.1 s later, at most 15 s after the start and within the file: with start 10
	 * and end 24.95, 25.05 is over the limit, so the end becomes 25.
	 */
	View.OnClickListener onClickEndTimeAhead = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Double valueStart = Double.valueOf(mWaveformView
					.pixelsToSeconds(mStartPos));
			Double valueEnd = Double
					.valueOf(mWaveformView.pixelsToSeconds(mEndPos));
			Double valueDecimal = 0.1;
			Double number = 0.0;
			if (valueEnd + valueDecimal <= valueStart + 15) {
				number = valueEnd + valueDecimal;
				mEndPos = mWaveformView.secondsToPixels(number);
			} else {

				mEndPos = mWaveformView.secondsToPixels(valueStart + 15);
			}
			mEndPos = trap(mEndPos);
			updateDisplay();
			setDurationTimerPreview();
		}
	};
	TextView mStartText;
	TextView mEndText;
	/**
	 * Only the focused field is parsed, so the text updateDisplay writes into the other field does
	 * not feed back. Text that does not parse, such as "" or "1.", is ignored until it does. The
	 * start is kept at or before the end; the end is kept inside the file and at or after the
	 * start.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		public void afterTextChanged(Editable s) {
			if (mStartText.hasFocus()) {
				try {
					mStartPos = mWaveformView.secondsToPixels(Double
							.parseDouble(mStartText.getText().toString()));
					mStartPos = Math.min(mStartPos, mEndPos);
					updateDisplay();
					setDurationTimerPreview();
				} catch (NumberFormatException e) {
				}
			}
			if (mEndText.hasFocus()) {
				try {
					mEndPos = mWaveformView.secondsToPixels(Double
							.parseDouble(mEndText.getText().toString()));
					mEndPos = Math.max(mStartPos, trap(mEndPos));
					updateDisplay();
					setDurationTimerPreview();
				} catch (NumberFormatException e) {
				}
			}
		}
	};

	/**
	 * Each zoom button is enabled only while the view can zoom further in its direction.
	 */
	void enableZoomButtons() {
		mZoomInButton.setEnabled(mWaveformView.canZoomIn());
		mZoomOutButton.setEnabled(mWaveformView.canZoomOut());
	}
	/**
	 * Reschedules itself every 100 ms, removing the pending run first so only one stays queued. It
	 * updates the bar and label only while the player plays with the seek bar enabled, adding the
	 * stored base when that flag is set. With 12340 ms the label is "12.34"; the comma swap covers
	 * locales that format "12,34".
	 */
	void seekUpdation() { // Just for Seek the preview
		if (mPlayer != null && mPlayer.isPlaying())
			if (objPlay.isEnableSeekBar()) {
				int currentPosition;
				if (objPlay.isSetDurationFirst()) {
					currentPosition = mPlayer.getCurrentPosition()
							+ objPlay.getDurationSeekBarFirst();
					mSeekbar.setProgress(currentPosition);
				} else {
					currentPosition = mPlayer.getCurrentPosition();
					mSeekbar.setProgress(currentPosition);
				}
				String value = String.format("%.2f", currentPosition / 1000.0);
				try {
					value = value.replace(",", ".");
				} catch (NullPointerException ex) {}
				mTimerCurrentPreview.setText(value);
			}
		mxHandler.removeCallbacks(mxRunable);
		mxHandler.postDelayed(mxRunable, 100);
	}
	private Handler mxHandler = new Handler();
	private Runnable mxRunable = new Runnable() {
		@Override
		public void run() {
			seekUpdation();
		}
	};
	/**
	 * A full stop: playback pauses, the cursor is removed with -1, the seek bar and preview state
	 * return to zero, and the range flags clear, so the next play starts fresh.
	 */
	synchronized void handlePause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		mSeekbar.setProgress(0);
		mTimerCurrentPreview.setText("0.00");
		objPlay.setDurationSeekBarFirst(0);
		objPlay.setDurationFirst(false);
		objPlay.setEnableSeekBar(false);
		mWaveformView.setPlayback(-1);
		mIsPlaying = false;
		mPlayInRange = false;
		isPause = false;
		enableDisableButtons();
		updateDisplay();
		startStopAnimationPause(1);
	}
	/**
	 * A pause that keeps the position: isPause makes onPlay() resume, and type 0 schedules the
	 * pause animation.
	 */
	private synchronized void handlePause(boolean isPause1) {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		isPause = true;
		mIsPlaying = false;
		startStopAnimationPause(0);
	}
	// Plays the whole file, or resumes it after a pause
	synchronized void onPlay() {
		if (mIsPlaying) {
			handlePause(true);
		} else if (mPlayer != null) {
			if (isPause) {
				mPlayer.start();
				mIsPlaying = true;
				updateDisplay();
				enableDisableButtons();
				startStopAnimationPause(1);
			} else {
				try {
					mPlayStartOffset = 0;
					mPlayer.reset();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(mFile.getAbsolutePath());
					mPlayer.prepare();
					mSeekbar.setMax(mPlayer.getDuration());
					mPlayer.start();
					mIsPlaying = true;
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							handlePause();
						}
					});
					updateDisplay();
					enableDisableButtons();
				} catch (Exception e) {
					showFinalAlert(e, R.string.play_error);
				}
			}
		}
	}
	/**
	 * The end depends on where playback starts: before the start marker it runs to the start
	 * marker, after the end marker to the end of the file, otherwise to the end marker. With
	 * markers at pixels 200 and 500, starting at 100 plays 100 to 200.
	 */
	synchronized void onPlay(int startPosition) {
		if (mIsPlaying) {
			handlePause();
		} else if (mPlayer != null) {
			try {
				mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
				if (startPosition < mStartPos) {
					mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
				} else if (startPosition > mEndPos) {
					mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
				} else {
					mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
				}
				mPlayStartOffset = 0;
				// Frames are found from seconds, and CheapSoundFile turns them into byte offsets;
				// a negative offset means no slice is possible.
				int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
				int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
				int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
				int endByte = mSoundFile.getSeekableFrameOffset(endFrame);
				// With accurate seeking the player gets only the bytes of the range, and
				// mPlayStartOffset records where the slice starts in the file. If the slice cannot
				// be set up, the whole file is loaded with offset 0. Without accurate seeking the
				// player keeps its current source.
				if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
					try {
						mPlayer.reset();
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						FileInputStream subsetInputStream = new FileInputStream(mFile.getAbsolutePath());
						mPlayer.setDataSource(subsetInputStream.getFD(), startByte,
								endByte - startByte);
						subsetInputStream.close();
						mPlayer.prepare();
						mPlayStartOffset = mPlayStartMsec;
						if (isPlayPreview) {
							objPlay.setEnableSeekBar(true);
						}
						mSeekbar.setMax(mPlayer.getDuration());
						seekUpdation();
					} catch (Exception e) {
						System.out.println("Exception trying to play file subset");
						mPlayer.reset();
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mPlayer.setDataSource(mFile.getAbsolutePath());
						mPlayer.prepare();
						mPlayStartOffset = 0;
						mSeekbar.setMax(mPlayer.getDuration());
						seekUpdation();
					}
				}
				mIsPlaying = true;
				// Only a player holding the whole file needs a seek to the range start; a slice
				// already begins there.
				if (mPlayStartOffset == 0) {
					mPlayer.seekTo(mPlayStartMsec);
				}
				mPlayer.start();
				// Kept in mPlayCompletion so updateDisplay can end playback at mPlayEndMsec even
				// when the player would go on.
				mPlayer.setOnCompletionListener(mPlayCompletion = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						handlePause();
					}
				});
				updateDisplay();
				enableDisableButtons();
			} catch (Exception e) {
				showFinalAlert(e, R.string.play_error);
			}
		}
	}
	// Plays the part from startPosition to endPosition; the first part is
	// followed by the rest after the end marker
	synchronized void onPlayFirst(final boolean playFirstPart, int duration,
			int startPosition, int endPosition) {
		if (mIsPlaying) {
			handlePause();
		} else if (mPlayer != null) {
			try {
				if (playFirstPart && startPosition == mStartPos) {
					mIsPlaying = false;
					onPlayFirst(false, duration, mEndPos, mMaxPos);
				} else {
					mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
					mPlayEndMsec = mWaveformView.pixelsToMillisecs(endPosition);
					mPlayStartOffset = 0;
					int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
					int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
					int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
					int endByte = mSoundFile.getSeekableFrameOffset(endFrame);
					if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
						try {
							mPlayer.release();
							mPlayer = null;
							mPlayer = new MediaPlayer();
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							FileInputStream subsetInputStream = new FileInputStream(mFile.getAbsolutePath());
							mPlayer.setDataSource(subsetInputStream.getFD(),
									startByte, endByte - startByte);
							subsetInputStream.close();
							mPlayer.prepare();
							if (isPlayPreview) {
								objPlay.setEnableSeekBar(true);
							}
							mPlayStartOffset = mPlayStartMsec;
							if (duration > 0) {
								mSeekbar.setMax(duration);
							}
							seekUpdation();
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("Exception trying to play file subset");
							mPlayer.reset();
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mPlayer.setDataSource(mFile.getAbsolutePath());
							mPlayer.prepare();
							mPlayStartOffset = 0;
						}
					}
					mIsPlaying = true;
					if (mPlayStartOffset == 0) {
						mPlayer.seekTo(mPlayStartMsec);
					}
					mPlayer.start();
					mPlayer.setOnCompletionListener(mPlayCompletion = new RingtoneEditActivity$24(this, playFirstPart));
					updateDisplay();
					enableDisableButtons();
				}
			} catch (Exception e) {
				showFinalAlert(e, R.string.play_error);
			}
		}
	}
	// Plays the part from startPosition to endPosition; the first part is
	// followed by the part from the start marker to the end of the file
	synchronized void onPlayDuplicate(final boolean playFirstPart, int duration,
			int startPosition, int endPosition) {
		if (mIsPlaying) {
			handlePause();
		} else if (mPlayer != null) {
			try {
				if (playFirstPart && mEndPos == mStartPos) {
					mIsPlaying = false;
					onPlayDuplicate(false, duration, 0, mMaxPos);
				} else {
					mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
					mPlayEndMsec = mWaveformView.pixelsToMillisecs(endPosition);
					mPlayStartOffset = 0;
					int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
					int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
					int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
					int endByte = mSoundFile.getSeekableFrameOffset(endFrame);
					if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
						try {
							mPlayer.release();
							mPlayer = null;
							mPlayer = new MediaPlayer();
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mPlayer.setLooping(false);
							FileInputStream subsetInputStream = new FileInputStream(mFile.getAbsolutePath());
							mPlayer.setDataSource(subsetInputStream.getFD(),
									startByte, endByte - startByte);
							subsetInputStream.close();
							mPlayer.prepare();
							if (isPlayPreview) {
								objPlay.setEnableSeekBar(true);
							}
							mPlayStartOffset = mPlayStartMsec;
							if (duration > 0) {
								mSeekbar.setMax(duration);
							}
							seekUpdation();
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("Exception trying to play file subset");
							mPlayer.reset();
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mPlayer.setDataSource(mFile.getAbsolutePath());
							mPlayer.prepare();
							mPlayStartOffset = 0;
						}
					}
					mIsPlaying = true;
					if (mPlayStartOffset == 0) {
						mPlayer.seekTo(mPlayStartMsec);
					}
					mPlayer.start();
					mPlayer.setOnCompletionListener(mPlayCompletion = new RingtoneEditActivity$25(this, playFirstPart));
					updateDisplay();
					enableDisableButtons();
				}
			} catch (Exception e) {
				showFinalAlert(e, R.string.play_error);
			}
		}
	}
	/**
	 * The default name is the file name without its last extension, so "a.b.mp3" becomes "a.b".
	 * The dialog replies with a Message that RingtoneEditActivity$28 handles.
	 */
	void onSave() {
		if (mIsPlaying) {
			handlePause();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the keyboard for typing the file name.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		FileSaveDialog dlog = new FileSaveDialog(RingtoneEditActivity.this,
				getResources(), mFile.getName().substring(0, mFile.getName().lastIndexOf(".")),
				Message.obtain(new RingtoneEditActivity$28(this)));
		dlog.show();
	}

	/**
	 * The reply message carries the chosen title as its object.
	 */
	class SaveTitleHandler extends Handler {
		@Override
		public void handleMessage(Message response) {
			CharSequence title = (CharSequence) response.obj;
			saveRingtone(title);
		}
	}
	/**
	 * Creates the folder from the recorder preferences. The title goes through
	 * UtilsFun.cutSpaceCharFirst, and when UtilsFun.stringToArrayChar returns true there is no
	 * name. It tries "name", then "name_1" up to "name_99", and takes the first that cannot be
	 * opened for reading. If all 100 exist it returns null.
	 */
	private String makeRingtoneFilename(CharSequence title, String extension) {
		String dirSDcard = SoundRecorderPreferenceActivity
				.getChangSavePath(RingtoneEditActivity.this);
		new File(dirSDcard).mkdirs();
		String outPath = null;
		String nameNew = UtilsFun.cutSpaceCharFirst(title.toString());
		if (UtilsFun.stringToArrayChar(nameNew)) {
			return outPath;
		} else {
			for (int i = 0; i < 100; i++) {
				if (i > 0) {
					outPath = dirSDcard + "/" + nameNew + "_" + i + extension;
				} else {
					outPath = dirSDcard + "/" + nameNew + extension;
				}
				try {
					new RandomAccessFile(new File(outPath), "r").close();
				} catch (Exception e) {
					// Good, the file didn't exist
					return outPath;
				}
			}
		}
		return null;
	}

	/**
	 * Picks a free path, keeps the start at or before the end, and turns the selection into one or
	 * two frame ranges and a length in whole seconds. Trim 2.0 to 7.6 s gives (int)(5.6 + 0.5) =
	 * 6. Middle with markers at 10 and 20 s in a 60 s file keeps 0 to 10 s and 20 to 60 s, giving
	 * 50. Duplicate writes 0 to 20 s then 10 to 60 s, giving 70.
	 */
	void saveRingtone(final CharSequence title) {
		String outPath = makeRingtoneFilename(title, mExtension);
		if (outPath == null) {
			showFinalAlert(new Exception(), R.string.no_unique_filename);
			return;
		}
		mDstFilename = outPath;
		double startTime = mWaveformView.pixelsToSeconds(mStartPos);
		double endTime = mWaveformView.pixelsToSeconds(mEndPos);
		if (startTime > endTime) {
			startTime = endTime;
		}
		int startFrame;
		int endFrame;
		int startFrame2;
		int endFrame2;
		int duration;
		double maxTime;
		switch (kindEditor) {
		case KIND_TRIM:
			startFrame = mWaveformView.secondsToFrames(startTime);
			endFrame = mWaveformView.secondsToFrames(endTime);
			duration = (int) (endTime - startTime + 0.5);
			startFrame2 = 0;
			endFrame2 = 0;
			break;
		case KIND_MIDDLE:
			// Keeps the parts before the start marker and after the end marker
			maxTime = mWaveformView.pixelsToSeconds(mMaxPos);
			startFrame = mWaveformView.secondsToFrames(0.0);
			endFrame = mWaveformView.secondsToFrames(startTime);
			startFrame2 = mWaveformView.secondsToFrames(endTime);
			endFrame2 = mWaveformView.secondsToFrames(maxTime);
			duration = (int) (maxTime - (endTime - startTime));
			break;
		case KIND_DUPLICATE:
			// Writes the file up to the end marker, then again from the start marker
			maxTime = mWaveformView.pixelsToSeconds(mMaxPos);
			startFrame = mWaveformView.secondsToFrames(0.0);
			endFrame = mWaveformView.secondsToFrames(endTime);
			startFrame2 = mWaveformView.secondsToFrames(startTime);
			endFrame2 = mWaveformView.secondsToFrames(maxTime);
			duration = (int) (endTime - startTime + maxTime);
			break;
		default:
			startFrame2 = 0;
			endFrame2 = 0;
			endFrame = 0;
			startFrame = 0;
			duration = 0;
			break;
		}
		mProgressDialog = new ProgressDialog(RingtoneEditActivity.this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle(R.string.progress_dialog_saving);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new saveFile(kindEditor, outPath, startFrame, endFrame, startFrame2,
				endFrame2, title, duration).start();
	}

	/**
	 * Writes on a worker thread; the extension comes from the output path. Trim writes one frame
	 * range, middle and duplicate write two, each given as start frame and frame count. On failure
	 * the partial file is deleted before the alert.
	 */
	class saveFile extends Thread {
		private final int kind;
		private final String outPath;
		private final int startFrame;
		private final int endFrame;
		private final int startFrame2;
		private final int endFrame2;
		private final CharSequence title;
		private final int duration;

		saveFile(int kind, String outPath, int startFrame, int endFrame,
				int startFrame2, int endFrame2, CharSequence title, int duration) {
			this.kind = kind;
			this.outPath = outPath;
			this.startFrame = startFrame;
			this.endFrame = endFrame;
			this.startFrame2 = startFrame2;
			this.endFrame2 = endFrame2;
			this.title = title;
			this.duration = duration;
		}

		@Override
		public void run() {
			final File outFile = new File(outPath);
			String extension = outPath.substring(outPath.lastIndexOf("."));
			try {
				switch (kind) {
				case KIND_TRIM:
					mSoundFile.WriteFile(outFile, startFrame,
							endFrame - startFrame, duration, extension);
					break;
				case KIND_MIDDLE:
				case KIND_DUPLICATE:
					mSoundFile.WriteFileDouble(outFile, startFrame,
							endFrame - startFrame, startFrame2,
							endFrame2 - startFrame2, duration, extension);
					break;
				}
			} catch (Exception e) {
				mProgressDialog.dismiss();
				if (outFile.exists()) {
					outFile.delete();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						showFinalAlert(e, R.string.write_error);
					}
				});
				return;
			}
			mProgressDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					afterSavingRingtone(title, outPath, outFile, duration);
				}
			});
		}
	}
	/**
	 * An output of 512 bytes or less is deleted and reported, and the editor stays open. Otherwise
	 * the file is announced and inserted into MediaStore: the MIME type follows the source
	 * extension, with ".wav" as audio/x-wav and everything else audio/mpeg, and the duration is in
	 * milliseconds. The second setResult, which carries the path under "result", replaces the
	 * first.
	 */
	void afterSavingRingtone(CharSequence title, String outPath, File outFile,
			int duration) {
		if (outFile.length() <= 512) {
			outFile.delete();
			new AlertDialog.Builder(RingtoneEditActivity.this)
					.setTitle(R.string.alert_title_failure)
					.setMessage(R.string.too_small_error)
					.setPositiveButton(R.string.alert_ok_button, null)
					.setCancelable(false).show();
			return;
		}
		UtilsFun.sendBroadcastFile(context, outFile.getPath());
		long fileSize = outFile.length();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, outPath);
		values.put(MediaStore.MediaColumns.TITLE, title.toString());
		values.put(MediaStore.MediaColumns.SIZE, fileSize);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mExtension.equalsIgnoreCase(".wav") ? "audio/x-wav" : "audio/mpeg");
		values.put(MediaStore.Audio.Media.ARTIST, "Recorders");
		values.put(MediaStore.Audio.Media.DURATION, duration * 1000);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, (mNewFileKind == 3));
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, (mNewFileKind == 2));
		values.put(MediaStore.Audio.Media.IS_ALARM, (mNewFileKind == 1));
		values.put(MediaStore.Audio.Media.IS_MUSIC, (mNewFileKind == 0));
		Uri newUri = getContentResolver().insert(
				MediaStore.Audio.Media.getContentUriForPath(outPath), values);
		setResult(RESULT_OK, new Intent().setData(newUri));
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);

		// Statistic success
		int statsSuccessCount = settings.getInt(PREF_SUCCESS_COUNT, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_SUCCESS_COUNT, statsSuccessCount + 1);
		editor.commit();

		Intent in = new Intent();
		in.putExtra("result", mDstFilename);
		setResult(RESULT_OK, in);
		Toast.makeText(RingtoneEditActivity.this, R.string.message_save_audio,
				Toast.LENGTH_SHORT).show();
		sendStatsToServerIfAllowedAndFinish();
	}
	void chooseContactForRingtone(final Uri uri) {
	}
	/**
	 * Shows the details in a dialog that cannot be cancelled; its OK button finishes the activity.
	 */
	void handleFatalError(final CharSequence errorInfo, final CharSequence details,
			final Exception e) {
		new AlertDialog.Builder(RingtoneEditActivity.this)
				.setTitle(R.string.alert_title_failure)
				.setMessage(details)
				.setPositiveButton(R.string.alert_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).setCancelable(false).show();
	}
	/**
	 * Keeps the leading dot, for example ".wav".
	 */
	private String getExtensionFromFile(File file) {
		String extension;
		if (file.exists()) {
			extension = file.getName().substring(file.getName().lastIndexOf("."));
		} else {
			extension = ".null";
		}
		return extension;
	}
	/**
	 * Reads the DATA column of the first row the content resolver returns for the URI; an empty
	 * result gives null.
	 */
	private String getFilenameFromUri(Uri uri) {
		String filename = null;
		Cursor c = getContentResolver().query(uri, null, "", null, null);
		int count = c.getCount();
		if (count != 0) {
			c.moveToFirst();
			filename = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
		}
		c.close();
		return filename;
	}
	private static final String RECORD_SOUND_ACTION = MediaStore.Audio.Media.RECORD_SOUND_ACTION;
	void sendStatsToServerIfAllowedAndFinish() {
		finish();
	}
	void showServerPrompt(final boolean isErrors) {
	}
	/**
	 * A stored 0 counts as unset, so a random id is made and saved the first time and the same
	 * value comes back later.
	 */
	long getUniqueId() {
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		long uniqueId = settings.getLong(PREF_UNIQUE_ID, 0);
		if (uniqueId == 0) {
			uniqueId = new Random().nextLong();
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(PREF_UNIQUE_ID, uniqueId);
			editor.commit();
		}
		return uniqueId;
	}
	// Highlights the button of the selected editing kind
	void setViewKind() {
		mTrim.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		mMiddle.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		mDuplicate.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		switch (kindEditor) {
		case KIND_TRIM:
			mTrim.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_kind_editor_selected));
			break;
		case KIND_MIDDLE:
			mMiddle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_kind_editor_selected));
			break;
		case KIND_DUPLICATE:
			mDuplicate.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_kind_editor_selected));
			break;
		default:
			mTrim.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_kind_editor_selected));
			break;
		}
	}
}
