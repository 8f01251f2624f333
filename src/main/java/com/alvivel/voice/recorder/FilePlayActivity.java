/*
 * Plays one audio file at a time through the shared player ControlSpeedMedia.control, and drives a
 * seek bar, elapsed and total time labels, a play/pause button and previous/next buttons over the
 * shared list ListFileArrayAdapter.listFile. onCreate picks one of two modes from the intent: a
 * list entry, with two pager pages and list navigation, or a single path, with one page and
 * navigation and auto modes turned off. The static handler mHandlerControl lets other components
 * ask this screen to play a path, report recording state or signal that playback finished. State
 * is shared through the static absolutePath, the index currentPosition, the flags isCompletePlay,
 * isOnClickStop and isPlayError, and UtilsFun.isCutFile, which decides whether completion moves on
 * to another file. Switching files follows a fixed order: stopFileControl, then set the path and
 * title, then updateButtonFirstLast, then checkFileExit, and finally playFileControl, which starts
 * the 100 ms progress loop.
 */
package com.alvivel.voice.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;
import com.alvivel.voice.recorder.maker.RingtoneEditActivity;
import com.alvivel.voice.recorder.utils.FileInfo;
import com.alvivel.voice.recorder.utils.ListFileInfo;
import com.alvivel.voice.recorder.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.Locale;

import com.google.android.gms.ads.AdRequest;
import unnamed.nm;

/**
 * The activity is also the click listener for the bottom tabs, the recorder image and the record
 * progress bar; each click on these stops playback before anything else runs.
 */
