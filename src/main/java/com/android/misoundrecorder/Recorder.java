/*
 * Runs an MP3 recording. startRecording stops any earlier one, sets up a LAME encoder, opens the
 * microphone and the output file, publishes them in the static fields, then starts a thread
 * running record. That thread reads PCM buffers and drops them while
 * RecorderService.FLAG_ON_PAUSE_STATE is set. Otherwise it splits each frame into left and right
 * ints for LAME, appends the encoded bytes and sends levels to RecorderService, until mRunning
 * turns false. stopRecording clears mRunning, joins the thread so the flush and close are done,
 * then stops the microphone.
 */
package com.android.misoundrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alvivel.voice.recorder.utils.ActCode;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The MP3 recorder: reads PCM from AudioRecord and encodes it with LAME (jump3r, pure Java) into
 * <save folder>/<name>.mp3. One recording runs at a time in the process, so its state is static and any
 * instance stops it. While RecorderService.FLAG_ON_PAUSE_STATE is set the input is read and dropped.
 */
public class Recorder {
    /**
     * Application context, so keeping it doesn't hold on to an activity.
     */
    private Context mContext;
    private static File mSampleFile;
    private static AudioRecord mAudioRecord;
    private static Thread mThread;
    /**
     * Loop flag shared by the caller and the recording thread; volatile so the loop sees a stop on
     * its next pass.
     */
    private static volatile boolean mRunning;
    /**
     * Counts samples across all channels, the same unit as mSampleRate.
     */
    private static volatile long mSamples;
    /**
     * Starts at 1 so progress never divides by zero before the first recording.
     */
    private static int mSampleRate = 1;

