/*
 * Captures microphone PCM on a background thread and writes it after a placeholder WAV header,
 * then rewrites the header with the real data length when recording ends. start opens the
 * AudioRecord and the temp file, then starts the thread running record. pause and resume only flip
 * mState, which the loop checks for each buffer to keep or drop it. stop sets STOPPED, joins the
 * thread and calls finish, which the loop may already have run after an error; the synchronized
 * null check on mOut makes any later call return at once. Whole seconds recorded go to
 * RecorderService.count.
 */
package com.alvivel.voice.recorder.wav;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alvivel.voice.recorder.utils.ActCode;
import com.android.misoundrecorder.RecorderService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16-bit PCM from AudioRecord into <name>.temp (a WAV file whose header is completed at the end)
 * and renames it to <name>.wav when it stops. Paused input is read and dropped.
 */
public class WavAudioRecorder {
    public static final int STATE_INITIALIZING = 0;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_STOPPED = 4;

    private final Context mContext;
    private final String mTempFile;
    private final String mWavFile;
    private final int mChannels;
    private final int mSampleRate;
    private final int mBufferSize;
    private AudioRecord mAudioRecord;
    private RandomAccessFile mOut;
    private Thread mThread;
    /**
     * Volatile because the recording thread reads it on every loop pass while other threads change
     * it.
     */
    private volatile int mState = STATE_INITIALIZING;
    /**
     * Written by the recording thread; volatile so resume's updateCount and the final header see
     * the latest total.
     */
    private volatile long mDataBytes;

    /**
     * @param path        full path without extension
     * @param channelMask AudioFormat.CHANNEL_IN_MONO (16) or CHANNEL_IN_STEREO (12)
     */
    public WavAudioRecorder(Context context, String path, int channelMask, int sampleRate) {
        mContext = context.getApplicationContext();
        mTempFile = path + ".temp";
        mWavFile = path + ".wav";
        // Any mask other than stereo counts as one channel.
        mChannels = channelMask == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        mSampleRate = sampleRate;
        // The smallest buffer AudioRecord accepts for this format; the loop reads this many bytes
        // at a time, and the AudioRecord itself gets twice that.
        mBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, mBufferSize * 2);
    }

    /**
     * Opens the file and starts recording; throws when the microphone or the file can't be opened.
     */
    public void start() throws IOException {
        // Both failure paths release the AudioRecord before throwing, so a failed start keeps no
        // hold on the microphone.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            throw new IOException("AudioRecord not initialized");
        }
        try {
            mOut = new RandomAccessFile(mTempFile, "rw");
            // Truncates any leftover temp file before the header is written.
            mOut.setLength(0);
            // Header with 0 data bytes for now; finish rewrites it at offset 0 with the real
            // length.
            mOut.write(header(mSampleRate, mChannels, 0));
        } catch (IOException e) {
            mAudioRecord.release();
            throw e;
        }
        mAudioRecord.startRecording();
        mState = STATE_RECORDING;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "WavRecorder");
        mThread.start();
    }

    private void record() {
        byte[] buffer = new byte[mBufferSize];
        int error = ActCode.NO_ERROR;
        try {
            // A paused recorder keeps reading; only STATE_STOPPED, set by stop or finish, ends the
            // loop.
            while (mState == STATE_RECORDING || mState == STATE_PAUSE) {
                int read = mAudioRecord.read(buffer, 0, buffer.length);
                // A negative read is an AudioRecord error code, reported as CONFLICT_RECORDER with
                // the code in the message.
                if (read < 0) {
                    error = ActCode.CONFLICT_RECORDER;
                    RecorderService.setMsg("The microphone can't be read (" + read + ")");
                    break;
                }
                // Buffers read while paused are thrown away, so paused time is neither in the file
                // nor in the count.
                if (read == 0 || mState != STATE_RECORDING) {
                    continue;
                }
                mOut.write(buffer, 0, read);
                mDataBytes += read;
                updateCount();
                RecorderService.sendLevels(mContext, buffer, read);
            }
        } catch (IOException e) {
            error = RecorderService.errorOfPath(mTempFile);
            RecorderService.setMsg(e.getMessage());
        }
        // On an error this thread finishes the file itself, so a later stop finds mOut null in
        // finish.
        if (error != ActCode.NO_ERROR) {
            finish();
            RecorderService.setRecording(false);
            RecorderService.sendError(mContext, error);
        }
    }

    private void updateCount() {
        // Whole seconds from 2 bytes per sample, times channels, times rate: 176400 bytes of
        // 16-bit stereo at 44100 Hz is 1 second.
        RecorderService.count = (int) (mDataBytes / (2L * mChannels * mSampleRate));
    }

    public void pause() {
        if (mState == STATE_RECORDING) {
            mState = STATE_PAUSE;
        }
    }

    public void resume() {
        if (mState == STATE_PAUSE) {
            mState = STATE_RECORDING;
        }
        // Refreshes the count even when the recorder wasn't paused.
        updateCount();
    }

    /**
     * Ends the recording and leaves the finished <name>.wav.
     */
    public void stop() {
        Thread thread = mThread;
        if (mState == STATE_RECORDING || mState == STATE_PAUSE) {
            // The loop sees STOPPED once its current read returns.
            mState = STATE_STOPPED;
        }
        try {
            // Joining first means no write is in progress when finish seeks back and rewrites the
            // header.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Completes the header, closes the file and renames it to .wav; only the first call does anything.
     */
    private synchronized void finish() {
        if (mOut == null) {
            return;
        }
        // Also ends the loop when finish runs on the recording thread after an error.
        mState = STATE_STOPPED;
        mAudioRecord.stop();
        mAudioRecord.release();
        try {
            mOut.seek(0);
            mOut.write(header(mSampleRate, mChannels, mDataBytes));
            mOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOut = null;
        // The .wav name appears only here, after the header rewrite and close.
        new File(mTempFile).renameTo(new File(mWavFile));
    }

    /**
     * The 44-byte header of a 16-bit PCM WAV file holding dataBytes of samples.
     */
    public static byte[] header(int sampleRate, int channels, long dataBytes) {
        int byteRate = sampleRate * channels * 2;
        byte[] h = new byte[44];
        putString(h, 0, "RIFF");
        // RIFF size is the file length minus 8: the 36 header bytes after this field plus the
        // data.
        putInt(h, 4, (int) (36 + dataBytes));
        putString(h, 8, "WAVEfmt ");
        // fmt chunk of 16 bytes with format 1, plain PCM.
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        // Bytes per second and bytes per frame: 44100 Hz mono gives 88200 and 2.
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * 2);
        putShort(h, 34, 16);
        putString(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        return h;
    }

    private static void putString(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int offset, int v) {
        // Little-endian, as WAV stores it: the low 16 bits first, then the high 16 bits.
        putShort(b, offset, v);
        putShort(b, offset + 2, v >> 16);
    }

    private static void putShort(byte[] b, int offset, int v) {
        // Low byte first; each cast keeps only the lowest 8 bits.
        b[offset] = (byte) v;
        b[offset + 1] = (byte) (v >> 8);
    }

    /**
     * One of the STATE_ constants; 3 (STATE_PAUSE) while paused.
     */
    public int getCurrentState() {
        return mState;
    }

    /**
     * The file being written now (<name>.temp).
     */
    public String getAudioFile() {
        return mTempFile;
    }
}