@SuppressLint("HandlerLeak")
public class FilePlayActivity extends FragmentActivity implements OnClickListener {
    /**
     * Bundle key under which sendPathMessage stores the path; the MSG_FILE_PLAY case of
     * HandlerControl reads it back.
     */
    private static final String KEY_PATH_PLAY = "key_path_play";
    /**
     * Path of the file currently loaded. It is written by onCreate, the handler, previous/next,
     * auto-next, repeat-all and the editor result, and read by checkFileExit, the detail dialog,
     * share, rename and the editor. Being static, it keeps its value across instances of the
     * activity.
     */
    public static String absolutePath;
    /**
     * Last path segment of the loaded file; shown in the title and in the detail dialog.
     */
    String fileNameDetail;
    EditText edtFileName;
    TextView tvTitle;
    private ImageView imageBack;
    private ImageView imageDelete, imageRename, imageUpload, imageDetail, imageEditor;
    /**
     * Set to true in onDestroy; HandlerControl checks it before acting on any message.
     */
    boolean mIsDestroyed;
    ImageView fpIvDotFirst, fpIvDotSecond;
    ImageView btnPlayPause, btnFirst, btnLast;
    RelativeLayout mLnPlayPause;
    TextView elapseTime;
    private TextView durationTime;
    SeekBar progressSeekbar;
    Dialog dialogRename;
    NativeExpressAdView adView;
    /**
     * Self reference assigned in onCreate, used by the listeners for toasts and preference calls.
     */
    FilePlayActivity context;
    private ImageView fpIvSpeedControl;
    ImageView btn_repeat, btn_auto_next;
    private ImageView btn_stop;
    private RelativeLayout mLnChangeTime;
    private PagerFragmentAdapter mAdapter;
    private ViewPagerFilePlay mPager;
    private LinearLayout mLnBottom;
    private nm mInterstitialAd;
    private String pathInter;
    private LinearLayout tabFilelist;
    private LinearLayout tabSetting;
    private ImageView mImageViewRecorder;
    private ProgressBar tabRecord;
    private LinearLayout mLnADS;
    /**
     * Format with three arguments (hours, minutes, seconds) used for positions of an hour or more.
     * It stays empty until onCreate loads it from resources.
     */
    private String mTimerFormat = "";
    /**
     * True after a pause, a stop or a pager page change, and cleared by playFileControl,
     * resumeFileControl and a forward jump. While it is true, a forward jump re-highlights the
     * list row and rebuilds the pages.
     */
    boolean isOnClickStop = false;
    /**
     * True after a completion or a stop. The play/pause button then calls playFileControl to start
     * the file again instead of resuming the player.
     */
    boolean isCompletePlay = false;
    /**
     * Index of the pager page last selected; refreshDataViewpager and stopAnimation restore it
     * after replacing the adapter.
     */
    int numberViewpager = 0;
    /**
     * Set when startMediaControl throws; while it is set, both stop methods leave the player
     * alone.
     */
    private boolean isPlayError = false;
    /**
     * Main-thread handler that runs the progress loop in mRunable.
     */
    Handler mHandler = new Handler();
    /**
     * Each run calls seekUpdationControl, which posts this runnable again, so the two form the 100
     * ms progress loop.
     */
    Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            seekUpdationControl();
        }
    };

    /**
     * Seeks only when the user releases the thumb, so a drag issues a single seek. Progress is in
     * milliseconds because playFileControl sets the maximum to the duration.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateSeekChangeControl(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Static entry point for other components. When no activity has registered mHandlerControl,
     * the request is dropped silently. With the what code MSG_FILE_PLAY, the path stored under
     * KEY_PATH_PLAY is played.
     */
    public static void sendPathMessage(int what, String path) {
        if (mHandlerControl != null) {
            Message msg = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PATH_PLAY, path);
            msg.setData(bundle);
            mHandlerControl.sendMessage(msg);
        }
    }

    /**
     * Assigned a new HandlerControl in each onCreate and never cleared, so after destruction it
     * still points at the old instance's handler, which then ignores messages.
     */
    public static Handler mHandlerControl;

    /**
     * Carries the recorder state in arg1; HandlerControl reads it under MSG_RECORDING_AUDIO.
     */
    public static void sendMessageRecording(int what, int mRecordState) {
        if (mHandlerControl != null) {
            Message msg = Message.obtain(null, what);
            msg.arg1 = mRecordState;
            mHandlerControl.sendMessage(msg);
        }
    }

    /**
     * Holds the activity through a weak reference, so the static mHandlerControl does not keep a
     * finished activity alive.
     */
    @SuppressWarnings("unused")
    private static class HandlerControl extends Handler {
        private final WeakReference<FilePlayActivity> mActivity;

        public HandlerControl(FilePlayActivity activity) {
            this.mActivity = new WeakReference<FilePlayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been destroyed or collected are dropped.
            FilePlayActivity context = this.mActivity.get();
            if (context != null && !context.mIsDestroyed) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // On RECORD_START, playback stops, the record animation starts and the
                    // recorder image is hidden; RECORD_FINISH reverses the animation and the
                    // image. tabRecord is looked up again if it is null.
                    case RecorderService.MSG_RECORDING_AUDIO:
                        int mRecordState = msg.arg1;
                        switch (mRecordState) {
                            case RecorderService.RECORD_START:
                                context.stopFileControl();
                                if (context.tabRecord == null) {
                                    context.tabRecord = (ProgressBar) context.findViewById(R.id.tab_record);
                                }
                                UtilsFun.setAnimationRecording(context, context.tabRecord);
                                context.mImageViewRecorder.setVisibility(View.INVISIBLE);
                                break;
                            case RecorderService.RECORD_FINISH:
                                if (context.tabRecord == null) {
                                    context.tabRecord = (ProgressBar) context.findViewById(R.id.tab_record);
                                }
                                UtilsFun.stopAnimation(context, context.tabRecord);
                                context.mImageViewRecorder.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;

                    // position picked on the list page; its path follows in MSG_FILE_PLAY
                    case 29:
                        context.currentPosition = msg.arg1;
                        break;

                    // Stops the current file first, then switches path, title and navigation
                    // buttons. updateButtonFirstLast uses whatever currentPosition the preceding
                    // position message stored. The file plays only if it still exists.
                    case ControlSpeedMedia.MSG_FILE_PLAY:
                        if (bundle != null) {
                            String path = bundle.getString(KEY_PATH_PLAY);
                            context.stopFileControl();
                            absolutePath = path;
                            context.fileNameDetail = new File(path).getName();
                            context.tvTitle.setText(context.fileNameDetail);
                            context.updateButtonFirstLast();
                            context.startStopAnimationPause(1);
                            boolean checkFileExit = context.checkFileExit();
                            if (!checkFileExit) return;
                            context.playFileControl(path);

                        }
                        break;

                    case ControlSpeedMedia.MSG_FILE_COMPLETE:
                        // Passes false, so playAfterComplete may replay the file or move to
                        // another one according to the auto-next and repeat preferences.
                        context.onCompleteControl(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Index into ListFileArrayAdapter.listFile of the loaded file. Previous/next, auto-next,
     * repeat-all and the row highlight passed to setPosSelect all depend on it.
     */
    int currentPosition;

    /**
     * Setting the adapter again rebuilds the pages so they show the current highlight;
     * setCurrentItem then puts back the page the user was on.
     */
    final void refreshDataViewpager() {
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(numberViewpager);
    }

    /**
     * Clears the list highlight with -1 before rebuilding the pages, so no row appears as playing.
     */
    final void stopAnimation() {
        ListFileArrayAdapter.setPosSelect(-1);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(numberViewpager);
    }

    /**
     * Setup runs in this order: content view, handler registration, views, the jump-length panel,
     * ad visibility and the timer format. Then the intent decides the mode: a ListFileInfo extra
     * gives list mode with two pages, and "extra_string_file_path" gives single-file mode with one
     * page. If neither is present, nothing is loaded or played.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_play_layout);
        context = this;
        mIsDestroyed = false;
        // Stays true unless onBackPressed clears it; onDestroy uses it to choose which stop method
        // runs.
        isHomeButton = true;
        // Registered before playback starts, so messages from the player reach this instance.
        mHandlerControl = new HandlerControl(this);
        initView();
        creatViewChangeTime();
        checkLoadADS();
        mTimerFormat = getString(R.string.Timer_Format);
        // The extra serves only as a mode flag; the file itself comes from the shared list at the
        // passed index.
        ListFileInfo fileInfo = (ListFileInfo) getIntent().getExtras().getSerializable(ListFileActivity.EXTRACT_FILE_INFO);
        if (fileInfo != null) {
            setAdapterPager(2);
            try {
                currentPosition = getIntent().getExtras().getInt(ListFileActivity.EXTRACT_FILE_INFO_POST, 0);
                // An index outside the shared list throws here; the catch below prints the
                // exception and nothing plays.
                FileInfo mFileInfo = ListFileArrayAdapter.listFile.get(currentPosition);
                fileNameDetail = mFileInfo.getFile().getName();
                tvTitle.setText(fileNameDetail);
                absolutePath = mFileInfo.getFile().getAbsolutePath();
                // False lets playAfterComplete apply auto-next and repeat when the file ends.
                UtilsFun.isCutFile = false;
                updateButtonFirstLast();
                boolean checkFileExit = checkFileExit();
                if (checkFileExit)
                    playFileControl(absolutePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (getIntent().hasExtra("extra_string_file_path")) {
            // Single-file mode: one page, no dots, and list navigation and auto modes disabled.
            setAdapterPager(1);
            try {
                fpIvDotFirst.setVisibility(View.INVISIBLE);
                fpIvDotSecond.setVisibility(View.INVISIBLE);
                Bundle bundle = getIntent().getExtras();
                String path = bundle.getString("extra_string_file_path");
                // The title shows the full path here, while list mode shows only the file name.
                tvTitle.setText(path);
                absolutePath = path;
                // Keeps the text after the last slash, e.g. "/sdcard/rec/a.mp3" becomes "a.mp3";
                // with no slash, lastIndexOf gives -1 and the whole string is kept.
                fileNameDetail = absolutePath.substring(absolutePath.lastIndexOf("/") + 1, absolutePath.length());
                // Turns off the stored preferences themselves, so auto-next and repeat stay off
                // after leaving this screen.
                SoundRecorderPreferenceActivity.setAutoNext(context, false);
                SoundRecorderPreferenceActivity.setAutoRepeat(context, false);
                btn_repeat.setImageResource(R.drawable.repeat_off);
                btn_auto_next.setImageResource(R.drawable.pl_auto_next_off);
                btn_repeat.setEnabled(false);
                btn_auto_next.setEnabled(false);
                btn_auto_next.setAlpha(0.5f);
                btn_repeat.setAlpha(0.5f);
                // True makes playAfterComplete do nothing, so playback stops at the end of the
                // file.
                UtilsFun.isCutFile = true;
                btnLast.setEnabled(false);
                btnFirst.setEnabled(false);
                btnLast.setAlpha(0.5f);
                btnFirst.setAlpha(0.5f);
                boolean checkFileExit = checkFileExit();
                if (checkFileExit)
                    playFileControl(absolutePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // External storage root. A path containing it enables the editor on page 1 and chooses the
        // storage note in the detail dialog.
        pathInter = Environment.getExternalStorageDirectory().toString();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.a(adRequest);
    }

    /**
     * Creates a hidden native ad view and asks Utils.adjustNativeAdview whether to show it; if
     * not, the view is never added. The listener makes the view visible once an ad has loaded.
     */
    private void callAds() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ads);
        adView = new NativeExpressAdView(context);
        adView.setVisibility(View.GONE);
        boolean isShowADS = Utils.adjustNativeAdview(this, adView);
        if (!isShowADS) return;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.a(adRequest);
    }

    /**
     * Hides the ad area on short screens. Height in dp is pixels divided by density: 1280 px at
     * density 2.0 gives 640 dp, which keeps the area, while 720 px at 2.0 gives 360 dp, which
     * hides it.
     */
    private void checkLoadADS() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int heightInDip = (int) (displaymetrics.heightPixels / displaymetrics.density);
        if (heightInDip < 480)
            mLnADS.setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter with the given page count (2 in list mode, 1 in single-file mode) and
     * attaches a page listener to the pager.
     */
    private void setAdapterPager(int number) {
        mAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
        mAdapter.setCount(number);
        mPager = (ViewPagerFilePlay) findViewById(R.id.viewpager);

        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A page change counts as a stop for isOnClickStop, and the selected index is kept
                // for later restores.
                isOnClickStop = true;
                numberViewpager = position;
                // Dots and file actions are only managed with two pages. Page 0 hides the rename,
                // delete, share, editor and detail buttons; page 1 shows them. The editor is
                // enabled only for paths under external storage, and never when
                // UtilsFun.isLowerVersion is set.
                if (mAdapter.getCount() == 2) {
                    fpIvDotFirst.setImageResource(R.drawable.p_dot);
                    fpIvDotSecond.setImageResource(R.drawable.p_dot);
                    switch (mPager.getCurrentItem()) {
                        case 0:
                            fpIvDotFirst.setImageResource(R.drawable.p_dot_current);
                            imageRename.setVisibility(View.GONE);
                            imageDelete.setVisibility(View.GONE);
                            imageUpload.setVisibility(View.GONE);
                            imageEditor.setVisibility(View.GONE);
                            imageDetail.setVisibility(View.GONE);
                            break;

                        case 1:
                            fpIvDotSecond.setImageResource(R.drawable.p_dot_current);
                            imageRename.setVisibility(View.VISIBLE);
                            imageDelete.setVisibility(View.VISIBLE);
                            imageUpload.setVisibility(View.VISIBLE);
                            imageDetail.setVisibility(View.VISIBLE);
                            imageEditor.setVisibility(View.VISIBLE);
                            if (absolutePath.contains(pathInter)) {
                                imageEditor.setEnabled(true);
                                imageEditor.setAlpha(1f);
                            } else {
                                imageEditor.setEnabled(false);
                                imageEditor.setAlpha(0.5f);
                            }
                            if (UtilsFun.isLowerVersion) {
                                imageEditor.setEnabled(false);
                                imageEditor.setAlpha(0.5f);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Binds the views and their listeners. The auto-next and repeat icons are switched to "on"
     * when the saved preferences are set. Button positions are computed by setPositionView before
     * the listeners are attached.
     */
    private void initView() {
        fpIvDotFirst = (ImageView) findViewById(R.id.fp_iv_dot_first);
        fpIvDotSecond = (ImageView) findViewById(R.id.fp_iv_dot_second);
        btn_auto_next = (ImageView) findViewById(R.id.btn_auto_next);
        btn_auto_next.setOnClickListener(onClickAutoNext);
        btn_repeat = (ImageView) findViewById(R.id.btn_repeat);
        btn_stop = (ImageView) findViewById(R.id.btn_stop);
        fpIvSpeedControl = (ImageView) findViewById(R.id.fp_iv_speed_change);
        mLnBottom = (LinearLayout) findViewById(R.id.ln_bottom);
        mLnChangeTime = (RelativeLayout) findViewById(R.id.change_time_forward);
        // Needs fpIvSpeedControl bound first, which is why it comes after that lookup.
        setImageSpeedControl();
        if (SoundRecorderPreferenceActivity.getAutoNext(context)) {
            btn_auto_next.setImageResource(R.drawable.pl_auto_next_on);
        }
        if (SoundRecorderPreferenceActivity.getAutoRepeat(context)) {
            btn_repeat.setImageResource(R.drawable.repeat_on);
        }
        btnPlayPause = (ImageView) findViewById(R.id.audio_trimmer_play_pause);
        mLnPlayPause = (RelativeLayout) findViewById(R.id.ln_play_pause);
        btnLast = (ImageView) findViewById(R.id.btnLast);
        btnFirst = (ImageView) findViewById(R.id.btnFirst);
        progressSeekbar = (SeekBar) findViewById(R.id.progress_Bar);
        elapseTime = (TextView) findViewById(R.id.tvCurrentTime);
        durationTime = (TextView) findViewById(R.id.tvTotalDuration);
        tvTitle = (TextView) findViewById(R.id.tvTitlePlayg);
        imageBack = (ImageView) findViewById(R.id.imageViewBack);
        imageEditor = (ImageView) findViewById(R.id.btn_audio_trimmer);
        imageDetail = (ImageView) findViewById(R.id.btn_detail);
        imageUpload = (ImageView) findViewById(R.id.btn_share);
        imageDelete = (ImageView) findViewById(R.id.btn_delete);
        imageRename = (ImageView) findViewById(R.id.btn_rename);

        tabFilelist = (LinearLayout) findViewById(R.id.tab_filelist);
        tabSetting = (LinearLayout) findViewById(R.id.tab_setting);
        tabRecord = (ProgressBar) findViewById(R.id.tab_record);
        mImageViewRecorder = (ImageView) findViewById(R.id.imageview_recorder);
        mLnADS = (LinearLayout) findViewById(R.id.ln_ads);
        setPositionView();
        mImageViewRecorder.setOnClickListener(this);
        tabFilelist.setOnClickListener(this);
        tabSetting.setOnClickListener(this);
        tabRecord.setOnClickListener(this);

        btnFirst.setOnClickListener(onClickFirst);
        btnLast.setOnClickListener(onClickLast);
        btnPlayPause.setOnClickListener(onClickPlayPause);
        mLnPlayPause.setOnClickListener(onClickPlayPause);
        progressSeekbar.setOnSeekBarChangeListener(onSeekBarListener);

        imageBack.setOnClickListener(onClickBack);
        imageUpload.setOnClickListener(onClickUpload);
        imageDelete.setOnClickListener(new FilePlayActivity$10(this));
        imageEditor.setOnClickListener(onClickEditor);
        imageDetail.setOnClickListener(onClickDetail);
        imageRename.setOnClickListener(onClickRename);
        btn_repeat.setOnClickListener(onClickRepeat);
        btn_stop.setOnClickListener(onClickStop);
        fpIvSpeedControl.setOnClickListener(new FilePlayActivity$7(this));
        ImageView btnBackward = (ImageView) findViewById(R.id.btn_backward);
        ImageView btnForward = (ImageView) findViewById(R.id.btn_forward);
        btnBackward.setOnClickListener(onClickBackward);
        btnBackward.setOnLongClickListener(onLongClickBackward);
        btnForward.setOnClickListener(onClickForward);
        btnForward.setOnLongClickListener(onLongClickForward);

    }

    /**
     * Places buttons over a background bitmap centred horizontally, using margins derived from the
     * bitmap size. distance is the bitmap's left offset on screen; abs keeps it non-negative when
     * the bitmap is wider than the display. Example: display 1080 px wide, bitmap 900×600 and
     * pause bitmap 120 px wide give distance 90. Play/pause then sits at left 90 + 450 - 60 = 480
     * and top 600 / 8 = 75.
     */
    private void setPositionView() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width_display = displaymetrics.widthPixels;
        BitmapDrawable bitmap_tbg = (BitmapDrawable) getResources().getDrawable(R.drawable.p_button_play_and_left_icon);
        BitmapDrawable bitmap_pause = (BitmapDrawable) getResources().getDrawable(R.drawable.pause_player);

        int height = bitmap_tbg.getBitmap().getHeight();
        int width = bitmap_tbg.getBitmap().getWidth();
        int width_pause = bitmap_pause.getBitmap().getWidth();
        width_pause /= 2;

        int distance = Math.abs((width_display - width) / 2);
        int topPlayPause = height / 8;
        int leftPlayPause = distance + width / 2 - width_pause;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(leftPlayPause, topPlayPause, 0, 0);
        mLnPlayPause.setLayoutParams(params);


        // With the 900×600 example: top = 189; next sits at left 588 + 90 = 678, and previous
        // below at left 183 + 90 = 273.
        int topSkip = (int) (height / 3.16);
        int leftSkip = (int) (width / 1.53) + distance;
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(leftSkip, topSkip, 0, 0);
        btnLast.setLayoutParams(params);


        leftSkip = (int) (width / 4.9) + distance;
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(leftSkip, topSkip, 0, 0);
        btnFirst.setLayoutParams(params);


        // Bottom row top is 422 for a 600 px bitmap. Lefts are 90 plus 50, 281, 529 and 750,
        // giving 140 (speed), 371 (auto-next), 619 (stop) and 840 (repeat).
        int topBackward = (int) (height / 1.42);
        int distanceIcon = width / 18;
        int leftBackward = distance + distanceIcon;
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(leftBackward, topBackward, 0, 0);
        fpIvSpeedControl.setLayoutParams(params);


        distanceIcon = (int) (width / 3.2);
        leftBackward = distance + distanceIcon;
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(leftBackward, topBackward, 0, 0);
        btn_auto_next.setLayoutParams(params);

        distanceIcon = (int) (width / 1.7);
        leftBackward = distance + distanceIcon;
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(leftBackward, topBackward, 0, 0);
        btn_stop.setLayoutParams(params);

        distanceIcon = (int) (width / 1.2);
        leftBackward = distance + distanceIcon;
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(leftBackward, topBackward, 0, 0);
        btn_repeat.setLayoutParams(params);

    }

    /**
     * Fills a title-less, transparent dialog with name, modified date, path, size, duration and
     * storage note. The duration comes from the player and appears only when the player exists.
     */
    public void showDialogDetail() {
        final Dialog dialogDetail = new Dialog(this);
        dialogDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDetail.setContentView(R.layout.dialog_file_detail_layout);

        File f = new File(absolutePath);

        TextView tvFileName = (TextView) dialogDetail.findViewById(R.id.tv_file_name);
        TextView tvFilePath = (TextView) dialogDetail.findViewById(R.id.tv_file_path);
        TextView tvFileDate = (TextView) dialogDetail.findViewById(R.id.tv_file_date_modify);
        TextView tvFilesizeDetail = (TextView) dialogDetail.findViewById(R.id.tv_file_size);
        TextView tvFileDurationDetail = (TextView) dialogDetail.findViewById(R.id.tv_file_duration);
        TextView tvStoreDetail = (TextView) dialogDetail.findViewById(R.id.tv_location_store);
        tvFileName.setText(getResources().getString(R.string.name_file) + ": " + fileNameDetail);
        // java.sql.Date.toString gives only the date, as yyyy-mm-dd, with no time of day.
        String _time = new Date(f.lastModified()).toString();
        tvFileDate.setText(getResources().getString(R.string.date_modify) + " " + _time);
        tvFilePath.setText(getResources().getString(R.string.title_path_file) + ": " + absolutePath);
        tvFilesizeDetail.setText(getResources().getString(R.string.size_file) + " " + MainActivity.formatFileSize(f.length()));
        if (ControlSpeedMedia.control != null) {
            tvFileDurationDetail.setText(getResources().getString(R.string.duration_file) + " " + formatLongToTimeString(ControlSpeedMedia.control.getDuration()));
        }
        // Paths under the external storage root pass false to noteStorage; all other paths pass
        // true.
        if (absolutePath.contains(pathInter))
            tvStoreDetail.setText(UtilsFun.noteStorage(this, false));
        else
            tvStoreDetail.setText(UtilsFun.noteStorage(this, true));
        dialogDetail.show();
    }

    /**
     * Returns false and shows a toast when the file at absolutePath is missing; every caller then
     * returns without playing.
     */
    final boolean checkFileExit() {
        boolean isLoaded = true;
        File f = new File(absolutePath);
        if (!f.exists()) {
            isLoaded = false;
            Toast.makeText(context, getString(R.string.text_warning_no_exist), Toast.LENGTH_SHORT).show();
        }

        return isLoaded;
    }

    /**
     * First reads the duration from metadata. A result of "00:00" counts as unplayable: the method
     * shows a toast, zeroes the seek bar and calls onCompleteControl(true), which stops any repeat
     * replay but still allows auto-next. On success, it starts at the saved speed, highlights the
     * row, clears the completion and error flags, sets the seek bar maximum and total time, starts
     * the progress loop and rebuilds the pages.
     */
    final void playFileControl(String path) {
        isOnClickStop = false;
        boolean canPlay = checkDurationBeforPlay(path);
        if (canPlay) {
            boolean result = true;
            try {
                // A null player throws here as well, so that case takes the error path below.
                ControlSpeedMedia.control.startMediaControl(path, SoundRecorderPreferenceActivity.getSpeedPlay(context));
                ListFileArrayAdapter.setPosSelect(currentPosition);
                result = true;
                isCompletePlay = false;
                isPlayError = false;
            } catch (Exception e) {
                result = false;
                Log.d("play", "Alex: can not play file control");
                Toast.makeText(context, getString(R.string.text_warning_no_exist), Toast.LENGTH_SHORT).show();
                // After a failed start, the upload, editor, detail and delete buttons stay
                // disabled, and isPlayError keeps both stop methods away from the player.
                imageUpload.setEnabled(false);
                imageEditor.setEnabled(false);
                imageDetail.setEnabled(false);
                imageDelete.setEnabled(false);
                isPlayError = true;
            }

            if (result) {
                showViewBottom(true);
                btnPlayPause.setImageResource(R.drawable.pause_player);
                progressSeekbar.setMax(ControlSpeedMedia.control.getDuration());
                durationTime.setText(formatLongToTimeString(ControlSpeedMedia.control.getDuration()));
                seekUpdationControl();
                refreshDataViewpager();
            }
        } else {
            Toast.makeText(context, getString(R.string.text_warning_no_exist), Toast.LENGTH_SHORT).show();
            progressSeekbar.setMax(0);
            durationTime.setText("00:00");
            onCompleteControl(true);
        }

    }

    /**
     * Removing the callback stops the progress loop, so the labels freeze at the paused position.
     */
    final void pauseFileControl() {
        if (ControlSpeedMedia.control != null) {
            ControlSpeedMedia.control.pauseMediaControl();
        }
        mHandler.removeCallbacks(mRunable);
    }

    /**
     * Only reached from the play/pause branch that has already checked for a non-null player. It
     * re-highlights the row and restarts the progress loop after resuming.
     */
    final void resumeFileControl() {
        isOnClickStop = false;
        ListFileArrayAdapter.setPosSelect(currentPosition);
        refreshDataViewpager();
        ControlSpeedMedia.control.resumeMediaControl();
        btnPlayPause.setImageResource(R.drawable.pause_player);
        seekUpdationControl();
    }

    /**
     * Resets the seek bar, label and icon and ends the progress loop before stopping the player.
     */
    final void stopFileControl() {
        progressSeekbar.setProgress(0);
        elapseTime.setText("00:00");
        btnPlayPause.setImageResource(R.drawable.play_like_2);
        mHandler.removeCallbacks(mRunable);
        // Like a completion, a stop makes the next play start the file again.
        isCompletePlay = true;
        if (ControlSpeedMedia.control != null && !isPlayError)
            ControlSpeedMedia.control.stopMediaControl();
    }

    /**
     * Resets the same UI as stopFileControl but leaves isCompletePlay unchanged and calls the
     * player's special stop. onDestroy uses it whenever the activity ends by any route other than
     * onBackPressed.
     */
    private void stopFileControlSpecial() {
        progressSeekbar.setProgress(0);
        elapseTime.setText("00:00");
        btnPlayPause.setImageResource(R.drawable.play_like_2);
        mHandler.removeCallbacks(mRunable);
        if (ControlSpeedMedia.control != null && !isPlayError)
            ControlSpeedMedia.control.stopMediaControlSpecial();
    }

    /**
     * Replaces a pending run, then reposts itself every 100 ms whether or not anything is playing.
     * Only the removeCallbacks calls in pause, stop and the forward-limit path end the loop.
     */
    final void seekUpdationControl() {
        mHandler.removeCallbacks(mRunable);
        if (ControlSpeedMedia.control != null) {
            if (ControlSpeedMedia.control.isPlay()) {
                int currentPosition = ControlSpeedMedia.control.getCurrentPosition();
                // A reading of zero leaves the seek bar where it was instead of snapping it back
                // to the start.
                if (currentPosition > 0)
                    progressSeekbar.setProgress(currentPosition);
                // The value here is whole seconds: 125,000 ms gives 125, shown as "02:05", and
                // 3,725,000 ms gives 3725, passed to mTimerFormat as 1, 2 and 5.
                long minutes = currentPosition / (1000);
                String seconds;
                if (minutes >= 3600) {
                    seconds = String.format(Locale.US, mTimerFormat, minutes / 3600, (minutes / 60) % 60, minutes % 60);
                } else {
                    seconds = String.format(Locale.US, "%02d:%02d", (minutes / 60) % 60, minutes % 60);
                }
                elapseTime.setText(seconds);
            }
        }
        mHandler.postDelayed(mRunable, 100);
    }

    /**
     * Same formatting as the progress loop, applied to a position the caller supplies after a seek
     * or reset.
     */
    final void setTimeElapse(int currentPosition) {
        long minutes = currentPosition / (1000);
        String seconds;
        if (minutes >= 3600) {
            seconds = String.format(Locale.US, mTimerFormat, minutes / 3600, (minutes / 60) % 60, minutes % 60);
        } else {
            seconds = String.format(Locale.US, "%02d:%02d", (minutes / 60) % 60, minutes % 60);
        }
        elapseTime.setText(seconds);
    }

    /**
     * Marks the file as finished, resets the UI, clears the list highlight and hides the bottom
     * view, then hands over to playAfterComplete. isOnlyPlay is passed through unchanged.
     */
    final void onCompleteControl(boolean isOnlyPlay) {
        isCompletePlay = true;
        btnPlayPause.setImageResource(R.drawable.play_like_2);
        progressSeekbar.setProgress(0);
        elapseTime.setText("00:00");
        stopAnimation();
        showViewBottom(false);
        playAfterComplete(isOnlyPlay);
    }

    /**
     * Does nothing while isCutFile is set. Otherwise it closes an open rename dialog and its
     * keyboard, then acts on the preferences. With both auto-next and repeat on, it wraps through
     * the list unless isOnlyPlayMusic is set. With auto-next alone, it moves on in any case. With
     * repeat alone, it replays the same file if it exists and isOnlyPlayMusic is false. With
     * neither, playback stays stopped.
     */
    private void playAfterComplete(boolean isOnlyPlayMusic) {
        if (!UtilsFun.isCutFile) {
            if (dialogRename != null && dialogRename.isShowing()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtFileName.getWindowToken(), 0);
                dialogRename.dismiss();
            }
            if (SoundRecorderPreferenceActivity.getAutoRepeat(context) && SoundRecorderPreferenceActivity.getAutoNext(context)) {
                if (!isOnlyPlayMusic)
                    playRepeatAll();
            } else if (SoundRecorderPreferenceActivity.getAutoNext(context)) {
                playAutoNext();
            } else if (SoundRecorderPreferenceActivity.getAutoRepeat(context)) {
                boolean check = checkFileExit();
                if (!check) return;
                if (!isOnlyPlayMusic)
                    playFileControl(absolutePath);
            }
        }
    }

    /**
     * At the last index nothing happens, so playback stays stopped. Otherwise it advances one
     * index and switches files in the usual order. With an empty list, size - 1 is -1, so position
     * 0 advances to 1, get throws, and the catch prints the exception.
     */
    private void playAutoNext() {
        try {
            if (currentPosition == ListFileArrayAdapter.listFile.size() - 1) {
            } else {
                currentPosition++;
                stopFileControl();
                fileNameDetail = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getName();
                tvTitle.setText(fileNameDetail);
                absolutePath = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getAbsolutePath();
                updateButtonFirstLast();
                boolean check = checkFileExit();
                if (!check) return;
                playFileControl(absolutePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like playAutoNext, but wraps from the last index back to 0. With three files, play runs 0,
     * 1, 2, 0 and so on.
     */
    private void playRepeatAll() {
        try {
            if (currentPosition == ListFileArrayAdapter.listFile.size() - 1) {
                currentPosition = 0;
                stopFileControl();
                fileNameDetail = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getName();
                tvTitle.setText(fileNameDetail);
                absolutePath = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getAbsolutePath();
                updateButtonFirstLast();
                boolean check = checkFileExit();
                if (!check) return;
                playFileControl(absolutePath);
            } else {
                currentPosition++;
                stopFileControl();
                fileNameDetail = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getName();
                tvTitle.setText(fileNameDetail);
                absolutePath = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getAbsolutePath();
                updateButtonFirstLast();
                boolean check = checkFileExit();
                if (!check) return;
                playFileControl(absolutePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables next at the last index and previous at index 0, dimming each to half opacity. With
     * one file, both are disabled. With no list, the buttons are left as they are.
     */
    final void updateButtonFirstLast() {
        if (ListFileArrayAdapter.listFile == null) return;
        if (currentPosition == ListFileArrayAdapter.listFile.size() - 1) {
            btnLast.setEnabled(false);
            btnLast.setAlpha(0.5f);
        } else {
            btnLast.setEnabled(true);
            btnLast.setAlpha(1f);
        }
        if (currentPosition == 0) {
            btnFirst.setEnabled(false);
            btnFirst.setAlpha(0.5f);
        } else {
            btnFirst.setEnabled(true);
            btnFirst.setAlpha(1f);
        }
    }

    /**
     * Cycles the saved speed 0.5 → 1 → 1.5 → 2 → 2.5 → 0.5. These values are exact in binary, so
     * == matches them; any other stored value is saved back unchanged. It updates the icon and
     * applies the speed to a live player.
     */
    View.OnClickListener onClickSpeedControl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            float speedPlay = SoundRecorderPreferenceActivity.getSpeedPlay(context);
            if (speedPlay == 0.5f)
                speedPlay = 1f;
            else if (speedPlay == 1f)
                speedPlay = 1.5f;
            else if (speedPlay == 1.5f)
                speedPlay = 2f;
            else if (speedPlay == 2f)
                speedPlay = 2.5f;
            else if (speedPlay == 2.5f)
                speedPlay = 0.5f;
            SoundRecorderPreferenceActivity.setSpeedPlay(context, speedPlay);
            setImageSpeedControl();
            try {
                if (ControlSpeedMedia.control != null)
                    ControlSpeedMedia.control.changeSpeed(speedPlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns milliseconds into whole seconds, raising 0 to 1: 400 ms shows "00:01", 125,000 ms
     * shows "02:05", and 3,600,000 ms goes to mTimerFormat as 1, 0 and 0.
     */
    private String formatLongToTimeString(long l) {
        long minutes = l / 1000;
        if (minutes == 0) minutes = 1;

        String seconds;
        if (minutes >= 3600) {
            seconds = String.format(Locale.US, mTimerFormat, minutes / 3600, (minutes / 60) % 60, minutes % 60);
        } else {
            seconds = String.format(Locale.US, "%02d:%02d", (minutes / 60) % 60, minutes % 60);
        }
        return seconds;
    }

    /**
     * progress is in milliseconds because the seek bar maximum is the duration; the label is
     * updated straight away instead of waiting for the progress loop.
     */
    final void updateSeekChangeControl(int progress) {
        if (ControlSpeedMedia.control != null) {
            ControlSpeedMedia.control.seekTo(progress);
            setTimeElapse(progress);
        }
    }

    /**
     * Sends the file through a chooser as audio/mpeg with a file Uri. A null path or a missing
     * file does nothing. Failures while starting the chooser are only printed; an exception
     * outside that inner block shows the warning dialog.
     */
    final void share(String _path) {
        if (_path != null) {
            try {
                File _file = new File(_path);
                if (_file.exists()) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(_file));
                        shareIntent.setType("audio/mpeg");
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.title_send_to)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                dialogWarning(getResources().getString(R.string.title_warning),
                        getResources().getString(R.string.msg_warning_file_exits));
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds, shows and returns an alert whose single OK button just dismisses it.
     */
    final AlertDialog dialogWarning(String title, String msg) {
        final AlertDialog warning = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        warning.show();
        return warning;
    }

    /**
     * Restores the record animation when the recorder service is recording, and reapplies
     * keep-screen-on on each resume, so a change made in settings takes effect on return.
     */
    @Override
    protected void onResume() {
        if (RecorderService.isRecording()) {
            UtilsFun.setAnimationRecording(context, tabRecord);
            mImageViewRecorder.setVisibility(View.INVISIBLE);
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

    @Override
    public void onPause() {
        if (adView != null)
            adView.b();
        super.onPause();
    }

    /**
     * Starts true in onCreate and is cleared only by onBackPressed.
     */
    private boolean isHomeButton;

    /**
     * Picks the stop variant from isHomeButton, stops the record animation and sets mIsDestroyed,
     * so messages still sent to mHandlerControl are ignored.
     */
    @Override
    protected void onDestroy() {
        if (isHomeButton)
            stopFileControlSpecial();
        else
            stopFileControl();
        if (adView != null)
            adView.d();
        UtilsFun.stopAnimation(context, tabRecord);

        mIsDestroyed = true;
        super.onDestroy();
    }


    /**
     * Stops playback for every click, including ids not listed, before opening the file list, the
     * settings or the recorder screen with their transitions.
     */
    @Override
    public void onClick(View v) {
        stopFileControl();
        switch (v.getId()) {
            case R.id.tab_filelist:
                Intent intentFileList = new Intent(this, ListFileActivity.class);
                startActivity(intentFileList);
                overridePendingTransition(R.anim.show_open, R.anim.show_close);
                break;
            case R.id.tab_setting:
                Intent moveSetting = new Intent(this, SoundRecorderPreferenceActivity.class);
                startActivity(moveSetting);
                overridePendingTransition(R.anim.show_left_to_right, R.anim.show_left_to_right_remove);
                break;
            case R.id.imageview_recorder:
            case R.id.tab_record:
                Intent moveMain = new Intent(this, MainActivity.class);
                startActivity(moveMain);
                overridePendingTransition(R.anim.show_open, R.anim.show_close);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the rename dialog, then stops playback; if building the dialog throws, the stop is
     * skipped.
     */
    View.OnClickListener onClickRename = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                showDialogRename(absolutePath);
                stopFileControl();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener onClickDetail = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                showDialogDetail();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts the editor with request code 1 and the raw path parsed as a Uri; onActivityResult
     * handles the returned file.
     */
    View.OnClickListener onClickEditor = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Playback is paused so it does not go on behind the editor.
                if (ControlSpeedMedia.control != null && ControlSpeedMedia.control.isPlay())
                    onClickPlayPause.onClick(v);
                Intent i = new Intent(context, RingtoneEditActivity.class);
                i.setData(Uri.parse(absolutePath));
                startActivityForResult(i, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener onClickUpload = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                share(absolutePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener onClickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * With a player: playing means pause, switch to the play icon and mark a user stop; stopped
     * means restart or resume. With no player: check that the file exists, then start it fresh.
     */
    View.OnClickListener onClickPlayPause = new View.OnClickListener() {

        @Override
        public void onClick(View button) {
            try {
                if (ControlSpeedMedia.control != null) {
                    if (ControlSpeedMedia.control.isPlay()) {
                        pauseFileControl();
                        btnPlayPause.setImageResource(R.drawable.play_like_2);
                        startStopAnimationPause(1);
                        isOnClickStop = true;
                    } else {
                        // After the end of the file or a stop, the file starts again.
                        if (isCompletePlay)
                            playFileControl(absolutePath);
                        else
                            resumeFileControl();
                        btnPlayPause.setImageResource(R.drawable.pause_player);
                        startStopAnimationPause(0);
                    }
                } else {
                    boolean checkFileExit = checkFileExit();
                    if (!checkFileExit) return;
                    playFileControl(absolutePath);
                    startStopAnimationPause(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Advances to the next index, then switches files in the usual order. At the last index the
     * button is disabled by updateButtonFirstLast; if reached anyway, get throws and the catch
     * prints it.
     */
    View.OnClickListener onClickLast = new View.OnClickListener() {

        @Override
        public void onClick(View button) {
            try {
                currentPosition++;
                stopFileControl();
                fileNameDetail = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getName();
                tvTitle.setText(fileNameDetail);
                absolutePath = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getAbsolutePath();
                updateButtonFirstLast();
                boolean check = checkFileExit();
                if (!check) return;
                playFileControl(absolutePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * The stored jump length is in seconds, so 10 becomes a 10,000 ms step back.
     */
    View.OnClickListener onClickBackward = new View.OnClickListener() {

        @Override
        public void onClick(View button) {
            changeTimerMove(SoundRecorderPreferenceActivity.getTimeChangeForward(context) * 1000, false);
        }

    };

    /**
     * Marks the view and opens the jump-length panel; returning true consumes the long press, so
     * the short click does not also fire.
     */
    View.OnLongClickListener onLongClickForward = new View.OnLongClickListener() {


        @Override
        public boolean onLongClick(View v) {
            v.setTag("longPress");
            mLnChangeTime.setVisibility(View.VISIBLE);
            return true;
        }
    };

    View.OnLongClickListener onLongClickBackward = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            v.setTag("longPress");
            mLnChangeTime.setVisibility(View.VISIBLE);
            return true;
        }
    };

    /**
     * Set true when a forward jump would reach the end of the file, and false after a jump that
     * stays inside it.
     */
    boolean isLimitForward = false;

    View.OnClickListener onClickForward = new View.OnClickListener() {

        @Override
        public void onClick(View button) {
            changeTimerMove(SoundRecorderPreferenceActivity.getTimeChangeForward(context) * 1000, true);
        }

    };
    /**
     * Mirror of onClickLast: moves back one index, and relies on the button being disabled at
     * index 0.
     */
    View.OnClickListener onClickFirst = new View.OnClickListener() {

        @Override
        public void onClick(View button) {
            try {
                currentPosition--;
                stopFileControl();
                fileNameDetail = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getName();
                tvTitle.setText(fileNameDetail);
                absolutePath = ListFileArrayAdapter.listFile.get(currentPosition).getFile().getAbsolutePath();
                updateButtonFirstLast();
                boolean check = checkFileExit();
                if (!check) return;
                playFileControl(absolutePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * With repeat on, it turns off both repeat and auto-next; otherwise only repeat.
     * stopFileControl then sets isCompletePlay, so the next play starts the file again.
     */
    View.OnClickListener onClickStop = new View.OnClickListener() {

        @Override
        public void onClick(View button) {
            try {
                if (SoundRecorderPreferenceActivity.getAutoRepeat(context)) {
                    btn_repeat.setImageResource(R.drawable.repeat_off);
                    btn_auto_next.setImageResource(R.drawable.pl_auto_next_off);
                    SoundRecorderPreferenceActivity.setAutoNext(context, false);
                    SoundRecorderPreferenceActivity.setAutoRepeat(context, false);
                } else {
                    btn_repeat.setImageResource(R.drawable.repeat_off);
                    SoundRecorderPreferenceActivity.setAutoRepeat(context, false);
                }
                stopFileControl();
                isOnClickStop = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Toggles repeat and turns auto-next off on every click, so these two buttons never leave both
     * modes on together.
     */
    View.OnClickListener onClickRepeat = new View.OnClickListener() {

        @Override
        public void onClick(View button) {

            try {
                boolean flgAutoRepeat = SoundRecorderPreferenceActivity.getAutoRepeat(context);
                SoundRecorderPreferenceActivity.setAutoNext(context, false);
                if (!flgAutoRepeat) {
                    btn_repeat.setImageResource(R.drawable.repeat_on);
                    SoundRecorderPreferenceActivity.setAutoRepeat(context, true);
                } else {
                    btn_repeat.setImageResource(R.drawable.repeat_off);
                    SoundRecorderPreferenceActivity.setAutoRepeat(context, false);
                }
                btn_auto_next.setImageResource(R.drawable.pl_auto_next_off);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Toggles auto-next and turns repeat off on every click, mirroring onClickRepeat.
     */
    View.OnClickListener onClickAutoNext = new View.OnClickListener() {

        @Override
        public void onClick(View button) {
            try {
                boolean flgAutoNext = SoundRecorderPreferenceActivity.getAutoNext(context);
                SoundRecorderPreferenceActivity.setAutoRepeat(context, false);
                if (flgAutoNext) {
                    btn_auto_next.setImageResource(R.drawable.pl_auto_next_off);
                    SoundRecorderPreferenceActivity.setAutoNext(context, false);
                } else {
                    SoundRecorderPreferenceActivity.setAutoNext(context, true);
                    btn_auto_next.setImageResource(R.drawable.pl_auto_next_on);
                }
                btn_repeat.setImageResource(R.drawable.repeat_off);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Delay in milliseconds before changeImagePause runs after startStopAnimationPause(0).
     */
    int timerLoopPause = 300;

    /**
     * A successful edit (request 1) returns the new file's path under "result". The screen
     * switches to one page and single-file mode: navigation and auto buttons are disabled and
     * isCutFile is set, while the stored preferences are left unchanged. The new file then plays
     * if it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                fpIvDotFirst.setVisibility(View.INVISIBLE);
                fpIvDotSecond.setVisibility(View.INVISIBLE);
                setAdapterPager(1);
                refreshDataViewpager();
                startStopAnimationPause(1);
                String path = data.getStringExtra("result");
                absolutePath = path;
                // Same last-slash split as in onCreate, e.g. "/sdcard/cut/b.mp3" becomes "b.mp3".
                fileNameDetail = absolutePath
                        .substring(absolutePath.lastIndexOf("/") + 1, absolutePath.length());
                tvTitle.setText(fileNameDetail);
                btn_repeat.setImageResource(R.drawable.repeat_off);
                btn_auto_next.setImageResource(R.drawable.pl_auto_next_off);
                UtilsFun.isCutFile = true;
                btnLast.setEnabled(false);
                btnFirst.setEnabled(false);
                btnLast.setAlpha(0.5f);
                btnFirst.setAlpha(0.5f);
                btn_repeat.setEnabled(false);
                btn_auto_next.setEnabled(false);
                btn_repeat.setAlpha(0.5f);
                btn_auto_next.setAlpha(0.5f);
                boolean checkFileExit = checkFileExit();
                if (!checkFileExit) return;
                playFileControl(absolutePath);

            }
        }
    }

    /**
     * Clearing isHomeButton makes onDestroy use the plain stop. If the list screen still exists,
     * its highlight is cleared and its data reloaded, re-sorted and redrawn before this screen
     * finishes.
     */
    @Override
    public void onBackPressed() {
        isHomeButton = false;
        stopFileControl();
        if (ListFileActivity.getInstance() != null && ListFileActivity.getInstance().arrayAdapter != null) {
            ListFileArrayAdapter.setPosSelect(-1);
            ListFileActivity.getInstance().arrayAdapter.reloadData();
            ListFileActivity.getInstance().setSortType(SoundRecorderPreferenceActivity.getSortType(this));
            ListFileActivity.getInstance().arrayAdapter.notifyDataSetChanged();
        }
        finish();
    }

    /**
     * Shows the icon for one of the five known speeds; any other value leaves the current icon.
     */
    final void setImageSpeedControl() {
        float speedPlay = SoundRecorderPreferenceActivity.getSpeedPlay(this);
        if (speedPlay == 0.5f)
            fpIvSpeedControl.setImageResource(R.drawable.speed0_5);
        else if (speedPlay == 1f)
            fpIvSpeedControl.setImageResource(R.drawable.speed1);
        else if (speedPlay == 1.5f)
            fpIvSpeedControl.setImageResource(R.drawable.speed1_5);
        else if (speedPlay == 2f)
            fpIvSpeedControl.setImageResource(R.drawable.speed2);
        else if (speedPlay == 2.5f)
            fpIvSpeedControl.setImageResource(R.drawable.speed2_5);
    }

    Handler handlerPause = new Handler();

    /**
     * With 1, it cancels a pending changeImagePause and shows the button. With any other value, it
     * sets the pause icon and schedules changeImagePause after timerLoopPause, 300 ms.
     */
    final void startStopAnimationPause(int isStop) {
        if (isStop == 1) {
            handlerPause.removeCallbacks(changeImagePause);
            btnPlayPause.setVisibility(View.VISIBLE);
        }
        else {
            btnPlayPause.setImageResource(R.drawable.pause_player);
            handlerPause.postDelayed(changeImagePause, timerLoopPause);
        }
    }

    Runnable changeImagePause = new Runnable() {

        @Override
        public void run() {
        }
    };

    final void showViewBottom(boolean isShow) {
    }

    /**
     * Wires the jump-length panel. Each option stores its length in seconds (5, 10, 30, 60, 180,
     * 300) and closes the panel; the cancel button closes it without saving. The stored value is
     * multiplied by 1000 when a jump is made.
     */
    private void creatViewChangeTime() {
        ImageView btnCancel = (ImageView) findViewById(R.id.btn_change_forward);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mLnChangeTime.setVisibility(View.GONE);
            }
        });

        LinearLayout mLn5s = (LinearLayout) findViewById(R.id.ln_5s);
        LinearLayout mLn10s = (LinearLayout) findViewById(R.id.ln_10s);
        LinearLayout mLn30s = (LinearLayout) findViewById(R.id.ln_30s);
        LinearLayout mLn1m = (LinearLayout) findViewById(R.id.ln_1m);
        LinearLayout mLn3m = (LinearLayout) findViewById(R.id.ln_3m);
        LinearLayout mLn5m = (LinearLayout) findViewById(R.id.ln_5m);

        mLn5s.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundRecorderPreferenceActivity.setTimeChangeForward(context, 5);
                mLnChangeTime.setVisibility(View.GONE);
            }
        });

        mLn10s.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundRecorderPreferenceActivity.setTimeChangeForward(context, 10);
                mLnChangeTime.setVisibility(View.GONE);
            }
        });

        mLn30s.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundRecorderPreferenceActivity.setTimeChangeForward(context, 30);
                mLnChangeTime.setVisibility(View.GONE);
            }
        });

        mLn1m.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundRecorderPreferenceActivity.setTimeChangeForward(context, 60);
                mLnChangeTime.setVisibility(View.GONE);
            }
        });

        mLn3m.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundRecorderPreferenceActivity.setTimeChangeForward(context, 180);
                mLnChangeTime.setVisibility(View.GONE);
            }
        });

        mLn5m.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundRecorderPreferenceActivity.setTimeChangeForward(context, 300);
                mLnChangeTime.setVisibility(View.GONE);
            }
        });
    }

    /**
     * timerMove is in milliseconds. A forward jump that lands at or past the end stops the player,
     * resets the UI and runs the end-of-file logic with false: duration 60,000 and position 55,000
     * plus 10,000 gives 65,000, so that path is taken. Otherwise it seeks, e.g. 20,000 becomes
     * 30,000. Any forward jump made after a user stop also re-highlights the row. A backward jump
     * clamps at 0: 3,000 minus 5,000 seeks to 0.
     */
    final void changeTimerMove(int timerMove, boolean isForward) {
        try {
            if (isForward) {
                int totalDuration = ControlSpeedMedia.control.getDuration();
                int currentPost = ControlSpeedMedia.control.getCurrentPosition();
                if (currentPost + timerMove >= totalDuration) {
                    if (ControlSpeedMedia.control != null) {
                        ControlSpeedMedia.control.stopMediaControl();
                    }
                    btnPlayPause.setImageResource(R.drawable.play_like_2);
                    mHandler.removeCallbacks(mRunable);
                    startStopAnimationPause(1);
                    stopAnimation();
                    showViewBottom(false);
                    progressSeekbar.setProgress(0);
                    setTimeElapse(0);
                    isLimitForward = true;
                    playAfterComplete(false);
                } else {
                    isLimitForward = false;
                    ControlSpeedMedia.control.seekTo(currentPost + timerMove);
                    progressSeekbar.setProgress(currentPost + timerMove);
                    setTimeElapse(currentPost + timerMove);
                }
                if (isOnClickStop) {
                    startStopAnimationPause(0);
                    isOnClickStop = false;
                    ListFileArrayAdapter.setPosSelect(currentPosition);
                    refreshDataViewpager();
                }
            } else {
                int currentPost = ControlSpeedMedia.control.getCurrentPosition();
                if (currentPost - timerMove < 0) {
                    ControlSpeedMedia.control.seekTo(0);
                    progressSeekbar.setProgress(0);
                    setTimeElapse(0);
                } else {
                    ControlSpeedMedia.control.seekTo(currentPost - timerMove);
                    progressSeekbar.setProgress(currentPost - timerMove);
                    setTimeElapse(currentPost - timerMove);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the name at the last dot: "memo.m4a" gives the base "memo", used to prefill the field
     * with the cursor at its end, and the extension ".m4a", which goes to the OK listener with the
     * parent folder and old name. A missing file means no dialog is shown. A name without a dot
     * makes substring throw, which the rename click handler catches.
     */
    final void showDialogRename(String path) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        dialogRename = new Dialog(this);
        dialogRename.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogRename.setCanceledOnTouchOutside(false);
        dialogRename.setContentView(R.layout.dialog_rename_layout);
        TextView btnOk = (TextView) dialogRename.findViewById(R.id.tv_ok);
        TextView btnCancel = (TextView) dialogRename.findViewById(R.id.tv_cancel);
        edtFileName = (EditText) dialogRename.findViewById(R.id.edt_new_name);
        if (edtFileName != null)
            edtFileName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        File mFile = new File(path);
        if (mFile.exists()) {
            final String parentPath = mFile.getParent();
            final String name = mFile.getName();
            final String endFix = name.substring(name.lastIndexOf("."));
            final String namePure = name.substring(0, name.lastIndexOf("."));
            edtFileName.setText(namePure);
            edtFileName.setSelection(namePure.length());
            btnOk.setOnClickListener(new FilePlayActivity$32(this, name, parentPath, endFix));
            btnCancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialogRename.dismiss();
                }
            });
            dialogRename.show();
        }
    }

    /**
     * A file counts as playable unless its metadata duration formats to "00:00"; this includes
     * files shorter than one second.
     */
    private boolean checkDurationBeforPlay(String fileName) {
        String duration = getDuration(fileName);
        if (duration.equals("00:00"))
            return false;
        return true;
    }

    /**
     * Reads the metadata duration in milliseconds and formats whole seconds as HH:MM:SS or MM:SS;
     * e.g. "3725000" gives "01:02:05" and "125000" gives "02:05". Before API level
     * GINGERBREAD_MR1, on a missing duration, or when setDataSource throws, the result stays
     * "00:00".
     */
    private String getDuration(String file) {
        String duration = "00:00";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                MediaMetadataRetriever mediadata = new MediaMetadataRetriever();
                mediadata.setDataSource(file);
                String dur = mediadata
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediadata.release();
                if (dur != null) {
                    long l = Long.parseLong(dur) / 1000;
                    if (l >= 3600) {
                        duration = String.format(Locale.US, "%02d:%02d:%02d", l / 3600, (l / 60) % 60, l % 60);
                    } else {
                        duration = String.format(Locale.US, "%02d:%02d", (l / 60) % 60, l % 60);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;
    }

}