    public Recorder(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Starts recording into <save folder>/<fileName><extension>; throws when the microphone or the file can't be
     * opened. The callers pass maxFileSize -1 (no limit) and isAppend false; neither changes anything here.
     *
     * @param channels AudioFormat.CHANNEL_IN_MONO (16) or CHANNEL_IN_STEREO (12)
     * @param bitRate  in kbps
     * @param quality  LAME's quality, 0 (best) to 9
     * @param scale    the gain applied to the input
     */
    public boolean startRecording(String fileName, String extension, long maxFileSize, int channels, int samplingRate,
                                  int bitRate, int quality, float scale, boolean isAppend) {
        // Ends and joins any running recording first, so at most one thread writes.
        stopRecording();
        int numChannels = channels == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        final Lame lame = new Lame();
        // Built before the microphone opens, so rejected encoder settings throw with nothing to
        // release.
        final LameGlobalFlags gfp = initLame(lame, numChannels, samplingRate, bitRate, quality, scale);
        final int bufferSize = AudioRecord.getMinBufferSize(samplingRate, channels, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samplingRate, channels,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        // Each failure after this point releases the AudioRecord before throwing.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IllegalStateException("AudioRecord not initialized");
        }
        File sampleFile = new File(SoundRecorderPreferenceActivity.getChangSavePath(mContext), fileName + extension);
        final FileOutputStream out;
        try {
            out = new FileOutputStream(sampleFile);
        } catch (IOException e) {
            audioRecord.release();
            throw new IllegalStateException(e);
        }
        // The static fields change only after both the microphone and the file have opened.
        audioRecord.startRecording();
        mAudioRecord = audioRecord;
        mSampleFile = sampleFile;
        // Samples per second over all channels, e.g. 44100 Hz stereo gives 88200.
        mSampleRate = samplingRate * numChannels;
        mSamples = 0;
        mRunning = true;
        RecorderService.setFilePath(sampleFile.getAbsolutePath());
        RecorderService.setRecording(true);
        final Context context = mContext;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The encoder, stream and AudioRecord are handed in as arguments, not read from
                // the static fields.
                record(context, audioRecord, lame, gfp, out, bufferSize);
            }
        }, "Mp3Recorder");
        mThread.start();
        return true;
    }

    private static LameGlobalFlags initLame(Lame lame, int numChannels, int samplingRate, int bitRate, int quality,
                                            float scale) {
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        // Connects the jump3r modules to one another; lame_init and the encode calls below work
        // through these links.
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags gfp = lame.lame_init();
        gfp.num_channels = numChannels;
        gfp.in_samplerate = samplingRate;
        gfp.out_samplerate = samplingRate;
        gfp.mode = numChannels == 2 ? MPEGMode.JOINT_STEREO : MPEGMode.MONO;
        // Constant bit rate at brate kbps.
        gfp.VBR = VbrMode.vbr_off;
        gfp.brate = bitRate;
        gfp.quality = quality;
        gfp.scale = scale;
        id3.id3tag_init(gfp);
        // Neither an automatic ID3 tag nor ReplayGain analysis is produced.
        gfp.write_id3tag_automatic = false;
        gfp.findReplayGain = false;
        // A negative result means LAME rejected this mix of rates, bit rate and mode.
        if (lame.lame_init_params(gfp) < 0) {
            throw new IllegalArgumentException("MP3 encoder: unsupported parameters");
        }
        return gfp;
    }

    private static void record(Context context, AudioRecord audioRecord, Lame lame, LameGlobalFlags gfp,
                               FileOutputStream out, int bufferSize) {
        int channels = gfp.num_channels;
        byte[] pcm = new byte[bufferSize];
        // Sized once from the read size: bufferSize bytes hold bufferSize/2 16-bit samples, the
        // most one channel can get from a read.
        short[] samples = new short[bufferSize / 2];
        int[] left = new int[bufferSize / 2];
        int[] right = new int[bufferSize / 2];
        // LAME's worst-case output size, 1.25 times the samples per channel plus 7200 bytes.
        byte[] mp3 = new byte[(int) (1.25 * bufferSize / 2) + 7200];
        int error = ActCode.NO_ERROR;
        try {
            while (mRunning) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    error = ActCode.CONFLICT_RECORDER;
                    RecorderService.setMsg("The microphone can't be read (" + read + ")");
                    break;
                }
                // Reading continues while paused, but those buffers are neither encoded nor
                // counted.
                if (read == 0 || RecorderService.FLAG_ON_PAUSE_STATE) {
                    continue;
                }
                // Whole frames only: 4096 bytes of stereo give n = 1024 frames, each a left and a
                // right sample.
                int n = read / 2 / channels;
                // Decodes little-endian 16-bit samples, interleaved left and right for stereo.
                ByteBuffer.wrap(pcm, 0, n * 2 * channels).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                        .get(samples, 0, n * channels);
                for (int i = 0; i < n; i++) {
                    // For mono, channels-1 is 0, so both arrays get the same sample; the 16-bit
                    // shift puts each sample at the top of the int range that
                    // lame_encode_buffer_int takes.
                    left[i] = samples[i * channels] << 16;
                    right[i] = samples[i * channels + channels - 1] << 16;
                }
                int encoded = lame.lame_encode_buffer_int(gfp, left, right, n, mp3, 0, mp3.length);
                out.write(mp3, 0, encoded);
                // Counted across channels to match mSampleRate.
                mSamples += n * channels;
                // Only the bytes of whole frames go to the level meter.
                RecorderService.sendLevels(context, pcm, n * 2 * channels);
            }
            // Writes LAME's buffered last frames after the loop ends, after a read error too; only
            // an IOException skips it.
            out.write(mp3, 0, lame.lame_encode_flush(gfp, mp3, 0, mp3.length));
            lame.lame_close(gfp);
        } catch (IOException e) {
            error = RecorderService.errorOfPath(mSampleFile.getAbsolutePath());
            RecorderService.setMsg(e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On an error the thread stops the microphone itself and tells RecorderService.
        if (error != ActCode.NO_ERROR) {
            mRunning = false;
            audioRecord.stop();
            audioRecord.release();
            RecorderService.setRecording(false);
            RecorderService.sendError(context, error);
        }
    }

    /**
     * Ends the running recording, if any, and waits until the file is complete.
     */
    public void stopRecording() {
        Thread thread = mThread;
        // Nothing to stop before the first recording, or after an earlier stop cleared mThread.
        if (thread == null) {
            return;
        }
        mRunning = false;
        try {
            // Waiting here means the flush and close are done when this returns.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThread = null;
        // After a record error the thread has already released the AudioRecord, so its state is no
        // longer INITIALIZED and it isn't stopped twice.
        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.stop();
            mAudioRecord.release();
        }
        RecorderService.setRecording(false);
    }

    /**
     * The WAV recorder counts RecorderService.count itself; this only resets it when a WAV recording ends.
     */
    public void stopTimerWav() {
        RecorderService.count = 0;
    }

    public File sampleFile() {
        return mSampleFile;
    }

    /**
     * Seconds recorded so far (paused time left out).
     */
    public int progress() {
        // Whole seconds: 882000 samples of 44100 Hz stereo (88200 per second) give 10.
        return (int) (mSamples / mSampleRate);
    }
}
