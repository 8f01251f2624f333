package com.android.misoundrecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alvivel.voice.recorder.Constants;
import com.alvivel.voice.recorder.FilePlayActivity;
import com.alvivel.voice.recorder.R;
import com.alvivel.voice.recorder.utils.ActCode;
import com.alvivel.voice.recorder.utils.Utils;

import java.util.Arrays;

/**
 * The recording's process-wide state, read by every screen, and the service that shows the recording
 * notification (id 62198738) while a recording runs. Started with "action_type" 3 it also watches the
 * free space of the save folder and ends an MP3 recording that runs out of it.
 */
public class RecorderService extends Service {
    public static final int MSG_RECORDING_AUDIO = 1001;
    public static final int RECORD_START = 1;
    public static final int RECORD_FINISH = 2;

    // STATE_START stands for both "recording" and "idle"; STATE_PAUSE for paused.
    public static final int STATE_START = 0;
    public static final int STATE_PAUSE = 1;
    public static final int STATE_STOP = 2;
    public static int STATE_RECORDING = STATE_START;
    public static volatile boolean FLAG_ON_PAUSE_STATE = false;

    /**
     * Elapsed seconds of the current recording.
     */
    public static volatile int count = 0;
    public static String pathExtSDCard;
    public static String pathLocationTemp = "";
    public static boolean isCantCalFreeSpace = false;
    public static String storageMemory = "";
    public static String storageTime = "";
    public static String storageMemorySDCard = "";
    public static String storageTimeSDCard = "";
    public static Handler h = new Handler(Looper.getMainLooper());
    public static long delay = 1000;

    public static final int NOTIFICATION_ID = 62198738;
    private static final int ACTION_CHECK_SPACE = 3;
    private static volatile boolean mRecording = false;
    private static String mFilePath;
    private static String mMsg = "";
    private boolean mCheckSpace;

    public static boolean isRecording() {
        return mRecording;
    }

    /**
     * Also tells the player screen that a recording started or finished.
     */
    public static void setRecording(boolean recording) {
        if (mRecording != recording) {
            mRecording = recording;
            FilePlayActivity.sendMessageRecording(MSG_RECORDING_AUDIO, recording ? RECORD_START : RECORD_FINISH);
        }
    }

    public static String getFilePath() {
        return mFilePath;
    }

    public static void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /**
     * The text of the last error sent with ActCode.ERROR_CODE_KEY.
     */
    public static String getMsg() {
        return mMsg;
    }

    public static void setMsg(String msg) {
        mMsg = msg;
    }

    public static void setTime(int second) {
        count = second;
    }

    /**
     * The error code for a file that can't be written: EXTERNAL_SDCARD on the SD card, else OUT_OF_STORAGE.
     */
    public static int errorOfPath(String path) {
        if (pathExtSDCard == null) {
            return ActCode.OUT_OF_STORAGE;
        }
        int end = pathExtSDCard.indexOf("/Android/data");
        String sdRoot = end < 0 ? pathExtSDCard : pathExtSDCard.substring(0, end);
        return path.startsWith(sdRoot) ? ActCode.EXTERNAL_SDCARD : ActCode.OUT_OF_STORAGE;
    }

    /**
     * Tells the main screen that the recording failed, with one of ActCode's error codes.
     */
    public static void sendError(Context context, int errorCode) {
        context.sendBroadcast(new Intent(ActCode.BROADCAT_MODIFY_FILE).putExtra(ActCode.ERROR_CODE_KEY, errorCode));
    }

    /**
     * Sends a copy of the first length bytes of recorded PCM to the main screen's level bars.
     */
    public static void sendLevels(Context context, byte[] pcm, int length) {
        context.sendBroadcast(new Intent("com.alvivel.voice.recorder.broadcast.name")
                .putExtra(Constants.BROADCAT_FFT_KEY, Arrays.copyOf(pcm, length)));
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            showNotification();
            if (!isRecording()) {
                stopForeground(false);
                return;
            }
            if (mCheckSpace) {
                checkSpace();
            }
            h.postDelayed(this, delay);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mCheckSpace = intent != null && intent.getIntExtra("action_type", 0) == ACTION_CHECK_SPACE;
        h.removeCallbacks(mTick);
        if (isRecording()) {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        mTick.run();
        return START_NOT_STICKY;
    }

    private void checkSpace() {
        long free;
        try {
            free = new RemainingTimeCalculator().timeRemaining();
        } catch (Exception e) {
            return;
        }
        if (free < RemainingTimeCalculator.MIN_FREE_SPACE) {
            new Recorder(this).stopRecording();
            setMsg(getString(R.string.recording_no_enough_memory_short));
            sendError(this, ActCode.OUT_OF_STORAGE);
        }
    }

    private void showNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(getString(R.string.app_name))
                .setOnlyAlertOnce(true)
                .setContentIntent(action("notifyTouch", 0));
        if (!isRecording()) {
            builder.setContentText(getString(R.string.main_notify_idle))
                    .addAction(0, getString(R.string.main_notify_close), action("notifyClose", 1));
        } else if (FLAG_ON_PAUSE_STATE) {
            builder.setContentText(getString(R.string.main_notify_paused, Utils.getTimeFromSecond(count)))
                    .addAction(0, getString(R.string.main_notify_continue), action("notifyContinue", 2))
                    .addAction(0, getString(R.string.main_notify_stop), action("notifyStop", 3));
        } else {
            builder.setContentText(getString(R.string.main_notify_recording, Utils.getTimeFromSecond(count)))
                    .addAction(0, getString(R.string.main_notify_pause), action("notifyPause", 4))
                    .addAction(0, getString(R.string.main_notify_stop), action("notifyStop", 3));
        }
        return builder.build();
    }

    private PendingIntent action(String notifyAction, int requestCode) {
        Intent intent = new Intent("com.alvivel.voice.recorder.broadcast").putExtra("notifyAction", notifyAction);
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The notification's Close (offered while no recording runs) ends the service and the notification.
     */
    @Override
    public void onDestroy() {
        h.removeCallbacks(mTick);
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
