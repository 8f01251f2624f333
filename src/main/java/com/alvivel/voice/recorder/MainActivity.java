/*
 * Runs the recording screen. Depending on a preference, it records through the WAV recorder
 * service or through the MP3 Recorder, and keeps the buttons, timer, file-size label, rotating
 * rings and bar-graph visualizer in step with that work. Recording state is shared through static
 * fields of RecorderService: the state, the pause flag, the second count, the file path and the
 * storage strings. Buttons, notification broadcasts and error broadcasts therefore all go through
 * the same start, pause, continue and stop methods. A one-second timer refreshes the elapsed time,
 * size and free space, and can stop a WAV recording when space runs low. Permission requests, the
 * exit dialog with its ad view, and file naming and renaming sit around that core.
 */
package com.alvivel.voice.recorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.misoundrecorder.Recorder;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.RemainingTimeCalculator;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.NativeExpressAdView;
import com.alvivel.voice.recorder.renderer.BarGraphRenderer;
import com.alvivel.voice.recorder.utils.ActCode;
import com.alvivel.voice.recorder.utils.Utils;
import com.alvivel.voice.recorder.visualizer.VisualizerView;
import com.alvivel.voice.recorder.wav.RecordServiceWAV;
import com.alvivel.voice.recorder.wav.WavAudioRecorder;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.mc;
import unnamed.md;
import com.google.android.gms.ads.AdRequest;
import unnamed.nl;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MainActivity extends Activity {
    Context context;
    Activity activity;
    public static final String EXTRA_STRING_FILE_PATH = "extra_string_file_path";
    public static final String KEY_STRING_FILE_PATH = "key_string_file_path";
    /**
     * Only REQUEST_PERMISSION_START_RECORDER is handled in onRequestPermissionsResult, where a
     * full grant re-enters onClickStartRecord. Results for REQUEST_PERMISSION reach no case of
     * that switch.
     */
    private static final int REQUEST_PERMISSION = 2368;
    private static final int REQUEST_PERMISSION_START_RECORDER = 2369;
    NativeExpressAdView adView;

    Dialog dialogExitApp;
    boolean mSampleInterrupted;
    /**
     * Width and height given to the ad size object that initNativeExit builds for the exit
     * dialog's ad view.
     */
    public static final int ADS_NATIVE_WIDTH_DIALOG_EXIT = 280;
    public static final int ADS_NATIVE_HEIGHT_DIALOG_EXIT = 250;
    /**
     * Candidate name without folder or extension, set by makeFileNameRecorder on each try and
     * returned once a candidate cannot be opened.
     */
    private String fileNameSuccess;
    /**
     * Name produced for the current start. Null makes both start paths return before anything is
     * recorded.
     */
    private String fileNameTampl;

    TextView tvRecordedFileSize;

    /**
     * Static, so every instance of the activity shares one timer. timeCounter cancels the previous
     * timer before scheduling a new one, and pause and stop cancel it.
     */
    static Timer recordCounter;
    private VisualizerView mVisualizerView;

    Recorder mRecorder;
    /**
     * Label text loaded in onCreate and put in front of the remaining-space figures in onResume
     * and checkSpaceAvailable.
     */
    private String timeRemain = "";
    /**
     * Reset and given the bitrate and sample rate on every start. diskSpaceAvailable gates an MP3
     * start, and timeRemaining feeds checkSpaceAvailable when the save path is not on the external
     * card.
     */
    private RemainingTimeCalculator mRemainingTimeCalculator;
    /**
     * Refreshed from preferences in onResume and startRecordMp3, and used by caculateRemain for
     * the MP3 remaining-time estimate.
     */
    private int mBitrate;
    private TextView recordRemain;

    /**
     * Preferences file and key for the permission flag. onRequestPermissionsResult stores
     * PERMISSION_DENIED here when a permission is refused and no rationale may be shown;
     * startRecordMp3 reads it to open the app settings instead of a warning.
     */
    String MAIN_RECORDER_SHAERING = "MAIN_RECORDER_SHAERING";

    String EXTRACT_SHARING_IS_DENIED_NOT_ASK = "EXTRACT_SHARING_IS_DENIED_NOT_ASK";

    LinearLayout tabFileList, tabSetting;
    String mErrorUiMessage;

    /**
     * True from onPause until onResume. While it is set, updateVisualizerByte drops incoming FFT
     * frames.
     */
    private boolean isPauseVisualizer = false;
    /**
     * While a recording runs, onResume replaces the .wav extension with .temp before it checks
     * that the file exists.
     */
    private static final String FILE_EXTENSION_WAV = ".wav";
    private static final String FILE_EXTENSION_MP3 = ".mp3";
    private static final String FILE_EXTENSION_TEMP = ".temp";

    ImageView btnStartRecord, btnPauseRecord;
    TextView recodeTimer;
    /**
     * External storage root, read in onCreate and passed to folder creation and to the space
     * checks.
     */
    private String pathInter;
    RelativeLayout mLayoutPause, mLayoutStart;
    MediaPlayer mp;

    /**
     * The branch depends on whether a recording is in progress. Either branch ends by making both
     * ring images visible.
     */
    View.OnClickListener btnStartRecordOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RecorderService.isRecording()) {
                onClickStopRecord();
            } else {
                onClickStartRecord();
            }
            ivAnimationStart.setVisibility(View.VISIBLE);
            ivAnimationPause.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Opens the player for the last file and hides both rings.
     */
    View.OnClickListener btnInfoOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startFilePlayActivity();
            ivAnimationStart.setVisibility(View.GONE);
            ivAnimationPause.setVisibility(View.GONE);
        }
    };
    /**
     * Plays the fly-to-tab animation, then opens the file list. The animation keeps running over
     * the outgoing screen.
     */
    View.OnClickListener tabFileListOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickAnimationImage(image_animation);
            startListFileActivity();
        }
    };

    View.OnClickListener tabSettingOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, SoundRecorderPreferenceActivity.class));
        }
    };
    /**
     * The pause flag is checked first, so while it is set a tap always resumes, whatever
     * isRecording reports.
     */
    View.OnClickListener btnPauseRecordOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RecorderService.FLAG_ON_PAUSE_STATE) {
                continueRecord();
            } else if (RecorderService.isRecording()) {
                pauseRecord();
            }
        }
    };

    View.OnClickListener btnPlayRecordOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startFilePlayActivity();
        }
    };
    /**
     * Request code used when startRecordMp3 opens this app's details screen.
     */
    int REQUEST_PERMISSION_SETTING = 3242;

    /**
     * Set when the back-press call returns true. onResume then calls super.onBackPressed, so
     * coming back to this screen finishes it.
     */
    boolean isJustShowRateDialog = false;
    private LinearLayout mLayoutAds;

    /**
     * Preferences file and key for the exit dialog's checkbox. A stored true makes the back key
     * finish without the dialog.
     */
    private final String EXIT_APP_PREF = "EXIT_APP_PREF_voice_recorder";
    private final String EXIT_APP_SEL = "EXIT_APP_SEL_voice_recorder";
    /**
     * One-shot flag set by reallyQuit. The next onBackPressed clears it and goes straight to the
     * default back behaviour.
     */
    boolean isConfirmOkExit = false;
    /**
     * Static reference set in onCreate and handed out by getInstance.
     */
    private static MainActivity instance;

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout. After the
     * views are bound, the pause controls are given silent clicks, setViewMain positions the
     * overlay layouts over the mic image, and checkLoadADS may collapse the ad area.
     */
    private void init() {
        image_animation = (ImageView) findViewById(R.id.image_animation);
        btnStartRecord = (ImageView) findViewById(R.id.btnStartRecord);
        // Screen coordinates are read in a global layout listener, so they are refreshed after
        // every layout pass instead of once before the view is placed. onClickAnimationImage reads
        // them as the start point.
        btnStartRecord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnStartRecord.getLocationOnScreen(locationsFrom);
            }
        });
        ivAnimationStart = (ImageView) findViewById(R.id.iv_animation_start);
        ivAnimationPause = (ImageView) findViewById(R.id.iv_animation_pause);
        // Raises both rings above their siblings so the rotation is drawn on top of the buttons.
        ivAnimationStart.bringToFront();
        ivAnimationPause.bringToFront();
        mLayoutStart = (RelativeLayout) findViewById(R.id.layout_start);
        setAnimationRotate();
        tvRecordedFileSize = (TextView) findViewById(R.id.tvRecordedFileSize);
        mVisualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        tabFileList = (LinearLayout) findViewById(R.id.tabFileList);
        // Supplies locationsTo, the target point of the fly animation, refreshed on each layout
        // pass.
        tabFileList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabFileList.getLocationOnScreen(locationsTo);
            }
        });
        tabSetting = (LinearLayout) findViewById(R.id.tabSetting);
        btnPauseRecord = (ImageView) findViewById(R.id.btnPauseRecord);
        recodeTimer = (TextView) findViewById(R.id.recodeTimer);
        recordRemain = (TextView) findViewById(R.id.tvRecordRemain);
        mLayoutPause = (RelativeLayout) findViewById(R.id.layout_pause);
        mLayoutAds = (LinearLayout) findViewById(R.id.layout_ads);

        // The whole start layout takes start taps. Pause taps are taken by both the image and its
        // surrounding layout.
        mLayoutStart.setOnClickListener(btnStartRecordOnClick);
        tabFileList.setOnClickListener(tabFileListOnClick);
        tabSetting.setOnClickListener(tabSettingOnClick);
        btnPauseRecord.setOnClickListener(btnPauseRecordOnClick);
        mLayoutPause.setOnClickListener(btnPauseRecordOnClick);
        // Pause taps play no click sound.
        btnPauseRecord.setSoundEffectsEnabled(false);
        mLayoutPause.setSoundEffectsEnabled(false);
        setViewMain();
        checkLoadADS();
    }

    NativeExpressAdView nativeAdView;


    /**
     * Builds the ad view for the exit dialog with a fresh AdRequest and leaves it GONE.
     * addNativeAdsToExitDialog later moves it into the dialog. Of the listener callbacks, only
     * onAdOpened does anything.
     */
    public void initNativeExit(Context ctx) {
        nl adSize = new nl(ADS_NATIVE_WIDTH_DIALOG_EXIT, ADS_NATIVE_HEIGHT_DIALOG_EXIT);
        // Create a new ad view.
        nativeAdView = new NativeExpressAdView(ctx);
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(ctx.getResources().getString(R.string.id_native_ads));


        nativeAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                // dialogExitApp stays null until showExitDialog has run once. The No button is
                // looked up in the most recently built dialog.
                if (dialogExitApp != null) {
                    TextView tvNo = (TextView) dialogExitApp.findViewById(R.id.tvNo);
                    tvNo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdLoaded() {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        nativeAdView.a(adRequest);
        nativeAdView.setVisibility(View.GONE);

    }


    /**
     * Order matters here: the layout and init bind views before any receiver can call into them,
     * and each of the four receivers registered here is unregistered in onDestroy. After that, the
     * UI is rebuilt from RecorderService's static state, so a recreated activity matches a
     * recording that is already running or paused.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        activity = MainActivity.this;
        instance = MainActivity.this;
        init();
        // Adding or removing a receiver here also requires the matching unregisterReceiver call in
        // onDestroy.
        registerReceiver(myReceiverStopRecorder, new IntentFilter("com.alvivel.voice.recorder.broadcast"));
        registerReceiver(myReceiverConflictRecorder, new IntentFilter("com.alvivel.voice.recorder.broadcast.conflict"));
        new ControlSpeedMedia(getApplicationContext());

        pathInter = Environment.getExternalStorageDirectory().toString();
        UtilsFun.creatFolderExtSDCard(MainActivity.this, pathInter);
        // Later compared with pathExtSDCard to decide whether the external-card figures or the
        // internal figures are shown.
        RecorderService.pathLocationTemp = SoundRecorderPreferenceActivity.getChangSavePath(this);
        timeRemain = getString(R.string.sampling_remaining);
        mRemainingTimeCalculator = new RemainingTimeCalculator();

        mRecorder = new Recorder(this);
        registerReceiver(mReceiver, new IntentFilter("com.alvivel.voice.recorder.broadcast.name"));
        registerReceiver(modifyFieReceiver, new IntentFilter(ActCode.BROADCAT_MODIFY_FILE));
        // If the space check throws on Android 6.0 or later, the user is sent to this app's
        // settings screen through checkPermission.
        try {
            checkSpaceAvailable();
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission();
            }
        }

        // In WAV mode the WAV recorder's own state decides between running and paused. A running
        // recording restarts the one-second timer, visualizer and rings. A paused one shows the
        // frozen time and size and starts the pause-button blinking.
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            if (RecorderService.isRecording()) {
                if (RecordServiceWAV.getInstance().getMediaRecorder().getCurrentState() != WavAudioRecorder.STATE_PAUSE) {
                    timeCounter();
                    mVisualizerView.pauseRenderer(false);
                    startAnimationStart();

                } else {
                    recodeTimer.setText("" + Utils.getTimeFromSecond(RecorderService.count));
                    tvRecordedFileSize.setText("" + formatFileSize(UtilsFun.getFileSize(context, 0)));
                    startStopAnimationPause(0);
                    mVisualizerView.pauseRenderer(true);
                }
                btnStartRecord.setImageResource(R.drawable.mic_stop);
            } else {
                btnStartRecord.setImageResource(R.drawable.mic_start);
            }
        } else {
            if (RecorderService.isRecording()) {
                if (RecorderService.STATE_RECORDING != RecorderService.STATE_PAUSE) {
                    timeCounter();
                    mVisualizerView.pauseRenderer(false);
                    startAnimationStart();
                } else {
                    recodeTimer.setText("" + Utils.getTimeFromSecond(RecorderService.count));
                    tvRecordedFileSize.setText("" + formatFileSize(UtilsFun.getFileSize(context, RecorderService.count)));
                    startStopAnimationPause(0);
                    mVisualizerView.pauseRenderer(true);
                }
                btnStartRecord.setImageResource(R.drawable.mic_stop);
            } else {
                btnStartRecord.setImageResource(R.drawable.mic_start);
            }
        }

        try {
            if (!RecorderService.getFilePath().isEmpty()) {
                RecorderService.getFilePath();
            }
        } catch (Exception e) {
        }


        // Asks for any missing permission as soon as the screen opens. The answer carries
        // REQUEST_PERMISSION, so it triggers no start.
        verifyStoragePermissions(MainActivity.this, REQUEST_PERMISSION);

        try {
            md.c(context);
        } catch (Exception e) {
        }
    }


    private ImageView ivAnimationPause, ivAnimationStart;

    /**
     * Both rings share the single RotateAnimation built in setAnimationRotate.
     */
    final void startAnimationStart() {
        ivAnimationStart.startAnimation(operatingAnim);
        ivAnimationPause.startAnimation(operatingAnim);
    }

    final void stopAnimationStart() {
        ivAnimationStart.clearAnimation();
        ivAnimationPause.clearAnimation();
    }

    /**
     * Runs when another recorder holds the microphone. It resets the button, rings, timer and
     * visualizer, deletes the partly written file and shows a warning. Only in WAV mode are the
     * recording flag, labels and notification also reset here.
     */
    final void updateViewConflictRecorder() {
        btnStartRecord.setImageResource(R.drawable.mic_start);
        stopAnimationStart();
        RecorderService.STATE_RECORDING = RecorderService.STATE_START;
        String filePathTemp = null;
        // The count reset is in the same try as the cancel, so it runs only when a timer object
        // exists.
        try {
            recordCounter.cancel();
            RecorderService.count = 0;
        } catch (Exception e) {
        }
        mVisualizerView.clearRenderers();
        mVisualizerView.pauseRenderer(false);

        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            filePathTemp = RecordServiceWAV.getmFileName();
            RecorderService.STATE_RECORDING = RecorderService.STATE_START;
            RecorderService.setRecording(false);
            recodeTimer.setText("00:00");
            tvRecordedFileSize.setText("0 Kb");
            hideNotification();
        } else {
            filePathTemp = RecorderService.getFilePath();
        }
        File f = new File(filePathTemp);
        if (f.exists()) {
            f.delete();
        }
        String msgWarning = getResources().getString(R.string.conflict_recorder);
        dialogWarning(context.getString(R.string.app_name), msgWarning);
    }

    /**
     * Resets only the button, rings, shared state and visualizer. It does not stop any recorder or
     * timer.
     */
    final void updateViewStopOutMemory() {
        stopAnimationStart();
        btnStartRecord.setImageResource(R.drawable.mic_start);
        RecorderService.STATE_RECORDING = RecorderService.STATE_START;
        mVisualizerView.clearRenderers();
        mVisualizerView.pauseRenderer(false);
    }

    /**
     * Each broadcast carries one FFT frame under Constants.BROADCAT_FFT_KEY, which is drawn right
     * away.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            byte[] byteArray = intent.getByteArrayExtra(Constants.BROADCAT_FFT_KEY);
            updateVisualizerByte(byteArray);
        }
    };

    /**
     * Reads two independent values: the error code is handled first with a warning and a UI reset,
     * then the command. A single intent can therefore trigger both.
     */
    private BroadcastReceiver modifyFieReceiver = new BroadcastReceiver() {
        @SuppressWarnings({"unchecked"})
        @Override
        public void onReceive(Context arg0, Intent arg1) {


            int COMMAND = arg1.getIntExtra(ActCode.SERVICE_MODIFY_KEY, -1);
            int ERROR_TYPE = arg1.getIntExtra(ActCode.ERROR_CODE_KEY, ActCode.NO_ERROR);
            switch (ERROR_TYPE) {
                // An external card error shows the service message with a prefix. Out-of-storage
                // resets the UI with no dialog.
                case ActCode.EXTERNAL_SDCARD:

                    dialogWarning(getString(R.string.app_name), "External SD Card: " + RecorderService.getMsg());
                    updateViewStopOutMemory();
                    break;
                case ActCode.CONFLICT_RECORDER:
                    dialogWarning(getString(R.string.app_name), RecorderService.getMsg());
                    updateViewConflictRecorder();
                    break;
                case ActCode.OUT_OF_STORAGE:
                    updateViewStopOutMemory();
                    break;

                default:
                    break;
            }
            switch (COMMAND) {
                // Command 1 clears the time and size labels and resets the UI. Any exception while
                // doing so is ignored.
                case 1:
                    try {
                        recodeTimer.setText("00:00");
                        tvRecordedFileSize.setText("0 Kb");
                        updateViewStopOutMemory();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;

            }

        }

    };


    /**
     * Places the pause and start layouts relative to the centred mic bitmap. Example: a screen
     * 1080 px wide and a 600x600 bitmap give imageLeft 240. Pause margins are then left
     * 240+600/1.53=632 and top 600/2.04=294. Start margins are left 240+600/18.6=272 and top 300.
     * Math.abs turns a bitmap wider than the screen into a positive offset: width 500 and image
     * 600 give 50.
     */
    private void setViewMain() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.mic);
        int imageHeight = bd.getBitmap().getHeight();
        int imageWidth = bd.getBitmap().getWidth();
        int imageLeft = Math.abs((width - imageWidth) / 2);

        RelativeLayout.LayoutParams paramsLayoutPause = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLayoutPause.setMargins((int) (imageLeft + (imageWidth / 1.53)), (int) (imageHeight / 2.04), 0, 0);
        mLayoutPause.setLayoutParams(paramsLayoutPause);


        RelativeLayout.LayoutParams paramsLayoutStart = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLayoutStart.setMargins((int) (imageLeft + imageWidth / 18.6), (int) (imageHeight / 2), 0, 0);
        mLayoutStart.setLayoutParams(paramsLayoutStart);
    }


    /**
     * Builds a hidden ad view and attaches it to layout_adview only when Utils.adjustNativeAdview
     * returns true. Otherwise the view is never added or requested.
     */
    private void callAds() {
        LinearLayout layoutAdview = (LinearLayout) findViewById(R.id.layout_adview);
        adView = new NativeExpressAdView(context);
        adView.setVisibility(View.GONE);
        if (Utils.adjustNativeAdview(MainActivity.this, adView)) {
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                }
            });

            layoutAdview.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.a(adRequest);
        }
    }

    /**
     * Converts the screen height and navigation bar height to dp and subtracts them. Example: 1280
     * px at density 2 is 640 dp; a 96 px bar is 48 dp; 592 dp is at least 480, so the ad area
     * stays. With 960 px the result is 432, and the ad area is set to zero height, pinned to the
     * bottom.
     */
    private void checkLoadADS() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float dpHeight = dm.heightPixels / dm.density;
        int heightSpace = (int) (UtilsFun.getNavigationBarSize(context).y / dm.density);

        int hTake = (int) dpHeight - heightSpace;
        if (hTake < 480) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mLayoutAds.setLayoutParams(rlp);
        }
    }


    /**
     * Returns silently while permissions are missing. The request started by
     * verifyStoragePermissions answers in onRequestPermissionsResult, which calls this method
     * again once all are granted. The shared file path is cleared first, so a failed start leaves
     * no stale path for the player.
     */
    final void onClickStartRecord() {
        if (verifyStoragePermissions(activity, REQUEST_PERMISSION_START_RECORDER)) {
            verifyStoragePermissions(activity, REQUEST_PERMISSION_START_RECORDER);
            RecorderService.setFilePath("");
            boolean isStart = true;
            // In WAV mode the service is started directly and the path comes from its recorder.
            // The calculator is reset and the timer started here; continueRecord below starts the
            // timer again, and that second start replaces the first.
            if (SoundRecorderPreferenceActivity.getIsWav(context)) {
                fileNameTampl = makeFileNameRecorder();

                // Null means the folder could not be created or every candidate name was taken.
                if (fileNameTampl == null) {
                    return;
                }
                String fullFileName = SoundRecorderPreferenceActivity.getChangSavePath(context)
                        + "/" + fileNameTampl;
                int channels = SoundRecorderPreferenceActivity.getMode(context);

                int samplingRate = SoundRecorderPreferenceActivity.kGetSampleRate(context);
                int bitRate = SoundRecorderPreferenceActivity.getBitrate(context);

                RecordServiceWAV.mStartRecord(context, fullFileName, channels, samplingRate);
                RecordServiceWAV serviceWAV = RecordServiceWAV.getInstance();
                if (serviceWAV != null && serviceWAV.getMediaRecorder() != null) {
                    RecorderService.setFilePath(RecordServiceWAV.getInstance().getMediaRecorder().getAudioFile());
                }
                RecorderService.count = -1;

                mRemainingTimeCalculator.reset();
                mRemainingTimeCalculator.setBitRate(bitRate, samplingRate);
                timeCounter();
            } else {
                isStart = startRecordMp3();
            }
            // continueRecord is reused to clear the pause flag, set STATE_START, resume the
            // visualizer and start the timer. In WAV mode it also calls mResumeRecord right after
            // mStartRecord. Each successful start adds one to the stored ad counter.
            if (isStart) {
                continueRecord();
                btnStartRecord.setImageResource(R.drawable.mic_stop);
                int count = SoundRecorderPreferenceActivity.getCountShowAds(context);
                SoundRecorderPreferenceActivity.setCountShowAds(context, count + 1);
                startAnimationStart();
            }
        }
    }

    /**
     * Also runs from the notification's stop action and from notifyTouch. In WAV mode the service
     * is stopped and its file name becomes the shared path used by the player. In MP3 mode
     * stopRecord does the work. Both paths then reset the state, the blinking, the visualizer and
     * the rings.
     */
    final void onClickStopRecord() {

        // The blinking may have left the pause button INVISIBLE, so it is made visible again.
        btnPauseRecord.setVisibility(View.VISIBLE);
        btnStartRecord.setImageResource(R.drawable.mic_start);
        RecorderService.getFilePath();
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {

            RecordServiceWAV.mStopRecord(context);
            RecorderService.setFilePath(RecordServiceWAV.getmFileName());
            try {
                if (recordCounter != null) {
                    recordCounter.cancel();
                }
                if (mRecorder != null) {
                    mRecorder.stopTimerWav();
                    mRecorder.stopRecording();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            stopRecord();
        }
        RecorderService.STATE_RECORDING = RecorderService.STATE_START;
        // a pause ends with the recording: no flag left set and no blinking pause button
        RecorderService.FLAG_ON_PAUSE_STATE = false;
        startStopAnimationPause(1);
        mVisualizerView.clearRenderers();
        mVisualizerView.pauseRenderer(false);
        stopAnimationStart();
    }

    /**
     * Opens the file list with a custom transition.
     */
    final void startListFileActivity() {
        Intent intent = new Intent(MainActivity.this, ListFileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * Falls back to the WAV file name when the shared path is null, and launches only when the
     * file exists. An empty path, as set at the start of a recording, names no existing file, so
     * nothing opens.
     */
    final void startFilePlayActivity() {
        String filePath = RecorderService.getFilePath();
        if (filePath == null) {
            filePath = RecordServiceWAV.getmFileName();
        }
        if (filePath != null) {
            File f = new File(filePath);
            if (f.exists()) {
                Intent i = new Intent(context, FilePlayActivity.class);
                i.putExtra(EXTRA_STRING_FILE_PATH, filePath);
                startActivity(i);
            }
        }
        Log.d("MainActivity", "Dev: startFilePlayActivity = " + filePath);

    }

    /**
     * Below Android 6.0 it returns true without checking anything. On later versions three
     * permissions are checked. If any is missing, four are requested, READ_EXTERNAL_STORAGE
     * included, and false is returned. The answer arrives later in onRequestPermissionsResult
     * under the given code.
     */
    static boolean verifyStoragePermissions(Activity activity, int requestCode) {
        boolean verifySuccess = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission01 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission02 = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            int permission03 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

            if (permission01 != PackageManager.PERMISSION_GRANTED ||
                    permission02 != PackageManager.PERMISSION_GRANTED
                    || permission03 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                        requestCode
                );

                verifySuccess = false;
            }
        }
        return verifySuccess;
    }

    /**
     * Same check as verifyStoragePermissions, but it never asks the user. Used where a prompt must
     * not appear.
     */
    private boolean isVerifyPermission() {
        boolean verifySuccess = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission01 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission02 = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            int permission03 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

            if (permission01 != PackageManager.PERMISSION_GRANTED ||
                    permission02 != PackageManager.PERMISSION_GRANTED
                    || permission03 != PackageManager.PERMISSION_GRANTED) {
                verifySuccess = false;
            }
        }
        return verifySuccess;
    }

    /**
     * Stops visualizer updates until onResume. The notification is removed only when no recording
     * is running, so a running recording keeps it.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.b();
        }
        isPauseVisualizer = true;
        if (!RecorderService.isRecording()) {
            hideNotification();
        }
        super.onPause();
    }

    public void statePause() {
    }


    /**
     * Unregisters the four receivers registered in onCreate. It also removes the pending blink
     * callback, so the handler stops changing the pause button after the screen is gone.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.d();
        }
        unregisterReceiver(mReceiver);
        unregisterReceiver(modifyFieReceiver);
        unregisterReceiver(myReceiverStopRecorder);
        unregisterReceiver(myReceiverConflictRecorder);
        startStopAnimationPause(1);
        super.onDestroy();
    }

    /**
     * back key listener
     */
    @Override
    public void onBackPressed() {
        // Consumes the flag left by reallyQuit and finishes with the default behaviour.
        if (isConfirmOkExit) {
            isConfirmOkExit = false;
            super.onBackPressed();
            return;
        }
        boolean isRateDialogShow = false;
        try {
            // The call runs only when permissions are granted. If it returns true, this press is
            // used up and isJustShowRateDialog is set. An exception counts as false, which leads
            // to the exit path.
            if (isVerifyPermission()) {
                String emailAsk = getResources().getString(R.string.email_asked);
                isRateDialogShow = mc.a(context, 1, "feedback@mail.example", emailAsk);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRateDialogShow = false;
        }

        if (!isRateDialogShow) {
            // A stored true means the user ticked the exit checkbox earlier, so back finishes
            // directly.
            boolean isSelected = getSharedPreferences(EXIT_APP_PREF, MODE_PRIVATE).getBoolean(EXIT_APP_SEL, false);
            if (!isSelected) {
                showExitDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            isJustShowRateDialog = true;
        }
    }

    /**
     * Builds a new dialog on every back press and moves the shared ad view into it. The checkbox
     * saves its state at once on every change. Yes goes through reallyQuit; No plays the fly
     * animation and closes the dialog.
     */
    private void showExitDialog() {
        dialogExitApp = new Dialog(this);
        dialogExitApp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogExitApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogExitApp.setContentView(R.layout.dialog_exit);

        LinearLayout lArrLayoutAds = (LinearLayout) dialogExitApp.findViewById(
                R.id.layout_ads_exit);
        addNativeAdsToExitDialog(lArrLayoutAds, nativeAdView);
        CheckBox chkTick = (CheckBox) dialogExitApp.findViewById(R.id.chkTick);
        chkTick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSharedPreferences(EXIT_APP_PREF, MODE_PRIVATE).edit().putBoolean(EXIT_APP_SEL, isChecked)
                        .commit();
            }
        });
        TextView tvYes = (TextView) dialogExitApp.findViewById(R.id.tvYes);
        TextView tvNo = (TextView) dialogExitApp.findViewById(R.id.tvNo);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reallyQuit();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAnimationImage(image_animation);
                dialogExitApp.dismiss();
            }
        });

        dialogExitApp.show();
    }

    /**
     * Handles one ad view that is reused across many dialogs. A View can have only one parent, so
     * it is first removed from the container it was last added to. A null view hides the
     * container. A disabled view is only detached and the container is left unchanged.
     */
    public void addNativeAdsToExitDialog(ViewGroup lArrLayoutAds,
                                         NativeExpressAdView nativeAdView) {
        if (nativeAdView == null) {
            lArrLayoutAds.setVisibility(View.GONE);
            return;
        }

        if (nativeAdView.getParent() != null) {
            ((ViewGroup) (nativeAdView.getParent())).removeView(nativeAdView);
        }

        if (nativeAdView.isEnabled() == false) {
            return;
        }

        lArrLayoutAds.setVisibility(View.VISIBLE);
        lArrLayoutAds.removeAllViews();
        lArrLayoutAds.addView(nativeAdView);
    }

    /**
     * After 150 ms it closes the dialog, sets isConfirmOkExit and calls onBackPressed again, which
     * then takes the default back path.
     */
    final void reallyQuit() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogExitApp.dismiss();
                isConfirmOkExit = true;
                onBackPressed();
            }
        }, 150);
    }

    /**
     * For the start-recorder request, each permission that was denied while no rationale may be
     * shown stores PERMISSION_DENIED. Example: microphone refused with the do-not-ask choice gives
     * a stored flag and the permission dialog. If everything is granted, the start is retried.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_START_RECORDER: {
                boolean hasDisAllowPermission = false;
                for (int index = 0; index < permissions.length; index++) {
                    String permissionStr = permissions[index];
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissionStr)) {
                        hasDisAllowPermission = true;
                        getSharedPreferences(MAIN_RECORDER_SHAERING, MODE_PRIVATE).edit().putInt(EXTRACT_SHARING_IS_DENIED_NOT_ASK, PackageManager.PERMISSION_DENIED).commit();
                    }
                }
                if (hasDisAllowPermission || !isVerifyPermission()) {
                    showDialogPermission();
                } else {
                    onClickStartRecord();
                }
                return;
            }
        }
    }

    /**
     * A missing file resets the time and size labels. Example while recording: "/sd/Rec/a.wav" is
     * checked as "/sd/Rec/a.temp". The space figures are then refreshed and the keep-screen-on
     * flag is applied from preferences. If the back-press call was shown earlier, the screen
     * finishes right after super.onResume.
     */
    @Override
    protected void onResume() {
        isPauseVisualizer = false;
        String pathT = RecorderService.getFilePath();
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            pathT = RecordServiceWAV.getmFileName();
        }
        if (pathT != null) {
            if (RecorderService.isRecording()) {
                pathT = pathT.replace(FILE_EXTENSION_WAV, FILE_EXTENSION_TEMP);
            }
            File f = new File(pathT);
            if (!f.exists()) {
                recodeTimer.setText("00:00");
                tvRecordedFileSize.setText("0 Kb");
            }
        }

        if (!RecorderService.isCantCalFreeSpace) {
            recordRemain.setVisibility(View.VISIBLE);
        }
        mBitrate = SoundRecorderPreferenceActivity.getBitrate(this);
        UtilsFun.checkSpaceAndSaveValue(context, pathInter, mBitrate);
        String defalt = getResources().getString(R.string.default_external_path);
        String rootExternal = "";
        // The external root is pathExtSDCard with the default folder suffix cut off. Example:
        // "/storage/sd1/Rec" with the suffix "/Rec" gives "/storage/sd1". A save path equal to or
        // containing that root selects the external-card figures.
        if (RecorderService.pathExtSDCard != null) {
            rootExternal = RecorderService.pathExtSDCard.substring(0, (RecorderService.pathExtSDCard.length() - defalt.length()));
        }
        String temp = "";
        if (RecorderService.pathExtSDCard != null && (RecorderService.pathLocationTemp.equals(RecorderService.pathExtSDCard)
                || RecorderService.pathLocationTemp.contains(rootExternal))) {
            temp = RecorderService.storageMemorySDCard + RecorderService.storageTimeSDCard;
        } else {
            temp = RecorderService.storageMemory + RecorderService.storageTime;
        }
        recordRemain.setText(timeRemain + " " + temp);
        if (SoundRecorderPreferenceActivity.getKeepScreenOn(this)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onResume();
        if (isJustShowRateDialog) {
            super.onBackPressed();
        }
        //ADS
        if (adView != null) {
            adView.a();
        }
    }

    // pause recorder.
    final void pauseRecord() {
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            RecordServiceWAV.mPauseRecord(context);
        }
        RecorderService.FLAG_ON_PAUSE_STATE = true;
        RecorderService.STATE_RECORDING = RecorderService.STATE_PAUSE;
        if (recordCounter != null) {
            recordCounter.cancel();
        }

        startStopAnimationPause(0);
        mVisualizerView.pauseRenderer(true);
    }

    Animation operatingAnim;

    /**
     * One full turn every 2000 ms around the view centre, at constant speed and repeating without
     * end.
     */
    private void setAnimationRotate() {
        operatingAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setDuration(2000);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    private ImageView image_animation;

    /**
     * Delay in ms between two visibility toggles of the pause button, so one full blink takes 600
     * ms.
     */
    int timerLoopPause = 300;

    Handler handlerPause = new Handler();
    /**
     * Toggles the pause button's visibility, then schedules itself again through
     * startStopAnimationPause(0). The loop ends only when removeCallbacks runs.
     */
    Runnable changeImagePause = new Runnable() {
        @Override
        public void run() {
            if (btnPauseRecord.getVisibility() == View.INVISIBLE) {
                btnPauseRecord.setVisibility(View.VISIBLE);
            } else {
                btnPauseRecord.setVisibility(View.INVISIBLE);
            }
            startStopAnimationPause(0);
        }
    };

    // 1 stops the blinking of the pause button, anything else starts it
    final void startStopAnimationPause(int stopAnimation) {
        // One call with 1 removes every pending post of the runnable. A call with 0 while a loop
        // is already running starts a second loop alongside it.
        if (stopAnimation == 1) {
            handlerPause.removeCallbacks(changeImagePause);
        } else {
            handlerPause.postDelayed(changeImagePause, timerLoopPause);
        }
    }

    /**
     * Checks in this order: free space (an exception hides the remaining label and leaves mayStart
     * true), mounted storage, then the space result, then the name and the start. A successful
     * start sets STATE_START and sends action 3 to the service.
     */
    public boolean startRecordMp3() {
        mBitrate = SoundRecorderPreferenceActivity.getBitrate(this);
        boolean mayStart = true;
        try {
            mayStart = mRemainingTimeCalculator.diskSpaceAvailable(context, pathInter, RecorderService.pathExtSDCard);
            showStorageRemains();
        } catch (Exception e) {
            hideStorageRemains();
        }

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String messageNoSpace = getResources().getString(
                    R.string.recording_no_sdcard);
            dialogWarning(context.getString(R.string.app_name), messageNoSpace);
            return false;
        } else if (!mayStart) {
            String messageNoSpace = getResources().getString(
                    R.string.recording_sdcard_full);
            dialogWarning(context.getString(R.string.app_name), messageNoSpace);
            return false;
        }
        try {
            fileNameTampl = makeFileNameRecorder();
            if (fileNameTampl == null) {
                return false;
            }
            mayStart = startRecord(
                    SoundRecorderPreferenceActivity.getChangSavePath(context),
                    fileNameTampl);
            if (mayStart) {
                RecorderService.STATE_RECORDING = RecorderService.STATE_START;
                startCheckSpaceSDCard(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The int default of 0 equals PERMISSION_GRANTED, so a flag that was never stored
            // reads as not denied and leads to the plain warning.
            boolean isPermissionDennyForAlway = getSharedPreferences(MAIN_RECORDER_SHAERING, MODE_PRIVATE).getInt(EXTRACT_SHARING_IS_DENIED_NOT_ASK, 0) == PackageManager.PERMISSION_DENIED;
            if (isPermissionDennyForAlway) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
            } else {
                String messageNoSpace = context.getResources().getString(R.string.no_permission_recordrer);
                dialogWarning(context.getString(R.string.app_name), messageNoSpace);
            }
            return false;
        }
        return mayStart;
    }

    // stop recorder.
    final void stopRecord() {
        try {
            btnStartRecord.setImageResource(R.drawable.mic_start);

            startStopAnimationPause(1);
            recordCounter.cancel();
            RecorderService.STATE_RECORDING = RecorderService.STATE_STOP;
            RecorderService.count = 0;

            if (mRecorder != null) {
                mRecorder.stopRecording();
            }
            String filePath = RecorderService.getFilePath();
            File f = new File(filePath);
            if (!f.exists()) {
                recodeTimer.setText("00:00");
                tvRecordedFileSize.setText("0 Kb");
                try {
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogWarning(getResources().getString(R.string.app_name), context.getResources().getString(R.string.record_fail));
            } else {
                f.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the notifyAction extra from the notification to the same handlers as the on-screen
     * buttons. notifyTouch toggles like the big start button, and notifyClose stops
     * RecorderService. Unknown or missing actions are ignored.
     */
    public BroadcastReceiver myReceiverStopRecorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null && intent.getStringExtra("notifyAction") != null) {
                if (intent.getStringExtra("notifyAction").equals("notifyClose")) {
                    stopService(new Intent(MainActivity.this, RecorderService.class));
                } else if (intent.getStringExtra("notifyAction").equals("notifyContinue")) {
                    continueRecord();
                } else if (intent.getStringExtra("notifyAction").equals("notifyStop")) {
                    onClickStopRecord();
                } else if (intent.getStringExtra("notifyAction").equals("notifyPause")) {
                    pauseRecord();
                } else if (intent.getStringExtra("notifyAction").equals("notifyTouch")) {
                    if (!RecorderService.isRecording()) {
                        onClickStartRecord();
                    } else {
                        onClickStopRecord();
                        btnStartRecord.setImageResource(R.drawable.mic_start);
                    }
                }
            }
        }
    };
    public BroadcastReceiver myReceiverConflictRecorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
        }
    };

    /**
     * A dialog that taps outside cannot close. Settings opens the preference screen and Exit
     * finishes the activity.
     */
    private Dialog checkSDCard() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_checksd_card);
        TextView tv = (TextView) dialog.findViewById(R.id.tvSetting);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(context, SoundRecorderPreferenceActivity.class));

            }
        });
        TextView tvExit = (TextView) dialog.findViewById(R.id.tvExit);
        tvExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Returns free bytes and stores the formatted figures in RecorderService's static strings.
     * Once isCantCalFreeSpace is set, it returns 0 at once. Any exception calls
     * hideStorageRemains, which sets that flag, so later calls stay short-circuited until
     * showStorageRemains clears it.
     */
    final long checkSpaceAvailable() {
        long storageSpaceTime = 0;
        if (RecorderService.isCantCalFreeSpace) {
            hideStorageRemains();
            return storageSpaceTime;
        } else {
            String defalt = getResources().getString(R.string.default_external_path);
            String rootExternal = "";
            if (RecorderService.pathExtSDCard != null) {
                rootExternal = RecorderService.pathExtSDCard.substring(0, (RecorderService.pathExtSDCard.length() - defalt.length()));
            }
            if (RecorderService.pathExtSDCard != null && (RecorderService.pathLocationTemp.equals(RecorderService.pathExtSDCard)
                    || RecorderService.pathLocationTemp.contains(rootExternal))) {
                try {
                    // Measures the parent folder of pathExtSDCard. Example: "/storage/sd1/Rec"
                    // measures "/storage/sd1".
                    storageSpaceTime = UtilsFun.getAvailableExternalMemorySize(RecorderService.pathExtSDCard.substring(0, RecorderService.pathExtSDCard.lastIndexOf("/")));
                    if (SoundRecorderPreferenceActivity.getIsWav(context)) {
                        RecorderService.storageTimeSDCard = UtilsFun.caculateRemainWAV(context, storageSpaceTime);
                    } else {
                        RecorderService.storageTimeSDCard = UtilsFun.caculateRemain(context, storageSpaceTime, mBitrate);
                    }
                    RecorderService.storageMemorySDCard = UtilsFun.readableFileSize(storageSpaceTime);
                    recordRemain.setText(timeRemain + " " + RecorderService.storageMemorySDCard
                            + RecorderService.storageTimeSDCard);
                    showStorageRemains();
                    // Each successful measurement also runs the low-space stop. Because the timer
                    // calls this every second, that is the per-second guard for WAV recordings.
                    stopByLowMemoryWAV(storageSpaceTime);
                    return storageSpaceTime;
                } catch (Exception e) {
                    hideStorageRemains();
                }
                return 0;
            } else {
                try {
                    // The value from timeRemaining is formatted with readableFileSize and passed
                    // to the same estimate functions as the external-card branch.
                    storageSpaceTime = mRemainingTimeCalculator.timeRemaining();
                    RecorderService.storageMemory = UtilsFun.readableFileSize(storageSpaceTime);
                    if (SoundRecorderPreferenceActivity.getIsWav(context)) {
                        RecorderService.storageTime = UtilsFun.caculateRemainWAV(context, storageSpaceTime);
                    } else {
                        RecorderService.storageTime = UtilsFun.caculateRemain(context, storageSpaceTime, mBitrate);
                    }
                    recordRemain.setText(timeRemain + " " + RecorderService.storageMemory
                            + RecorderService.storageTime);
                    showStorageRemains();
                    stopByLowMemoryWAV(storageSpaceTime);
                    return storageSpaceTime;
                } catch (Exception e) {
                    hideStorageRemains();
                }
                return 0;
            }
        }
    }

    /**
     * Acts only below MIN_FREE_SPACE, in WAV mode, while recording. It stops the service, the
     * timers and the visualizer, then disables the start button for 300 ms. After that it offers
     * the rename dialog if the file was written, or else resets the labels.
     */
    private void stopByLowMemoryWAV(long storageSpaceTime) {
        if (storageSpaceTime < RemainingTimeCalculator.MIN_FREE_SPACE) {
            if (SoundRecorderPreferenceActivity.getIsWav(context) && RecorderService.isRecording()) {
                btnStartRecord.setImageResource(R.drawable.mic_start);
                stopAnimationStart();
                RecorderService.setRecording(false);
                RecordServiceWAV.mStopRecord(context);
                try {
                    if (recordCounter != null) {
                        recordCounter.cancel();
                    }
                    if (mRecorder != null) {
                        mRecorder.stopTimerWav();
                        mRecorder.stopRecording();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String filePath = RecordServiceWAV.getmFileName();
                RecorderService.setFilePath(filePath);
                RecorderService.STATE_RECORDING = RecorderService.STATE_START;
                mVisualizerView.clearRenderers();
                mVisualizerView.pauseRenderer(false);
                mVisualizerView.release();
                recodeTimer.setText("00:00");
                // Blocks a restart tap until the delayed file check below has run.
                btnStartRecord.setEnabled(false);
                Toast.makeText(context, getResources().getString(R.string.recording_no_enough_memory_short), Toast.LENGTH_LONG).show();
                final String finalFilePath = filePath;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnStartRecord.setEnabled(true);
                        File f = new File(finalFilePath);
                        if (f.exists()) {
                            showDialogRename(finalFilePath);
                        } else {
                            recodeTimer.setText("00:00");
                            tvRecordedFileSize.setText("0 Kb");
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Sends the action code to RecorderService only while a recording is running. Otherwise
     * nothing is sent.
     */
    private void startCheckSpaceSDCard(int actionType) {
        if (RecorderService.isRecording()) {
            Intent intent = new Intent(MainActivity.this, RecorderService.class);
            intent.putExtra("action_type", actionType);
            startService(intent);
        }
    }

    /**
     * The OK button only closes the dialog. The dialog is returned so a caller can keep it.
     */
    final AlertDialog dialogWarning(String title, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Splits the path at the last slash and last dot. Example: "/sd/Rec/memo_3.wav" gives folder
     * "/sd/Rec", extension ".wav" and the shown name "memo_3". The same trimmed name closes the
     * dialog. An empty name does nothing. "new" renames to "/sd/Rec/new.wav", announces the file
     * and closes. A failed rename keeps the dialog open.
     */
    final void showDialogRename(final String path) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_rename_file);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

        final EditText etName = (EditText) dialog.findViewById(R.id.etNameFile);
        if (etName != null) {
            etName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        final String pathFolder = path.substring(0, path.lastIndexOf("/"));
        newFileName = path.substring(path.lastIndexOf("/") + 1);
        final String extension = newFileName.substring(newFileName.lastIndexOf("."));
        final String nameShow = newFileName.substring(0, newFileName.lastIndexOf("."));
        etName.setText(nameShow);
        etName.setSelection(nameShow.length());


        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tmp = etName.getText().toString().trim();

                if (tmp.equals(nameShow)) {
                    dialog.dismiss();
                } else {
                    if (tmp.length() > 0) {
                        String path2 = pathFolder + "/" + tmp + extension;
                        boolean isRename = Utils.renameMyFile(MainActivity.this, path, path2);
                        if (isRename) {
                            // notify in MediaStore
                            UtilsFun.insertSoundToMediaStore(MainActivity.this, path2);
                            UtilsFun.sendBroadcastFile(MainActivity.this, path2);
                            dialog.dismiss();
                        }
                    }
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etName.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();
        // Forces the soft keyboard up so the name can be edited at once.
        final InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    String newFileName;

    /**
     * Reads the recording preferences and replaces mRecorder with a new Recorder, so later
     * progress and stop calls go to this recording. It returns the Recorder's own start result.
     */
    private boolean startRecord(String savePath, String fileName) {

        int channels = SoundRecorderPreferenceActivity.getMode(this);
        int samplingRate = SoundRecorderPreferenceActivity.kGetSampleRate(this);
        int bitRate = SoundRecorderPreferenceActivity.getBitrate(this);
        int quality = SoundRecorderPreferenceActivity.getQuality(this);
        float scale = SoundRecorderPreferenceActivity.getScale(this);

        // Only logs which sample rates the device supports for mono and stereo. The results do not
        // change the settings used.
        getValidSampleRates(1);
        getValidSampleRates(2);

        mRecorder = new Recorder(this);
        mRemainingTimeCalculator.reset();
        mRemainingTimeCalculator.setBitRate(bitRate, samplingRate);
        boolean mStateBoolean = this.mRecorder.startRecording(fileName, FILE_EXTENSION_MP3, mMaxFileSize, channels, samplingRate, bitRate
                , quality, scale, false);

        // mMaxFileSize -1 means no limit, so no limit is passed to the calculator.
        if (mMaxFileSize != -1) {
            mRemainingTimeCalculator.setFileSizeLimit(
                    mRecorder.sampleFile(), mMaxFileSize);
        }
        return mStateBoolean;
    }

    /**
     * Shared by start, resume and the notification's continue action. It clears the pause flag and
     * state, resumes the visualizer, resumes the WAV service, restarts the timer and stops the
     * blinking. The pause button is made visible last, because blinking may have left it hidden.
     */
    final void continueRecord() {
        RecorderService.FLAG_ON_PAUSE_STATE = false;
        RecorderService.STATE_RECORDING = RecorderService.STATE_START;
        mVisualizerView.pauseRenderer(false);
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            RecordServiceWAV.mResumeRecord(MainActivity.this);
        }
        timeCounter();
        startStopAnimationPause(1);
        btnPauseRecord.setVisibility(View.VISIBLE);
    }

    private static TimerTask timerTask;

    /**
     * Cancels any earlier timer and task, then schedules a new task at once and every 1000 ms
     * after. Timer tasks run on a background thread, so the body is posted to the UI thread before
     * any view is touched.
     */
    private void timeCounter() {
        if (recordCounter != null) {
            recordCounter.cancel();
        }
        recordCounter = null;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        recordCounter = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without free-space data only the elapsed time is shown: MP3 reads
                        // mRecorder.progress and WAV reads RecorderService.count.
                        if (RecorderService.isCantCalFreeSpace && mRecorder != null) {
                            recodeTimer.setText(""
                                    + Utils.getTimeFromSecond(!SoundRecorderPreferenceActivity.getIsWav(context)
                                    ? mRecorder.progress() : RecorderService.count));
                        } else if (!RecorderService.isCantCalFreeSpace) {
                            int second = 0;
                            int minutes = 0;
                            try {
                                second = SoundRecorderPreferenceActivity.getIsWav(context) ? RecorderService.count : mRecorder.progress();
                                // Bytes left divided by the bytes per second of 16-bit PCM, then
                                // by 60. Example: 44100 Hz mono is 2*44100=88,200 B/s. 158,760,000
                                // free bytes give 1800 s, which is 30 minutes, and in WAV mode the
                                // timer turns red. An exception leaves 0 minutes, which also turns
                                // it red in WAV mode.
                                minutes = (int) (checkSpaceAvailable() / (2 * SoundRecorderPreferenceActivity.kGetSampleRate(context)
                                        * (SoundRecorderPreferenceActivity.getMode(context) == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1)) / 60);
                            } catch (Exception e) {
                                second = 0;
                                minutes = 0;
                            }
                            RecorderService.setTime(second);

                            if (minutes <= 30 && SoundRecorderPreferenceActivity.getIsWav(context)) {
                                recodeTimer.setTextColor(Color.RED);
                            } else {
                                recodeTimer.setTextColor(getResources().getColor(R.color.txtcolor));
                            }
                            // checkSpaceAvailable above can call hideStorageRemains, which sets
                            // isCantCalFreeSpace, so the flag is read again here within the same
                            // tick.
                            if (RecorderService.isCantCalFreeSpace && mRecorder != null) {
                                recodeTimer.setText("" + Utils.getTimeFromSecond(RecorderService.count));
                                tvRecordedFileSize.setText("" + formatFileSize(UtilsFun.getFileSize(MainActivity.this, RecorderService.count)));
                            } else if (!RecorderService.isCantCalFreeSpace) {
                                recodeTimer.setText("" + Utils.getTimeFromSecond(RecorderService.count));
                                tvRecordedFileSize.setText("" + formatFileSize(UtilsFun.getFileSize(MainActivity.this, RecorderService.count)));
                            }
                        }

                    }
                });
            }
        };
        recordCounter.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * OK asks again under REQUEST_PERMISSION, whose answer starts nothing. No finishes the
     * activity.
     */
    private void showDialogPermission() {

        new AlertDialog.Builder(context)

                .setTitle(getString(R.string.permission_warning))
                .setMessage(getString(R.string.permission_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyStoragePermissions(activity, REQUEST_PERMISSION);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Values under 1024 are shown in bytes. Negative values also take that branch, for example "-5
     * B". Example: 1536 has 53 leading zeros, so unit=(63-53)/10=1 and the result is 1536/1024,
     * shown as "1.5 KB". 5,000,000 gives unit 2 and "4.8 MB".
     */
    public static String formatFileSize(long size) {
        String hrSize;

        if (size < 1024) {
            hrSize = size + " B";
        } else {
            // index of the unit: 1 = K, 2 = M, 3 = G ...
            int unit = (63 - Long.numberOfLeadingZeros(size)) / 10;
            hrSize = String.format(Locale.US, "%.1f %sB", (double) size / (1L << (unit * 10)),
                    " KMGTPE".charAt(unit));
        }

        return hrSize;
    }

    /**
     * Replaces every renderer with one bar-graph renderer built with 20 and the FFT flag.
     */
    private void addBarGraphRenderers(boolean isMicFFT) {
        mVisualizerView.clearRenderers();

        BarGraphRenderer barGraphRendererMic = new BarGraphRenderer(
                this, 20, isMicFFT);
        mVisualizerView.addRenderer(barGraphRendererMic);


    }

    /**
     * Skipped while the screen is paused. Each frame rebuilds the renderer before drawing, and a
     * failing draw is only logged.
     */
    public void updateVisualizerByte(byte[] fft) {
        if (isPauseVisualizer) {
            return;
        }
        mVisualizerView.clearRenderers();
        addBarGraphRenderers(true);
        try {
            mVisualizerView.updateVisualizerFFT(fft);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the activity last set in onCreate, or null before any onCreate.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    // 1 checks mono input, anything else stereo input
    private void getValidSampleRates(int channelConfig) {
        // getMinBufferSize returns a negative error code for an unsupported rate or channel
        // setting, so only positive sizes are logged as supported rates.
        int[] rates = {8000, 11025, 16000, 22050, 44100};
        for (int rate : rates) {
            int bufferSize;
            if (channelConfig == 1) {
                bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            } else {
                bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            }
            if (bufferSize > 0) {
                Log.d("rate: " + channelConfig, "" + rate + "");
            }
        }
    }

    /**
     * -1 means no limit. startRecord passes it to the Recorder and skips setFileSizeLimit while it
     * is -1.
     */
    private long mMaxFileSize = -1;

    /**
     * The flag set here sends timeCounter to its elapsed-time-only branch and makes
     * checkSpaceAvailable return 0 at once.
     */
    public void hideStorageRemains() {
        RecorderService.isCantCalFreeSpace = true;
        recordRemain.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the flag, so the next checkSpaceAvailable measures again and the timer shows size and
     * space.
     */
    public void showStorageRemains() {
        RecorderService.isCantCalFreeSpace = false;
        recordRemain.setVisibility(View.VISIBLE);
    }

    /**
     * Opens this app's details screen. If no activity handles that, it falls back to the general
     * list of installed apps.
     */
    public void checkPermission() {
        final String packageName = getApplicationContext().getPackageName();
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }

    }

    private void checkTimerService() {
        RecorderService.h.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, RecorderService.delay);
    }

    /**
     * Removes the notification posted under RecorderService.NOTIFICATION_ID.
     */
    private void hideNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(RecorderService.NOTIFICATION_ID);
    }

    /**
     * Returns a free name without folder or extension, and callers add both. Any exception while
     * opening a candidate, not only a missing file, counts as free. Null means the folder is
     * unavailable or every tried candidate exists.
     */
    private String makeFileNameRecorder() {
        String savePath = SoundRecorderPreferenceActivity.getChangSavePath(context);
        if (!creatFolderIfNeed(savePath)) {
            return null;
        }
        String extension = FILE_EXTENSION_MP3;
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            extension = FILE_EXTENSION_WAV;
        }
        if (SoundRecorderPreferenceActivity.getIsPrefix(context)) {
            // The stored counter is raised before the search, whatever the outcome. Example:
            // counter 0, prefix "rec", "rec.mp3" exists, then "rec_1.mp3" is free, so "rec_1" is
            // returned. Up to 10001 candidates, 0 to 10000, are tried.
            int countPrefix = SoundRecorderPreferenceActivity.getCountPrefixFile(context);
            SoundRecorderPreferenceActivity.setCountPrefixFile(context, countPrefix + 1);
            String prefix = SoundRecorderPreferenceActivity.getPrefixFile(context);
            while (countPrefix <= 10000) {
                String fullPath;
                if (countPrefix > 0) {
                    fullPath = savePath + "/" + prefix + "_" + countPrefix + extension;
                    fileNameSuccess = prefix + "_" + countPrefix;
                } else {
                    fullPath = savePath + "/" + prefix + extension;
                    fileNameSuccess = prefix;
                }
                try {
                    // opening only succeeds when the file already exists
                    new RandomAccessFile(new File(fullPath), "r").close();
                    countPrefix++;
                } catch (Exception e) {
                    return fileNameSuccess;
                }
            }
        } else {
            // The name is the current time to the second. On a clash, suffixes _1 to _9 are tried,
            // so ten files in the same second exhaust it and the method returns null.
            String dateName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
            int index = 0;
            while (index < 10) {
                String fullPath;
                if (index > 0) {
                    fullPath = savePath + "/" + dateName + "_" + index + extension;
                    fileNameSuccess = dateName + "_" + index;
                } else {
                    fullPath = savePath + "/" + dateName + extension;
                    fileNameSuccess = dateName;
                }
                try {
                    // opening only succeeds when the file already exists
                    new RandomAccessFile(new File(fullPath), "r").close();
                    index++;
                } catch (Exception e) {
                    return fileNameSuccess;
                }
            }
        }
        return null;
    }

    /**
     * Tries mkdirs twice, the second time together with the external-card folder setup. If the
     * folder is still missing, it shows the storage dialog and returns false.
     */
    private boolean creatFolderIfNeed(String path) {
        File folder = new File(path);
        folder.mkdirs();
        if (!folder.exists()) {
            folder.mkdirs();
            UtilsFun.creatFolderExtSDCard(context, pathInter);
        }
        if (!folder.exists()) {
            checkSDCard();
            return false;
        }
        return true;
    }

    int[] locationsFrom = new int[2];
    int[] locationsTo = new int[2];

    /**
     * Starts the image at the start button's saved screen position and sends it towards the
     * file-list tab. Example: from (500,1200) to (100,1700) with a tab of 200x120 px gives
     * toX=-(500-100-50)=-350 and toY=-(1200-1700+40)=460.
     */
    private void onClickAnimationImage(ImageView image) {
        RelativeLayout.LayoutParams paramsLayoutStart = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLayoutStart.setMargins(locationsFrom[0] + image.getWidth() / 2
                , locationsFrom[1]
                , 0
                , 0);
        image.setLayoutParams(paramsLayoutStart);
        int toXDelta = -(locationsFrom[0] - locationsTo[0] - (tabFileList.getWidth() / 4));
        int toYDelta = -(locationsFrom[1] - locationsTo[1] + (tabFileList.getHeight() / 3));
        this.animationImage(image, toXDelta, toYDelta);
    }


    /**
     * Moves the image for 1000 ms without keeping the end position. On end the animation is
     * cleared, so the image goes back to its layout position and stays visible.
     */
    private void animationImage(final ImageView imageView, int toXDelta, int toYDelta) {
        imageView.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(0, toXDelta, 0, toYDelta);
        anim.setDuration(1000);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(anim);
    }
}
