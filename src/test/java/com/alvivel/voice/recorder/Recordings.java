package com.alvivel.voice.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivel.voice.recorder.wav.RecordServiceWAV;
import com.android.misoundrecorder.Recorder;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.falconware.prestissimo.SoundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper.
 * <ul>
 * <li>The host's part: host() (permissions, mounted storage with free space, the save folder), freeSpace(), the
 * media store (LegacyMediaStore), the playback service and the services the app starts (Services).</li>
 * <li>Real recordings made by the app's own recorders (Recorder for MP3, RecordServiceWAV for WAV) from a 440 Hz
 * tone fed through ShadowAudioRecord (44100 Hz, mono; MP3 at 128 kbps), and register(), which gives Robolectric's
 * MediaPlayer and MediaMetadataRetriever a file's real duration. Make the files before starting the screen under
 * test: while a file is made RecorderService.isRecording() is briefly true and an open player gets the recording
 * start and finish messages.</li>
 * <li>The screens as a user reaches them, and what they show.</li>
 * </ul>
 */
final class Recordings {
    static final int RATE = 44100;
    /** The permissions the app asks for. */
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /** Recordings made by cached(), by kind and length. */
    private static final Map<String, byte[]> MADE = new HashMap<>();

    private Recordings() {
    }

    // ---- the host ----

    /**
     * The host's part: the permissions granted, external storage mounted with 2 GiB free (see freeSpace), the save
     * folder made. Returns the save folder.
     */
    static File host() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        freeSpace(1 << 19);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(SoundRecorderPreferenceActivity.getChangSavePath(app));
        folder.mkdirs();
        return folder;
    }

    /**
     * So many free 4 KiB blocks on external storage and on its parent folder: Robolectric's app-specific external
     * folder lies there, beside external storage, and the app takes it for an SD card.
     */
    static void freeSpace(int blocks) {
        File storage = Environment.getExternalStorageDirectory();
        freeSpace(storage, blocks);
        freeSpace(storage.getParentFile(), blocks);
    }

    /** So many free 4 KiB blocks (of 2^20) on the storage under folder. */
    static void freeSpace(File folder, int blocks) {
        ShadowStatFs.registerStats(folder, 1 << 20, blocks, blocks);
    }

    /**
     * The platform's media store as it is for this app (targetSdk 23), which takes the _data column (Robolectric's
     * refuses it); keeps the rows inserted.
     */
    static final class LegacyMediaStore extends ContentProvider {
        final List<ContentValues> inserted = new ArrayList<>();

        /** A new one in the media store's place. */
        static LegacyMediaStore install() {
            LegacyMediaStore store = new LegacyMediaStore();
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
            return store;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }
    }

    /**
     * The system binds the app to its in-process playback service; a player opened before (by an earlier test or
     * screen) must not get the next one's messages.
     */
    static void playbackService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class),
                Robolectric.buildService(SoundService.class).create().get().onBind(null));
        FilePlayActivity.mHandlerControl = null;
    }

    /** What the system does with the services the app starts and stops: one running instance of each. */
    static final class Services {
        private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

        @SuppressWarnings("unchecked")
        void run() {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!running.containsKey(name)) {
                    try {
                        running.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent)
                                .create());
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                }
                running.get(name).withIntent(intent).startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
            idle();
        }
    }

    /** After a test that records: stops what may still record and resets the recorder's shared state. */
    static void stopRecordings() {
        Application app = RuntimeEnvironment.getApplication();
        new Recorder(app).stopRecording();
        RecordServiceWAV.mStopRecord(app);
        RecorderService.FLAG_ON_PAUSE_STATE = false;
        RecorderService.STATE_RECORDING = RecorderService.STATE_START;
        ShadowAudioRecord.clearSource();
    }

    // ---- the screens, as a user reaches them ----

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by ms. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while background threads work, until done holds (10 s at most). */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(10);
            idle();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's start: the main screen. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The screen from started last, which must be a cls, set up. */
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return screen;
    }

    /** The class of the screen from started last. */
    static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The list, opened with main's file-list tab. */
    static ListFileActivity openList(MainActivity main) {
        main.findViewById(R.id.tabFileList).performClick();
        return started(main, ListFileActivity.class);
    }

    /** The app's start, then its file list. */
    static ListFileActivity openList() {
        return openList(main());
    }

    /** The player, opened with the play icon of the list's row. */
    static FilePlayActivity play(ListFileActivity list, int row) {
        ListView rows = list.findViewById(R.id.listfile);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.ivPlay).performClick();
        return started(list, FilePlayActivity.class);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The latest alert's message (null: no alert). */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    // ---- recordings ----

    /**
     * folder/name.mp3 ("name" may already end in .mp3), a tone of the given length; registered.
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
        register(out);
        return out;
    }

    /**
     * folder/name.wav ("name" may already end in .wav), 16-bit PCM, a tone of the given length; registered.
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
        register(out);
        return out;
    }

    /**
     * dir/name ("x.mp3" or "x.wav"), a tone of that many seconds, registered: made once per kind and length by the
     * app's recorders, then copied.
     */
    static File cached(File dir, String name, int seconds) {
        String key = name.substring(name.length() - 3) + seconds;
        File f = new File(dir, name);
        try {
            if (!MADE.containsKey(key)) {
                File made = name.endsWith(".mp3") ? mp3(dir, name, seconds) : wav(dir, name, seconds);
                MADE.put(key, Files.readAllBytes(made.toPath()));
            }
            dir.mkdirs();
            Files.write(f.toPath(), MADE.get(key));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        register(f);
        return f;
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
