package com.alvivel.voice.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.alvivel.voice.recorder.wav.RecordServiceWAV;
import com.android.misoundrecorder.Recorder;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: real recordings made by the app's own recorders (Recorder for MP3, RecordServiceWAV for
 * WAV) from a 440 Hz tone fed through ShadowAudioRecord (44100 Hz, mono; MP3 at 128 kbps), and register(), which
 * gives Robolectric's MediaPlayer and MediaMetadataRetriever a file's real duration.
 * Make the files before starting the screen under test: while a file is made RecorderService.isRecording() is
 * briefly true and an open player gets the recording start and finish messages.
 */
final class Recordings {
    static final int RATE = 44100;

    private Recordings() {
    }

    /**
     * folder/name.mp3 ("name" may already end in .mp3), a tone of the given length.
     */
    static File mp3(File folder, String name, int seconds) {
        Context app = RuntimeEnvironment.getApplication();
        File out = new File(folder, name.endsWith(".mp3") ? name : name + ".mp3");
        String savedPath = RecorderService.getFilePath();
        Tone tone = Tone.install(seconds * (long) RATE);
        try {
            new File(SoundRecorderPreferenceActivity.getChangSavePath(app)).mkdirs();
            Recorder recorder = new Recorder(app);
            recorder.startRecording("recordings_helper_" + System.nanoTime(), ".mp3", -1,
                    AudioFormat.CHANNEL_IN_MONO, RATE, 128, 5, 1f, false);
            tone.awaitDrained();
            recorder.stopRecording();
            folder.mkdirs();
            Files.move(recorder.sampleFile().toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new AssertionError(e);
        } finally {
            ShadowAudioRecord.clearSource();
            RecorderService.setFilePath(savedPath);
        }
        return out;
    }

    /**
     * folder/name.wav ("name" may already end in .wav), 16-bit PCM, a tone of the given length.
     */
    static File wav(File folder, String name, int seconds) {
        Context app = RuntimeEnvironment.getApplication();
        String base = new File(folder, name.endsWith(".wav") ? name.substring(0, name.length() - 4) : name).getPath();
        String savedPath = RecorderService.getFilePath();
        Tone tone = Tone.install(seconds * (long) RATE);
        try {
            folder.mkdirs();
            RecordServiceWAV.mStartRecord(app, base, AudioFormat.CHANNEL_IN_MONO, RATE);
            tone.awaitDrained();
            RecordServiceWAV.mStopRecord(app);
        } finally {
            ShadowAudioRecord.clearSource();
            RecorderService.setFilePath(savedPath);
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        }
        File out = new File(base + ".wav");
        if (!out.exists()) {
            throw new AssertionError("no WAV was written: " + out);
        }
        return out;
    }

    /**
     * Robolectric's MediaPlayer (by path or file Uri) and MediaMetadataRetriever get the file's real duration.
     */
    static void register(File f) {
        Context app = RuntimeEnvironment.getApplication();
        int ms = durationMs(f);
        String path = f.getAbsolutePath();
        Uri uri = Uri.fromFile(f);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
    }

    /**
     * The duration in ms: from the header of a WAV file, from the frame headers of an MP3 file.
     */
    static int durationMs(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] b = new byte[(int) in.length()];
            in.readFully(b);
            if (f.getName().endsWith(".wav")) {
                return (int) ((b.length - 44) * 1000L / le32(b, 28));
            }
            int[][] rates = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};
            int[][] kbps = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
                    {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
            int pos = 0;
            if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
                pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
            }
            long samples = 0;
            int rate = 0;
            while (pos + 4 <= b.length) {
                if ((b[pos] & 0xff) != 0xff || (b[pos + 1] & 0xe0) != 0xe0) {
                    pos++;
                    continue;
                }
                int version = (b[pos + 1] >> 3) & 3;
                int bitrate = kbps[version == 3 ? 0 : 1][(b[pos + 2] >> 4) & 15] * 1000;
                rate = rates[version][(b[pos + 2] >> 2) & 3];
                int frameSamples = version == 3 ? 1152 : 576;
                int length = frameSamples / 8 * bitrate / rate + ((b[pos + 2] >> 1) & 1);
                if (bitrate == 0 || rate == 0 || length <= 0) {
                    pos++;
                    continue;
                }
                samples += frameSamples;
                pos += length;
            }
            return rate == 0 ? 0 : (int) (samples * 1000 / rate);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static int le32(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
    }

    /**
     * A 440 Hz tone for every AudioRecord: feed() hands out so many frames, then reads return nothing; once a
     * read finds nothing left, the recorder has handled everything fed before.
     */
    static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        private int rate = RATE;
        private int channels = 1;
        private long frames;
        private long position;
        private boolean drained;

        private Tone(long frames) {
            this.frames = frames;
        }

        /**
         * Installs a tone for every new AudioRecord, with so many frames ready to read.
         */
        static Tone install(long frames) {
            final Tone tone = new Tone(frames);
            ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
                @Override
                public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                    synchronized (tone) {
                        tone.rate = audioRecord.getSampleRate();
                        tone.channels = audioRecord.getChannelCount();
                    }
                    return tone;
                }
            });
            return tone;
        }

        /**
         * Hands out so many more seconds of tone and waits until the recorder has taken them all.
         */
        void feedSeconds(double seconds) {
            feed((long) (seconds * rate));
        }

        /**
         * Hands out so many more frames and waits until the recorder has taken them all.
         */
        void feed(long more) {
            synchronized (this) {
                frames += more;
                drained = false;
            }
            awaitDrained();
        }

        synchronized void awaitDrained() {
            long end = System.currentTimeMillis() + 20000;
            while (!drained && System.currentTimeMillis() < end) {
                try {
                    wait(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            if (!drained) {
                throw new AssertionError("the recorder did not take the tone");
            }
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            synchronized (this) {
                int n = (int) Math.min(sizeInBytes / (2 * channels), frames);
                if (n > 0) {
                    for (int i = 0; i < n; i++, position++) {
                        short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * position / rate));
                        for (int c = 0; c < channels; c++) {
                            int at = offsetInBytes + (i * channels + c) * 2;
                            audioData[at] = (byte) v;
                            audioData[at + 1] = (byte) (v >> 8);
                        }
                    }
                    frames -= n;
                    return n * 2 * channels;
                }
                drained = true;
                notifyAll();
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0;
        }
    }
}
