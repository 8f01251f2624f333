package com.alvivel.voice.recorder.wav;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alvivel.voice.recorder.utils.ActCode;
import com.android.misoundrecorder.RecorderService;

/**
 * The WAV recording: the static helpers drive one WavAudioRecorder at a time; the service runs while it
 * records (RecorderService shows the notification).
 */
public class RecordServiceWAV extends Service {
    private static RecordServiceWAV instance;
    private static WavAudioRecorder mRecorder;
    private static String mFileName;

    public static RecordServiceWAV getInstance() {
        return instance;
    }

    /**
     * The running recorder, or null when none runs.
     */
    public WavAudioRecorder getMediaRecorder() {
        return mRecorder;
    }

    /**
     * The current or last WAV file (<name>.wav).
     */
    public static String getmFileName() {
        return mFileName;
    }

    /**
     * Starts recording into path + ".wav" (path has no extension); a failure reaches the main screen as
     * ActCode.CONFLICT_RECORDER.
     */
    public static void mStartRecord(Context context, String path, int channels, int sampleRate) {
        mStopRecord(context);
        mFileName = path + ".wav";
        WavAudioRecorder recorder = new WavAudioRecorder(context, path, channels, sampleRate);
        try {
            recorder.start();
        } catch (Exception e) {
            RecorderService.setMsg(e.getMessage());
            RecorderService.sendError(context, ActCode.CONFLICT_RECORDER);
            return;
        }
        mRecorder = recorder;
        RecorderService.setRecording(true);
        context.startService(new Intent(context, RecordServiceWAV.class));
        context.startService(new Intent(context, RecorderService.class));
    }

    public static void mStopRecord(Context context) {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
            RecorderService.setRecording(false);
            context.stopService(new Intent(context, RecordServiceWAV.class));
        }
    }

    public static void mPauseRecord(Context context) {
        if (mRecorder != null) {
            mRecorder.pause();
        }
    }

    public static void mResumeRecord(Context context) {
        if (mRecorder != null) {
            mRecorder.resume();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
