/*
 * Runs the recorder app's main jobs end to end under Robolectric and checks what a user would see
 * and get. Each test opens the main screen through the Recordings helpers, taps views, feeds a
 * tone of a set length and runs the services the app has started, and then reads the screen,
 * notification, toasts, dialogs and the written MP3 or WAV file. The setup gives every test a
 * prepared storage folder and a fresh tone. The teardown clears the static recorder state that
 * outlives a test. MP3 output is measured by decoding it, and WAV output by parsing its 44-byte
 * header.
 */
package com.alvivel.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alvivel.voice.recorder.Recordings.PERMISSIONS;
import static com.alvivel.voice.recorder.Recordings.alertMessage;
import static com.alvivel.voice.recorder.Recordings.click;
import static com.alvivel.voice.recorder.Recordings.freeSpace;
import static com.alvivel.voice.recorder.Recordings.icon;
import static com.alvivel.voice.recorder.Recordings.idle;
import static com.alvivel.voice.recorder.Recordings.idleFor;
import static com.alvivel.voice.recorder.Recordings.main;
import static com.alvivel.voice.recorder.Recordings.startedClass;
import static com.alvivel.voice.recorder.Recordings.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioRecord;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alvivel.voice.recorder.visualizer.VisualizerView;
import com.alvivel.voice.recorder.wav.RecordServiceWAV;
import com.android.misoundrecorder.Recorder;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import de.sciss.jump3r.lowlevel.LameDecoder;
import de.sciss.jump3r.mp3.LameGlobalFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen's recording jobs, run from the app's start: tap record, feed a tone, tap stop, read
 * the file. The host's part: Recordings.host() (permissions, mounted storage with free space), the tone, and
 * running the services the app starts (Recordings.Services).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private Application app;
    private File folder;
    private Recordings.Tone tone;
    /**
     * One runner per test instance, so the services started in one test are run only within that
     * test.
     */
    private final Recordings.Services services = new Recordings.Services();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host's recordings folder, which is where later tests expect new files and which one
        // test expects to stay empty.
        folder = Recordings.host();
        tone = Recordings.Tone.install(0);
    }

    @After
    public void tearDown() {
        // RecorderService and MainActivity keep their state in static fields, so the next test
        // would otherwise start with this test's counters, timer and flags.
        Recordings.stopRecordings();
        if (MainActivity.recordCounter != null) {
            MainActivity.recordCounter.cancel();
        }
        RecorderService.count = 0;
        RecorderService.isCantCalFreeSpace = false;
    }

    /** The main screen, then its record button, in the given format; the services it starts run. */
    private MainActivity startRecording(boolean wav) {
        // The format has to be stored before main() creates the screen, so the recording started
        // by the click uses it.
        SoundRecorderPreferenceActivity.setIsWav(app, wav);
        MainActivity main = main();
        click(main, R.id.layout_start);
        // Runs the service that the record tap started; without this the WAV path has no recorder
        // running.
        services.run();
        return main;
    }

    /** Lets the screen's one-second timer (a real Timer) tick. */
    private static void tick() throws InterruptedException {
        // Slightly more than one second, so the real timer has fired once before idle() runs what
        // it posted to the main thread.
        Thread.sleep(1100);
        idle();
    }

    /** The record button's icon. */
    private static int recordIcon(MainActivity main) {
        return icon(main, R.id.btnStartRecord);
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** Decodes an MP3 file with LAME's decoder; returns {samples per channel, sample rate}. */
    private static int[] decode(File mp3) throws Exception {
        LameDecoder decoder = new LameDecoder(mp3.getAbsolutePath());
        // The sample count and the stream flags are private in LameDecoder, so they are read by
        // reflection.
        Field wavsize = LameDecoder.class.getDeclaredField("wavsize");
        Field gfp = LameDecoder.class.getDeclaredField("gfp");
        wavsize.setAccessible(true);
        gfp.setAccessible(true);
        // Sized for 1152 samples in two 16-bit channels (1152 × 2 × 2 bytes).
        ByteBuffer buffer = ByteBuffer.allocate(1152 * 4);
        // Starting at -1 makes the loop decode at least once; it stops at the first decode call
        // that adds no samples, which marks the end of the stream.
        int samples = -1;
        while (samples != (int) wavsize.get(decoder)) {
            samples = (int) wavsize.get(decoder);
            decoder.decode(buffer, false);
        }
        decoder.close();
        // The sample rate comes from the decoder's flags, which are still readable after close().
        return new int[]{samples, ((LameGlobalFlags) gfp.get(decoder)).in_samplerate};
    }

    /** {channels, sample rate, bits, data bytes} from a WAV header, after checking that it is one. */
    private static int[] wavHeader(File wav) throws Exception {
        byte[] h = new byte[44];
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            in.readFully(h);
        }
        // Checks the fixed offsets of a canonical 44-byte header: RIFF size at 4 is the file
        // length minus 8, audio format 1 at 20 (PCM), and data size at 40 is the file length minus
        // 44.
        assertEquals("RIFF", new String(h, 0, 4, "US-ASCII"));
        assertEquals(wav.length() - 8, Recordings.le32(h, 4));
        assertEquals("WAVEfmt ", new String(h, 8, 8, "US-ASCII"));
        assertEquals(1, h[20]);
        assertEquals("data", new String(h, 36, 4, "US-ASCII"));
        assertEquals(wav.length() - 44, Recordings.le32(h, 40));
        int rate = Recordings.le32(h, 24);
        // The byte rate at 28 must equal rate × channels × 2, which assumes 16-bit samples; for
        // 44100 Hz mono this gives 88200.
        assertEquals(rate * h[22] * 2, Recordings.le32(h, 28));
        // The channel count and bit depth are single header bytes, which is enough for the small
        // values expected here.
        return new int[]{h[22], rate, h[34], Recordings.le32(h, 40)};
    }

    private Notification notification() {
        // The app's notification is looked up by this fixed id; the result is null once it has
        // been cancelled, and the Close test depends on that.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(62198738);
    }

    /** Taps the notification's button with that title (null: the notification itself). */
    private void tapNotification(String title) throws Exception {
        Notification notification = notification();
        if (title == null) {
            notification.contentIntent.send();
        } else {
            boolean found = false;
            // Sends every action whose title matches, and the assertion fails when none matches.
            for (Notification.Action action : notification.actions) {
                if (title.equals(action.title.toString())) {
                    action.actionIntent.send();
                    found = true;
                }
            }
            assertTrue(title, found);
        }
        // The sent intents reach the app only after the main looper idles, and any service they
        // start still has to be run.
        idle();
        services.run();
    }

    // ---- one test per job, as a user would do it ----

    @Test
    public void recordMp3() throws Exception {
        // At 22050 Hz and 32 kbps, two seconds of audio should come to about 32000 / 8 × 2 = 8000
        // bytes, which is checked within 1000 bytes below.
        SoundRecorderPreferenceActivity.setSampleRate(app, 22050);
        SoundRecorderPreferenceActivity.setBitrate(app, 32);
        MainActivity main = main();
        click(main, R.id.layout_start);
        assertTrue(RecorderService.isRecording());
        assertEquals(R.drawable.mic_stop, recordIcon(main));
        tone.feedSeconds(2);
        tick();
        assertEquals("00:02", text(main, R.id.recodeTimer));
        // The live size label has one digit on each side of the point, for example "7.8 KB".
        assertTrue(text(main, R.id.tvRecordedFileSize), text(main, R.id.tvRecordedFileSize).matches("\\d\\.\\d KB"));

        click(main, R.id.layout_start);
        assertFalse(RecorderService.isRecording());
        assertEquals(R.drawable.mic_start, recordIcon(main));
        File mp3 = new File(RecorderService.getFilePath());
        assertEquals(folder, mp3.getParentFile());
        // New files are named from the start time, year first and separated by underscores.
        assertTrue(mp3.getName(), mp3.getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp3"));
        int[] decoded = decode(mp3);
        assertEquals(22050, decoded[1]);
        // Decoded samples divided by the 22050 Hz rate give the length in seconds, which must be
        // 2.0 ± 0.1.
        assertEquals(2.0, decoded[0] / 22050.0, 0.1);
        assertEquals(32000 / 8 * 2, mp3.length(), 1000);
    }

    @Test
    public void recordWav() throws Exception {
        MainActivity main = startRecording(true);
        assertTrue(RecorderService.isRecording());
        String wavPath = RecordServiceWAV.getmFileName();
        // During recording the PCM goes to a .temp file beside the target, and the .wav file is
        // absent until the stop has been processed.
        File temp = new File(wavPath.replace(".wav", ".temp"));
        tone.feedSeconds(2);
        tick();
        assertTrue(temp.exists());
        assertFalse(new File(wavPath).exists());
        assertEquals("00:02", text(main, R.id.recodeTimer));
        // Two seconds of 44100 Hz mono 16-bit audio is 176400 bytes, and 176400 / 1024 = 172.27,
        // which is shown as "172.3 KB".
        assertEquals("172.3 KB", text(main, R.id.tvRecordedFileSize));

        click(main, R.id.layout_start);
        // The stop is finished by the service, which writes the .wav file and deletes the .temp
        // file.
        services.run();
        assertFalse(RecorderService.isRecording());
        assertFalse(temp.exists());
        File wav = new File(wavPath);
        assertEquals(folder, wav.getParentFile());
        int[] header = wavHeader(wav);
        assertEquals(1, header[0]);
        assertEquals(44100, header[1]);
        assertEquals(16, header[2]);
        // The data size is 2 s × 44100 × 2 bytes = 176400.
        assertEquals(2 * 44100 * 2, header[3]);
    }

    @Test
    public void pauseLeavesThePausedTimeOutInBothFormats() throws Exception {
        // The same pause steps run first for MP3 and then for WAV, sharing the static state reset
        // only in tearDown.
        for (boolean isWav : new boolean[]{false, true}) {
            MainActivity main = startRecording(isWav);
            tone.feedSeconds(1);
            click(main, R.id.layout_pause);
            assertTrue(RecorderService.FLAG_ON_PAUSE_STATE);
            // The timer text at the moment of pausing; the two seconds fed and the tick that
            // follow must not change it.
            String shown = text(main, R.id.recodeTimer);
            if (isWav) {
                assertEquals(3, RecordServiceWAV.getInstance().getMediaRecorder().getCurrentState());
            }
            tone.feedSeconds(2);
            tick();
            assertEquals(shown, text(main, R.id.recodeTimer));
            View pause = main.findViewById(R.id.btnPauseRecord);
            // While paused, the pause button blinks, so its visibility read 300 ms apart must
            // differ.
            idleFor(300);
            int blink = pause.getVisibility();
            idleFor(300);
            assertTrue(blink != pause.getVisibility());

            click(main, R.id.btnPauseRecord);
            assertFalse(RecorderService.FLAG_ON_PAUSE_STATE);
            assertEquals(View.VISIBLE, pause.getVisibility());
            tick();
            assertEquals("00:01", text(main, R.id.recodeTimer));
            tone.feedSeconds(1);
            // The recording is paused again and then stopped while paused; afterwards the button
            // must stop blinking and stay visible.
            click(main, R.id.layout_pause);
            click(main, R.id.layout_start);
            services.run();
            assertFalse(RecorderService.FLAG_ON_PAUSE_STATE);
            for (int blinks = 0; blinks < 2; blinks++) {
                idleFor(300);
                assertEquals(View.VISIBLE, pause.getVisibility());
            }
            if (isWav) {
                // Only the one second before the first pause and the one second after resuming are
                // kept, so the file holds 2 s (176400 WAV data bytes, or about 88200 decoded MP3
                // samples); the tone fed while paused is dropped.
                assertEquals(2 * 44100 * 2, wavHeader(new File(RecordServiceWAV.getmFileName()))[3]);
            } else {
                assertEquals(2.0, decode(new File(RecorderService.getFilePath()))[0] / 44100.0, 0.1);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1080dp")
    public void levelBarsShowTheRecordedSound() throws Exception {
        MainActivity main = main();
        VisualizerView bars = (VisualizerView) main.findViewById(R.id.visualizerView);
        click(main, R.id.layout_start);
        // Nothing is drawn in the level colour before any sound has been read.
        assertEquals(0, greenColumns(bars, 0, bars.getWidth()));
        tone.feedSeconds(0.5);
        idle();
        Intent frame = null;
        // The level frames are broadcast with this action; the last one sent is taken. If none was
        // sent, frame stays null and the next line throws.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.alvivel.voice.recorder.broadcast.name".equals(intent.getAction())) {
                frame = intent;
            }
        }
        byte[] pcm = frame.getByteArrayExtra(Constants.BROADCAT_FFT_KEY);
        assertTrue(pcm.length >= 2 * 44);
        int peak = 0;
        // The extra holds little-endian 16-bit PCM: the low byte is masked to 0–255 and the high
        // byte is shifted with its sign, so bytes 0x40 and 0x1F give 8000.
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
        }
        // The fed tone should peak at about 8000 in the broadcast samples.
        assertEquals(8000, peak, 10);
        assertTrue(greenColumns(bars, 0, bars.getWidth()) > 0);
        // the bars right of the centre rise as those left of it do (one bar may sit at a zero crossing)
        int half = bars.getWidth() / 2;
        // The right half must show nearly as many level columns as the left half, within the 8
        // allowed by the note above.
        assertTrue(greenColumns(bars, half, 2 * half) >= greenColumns(bars, 0, half) - 8);
    }

    /** How many pixel columns from x0 to x1 of the view hold a green (level) pixel. */
    private static int greenColumns(View view, int x0, int x1) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.rgb(67, 160, 71)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }


    @Test
    public void freeSpaceAndTimeRemainingOfThePhoneOrTheSdCard() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With no external card path set, the remaining figure comes from the phone storage;
        // pausing and resuming makes the screen recompute it.
        RecorderService.pathExtSDCard = null;
        controller.pause().resume();
        assertEquals("Remaining: 2 GB (~ 36 hours)", text(controller.get(), R.id.tvRecordRemain));
        controller.pause().stop().destroy();

        File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "card");
        File cardFolder = new File(card, "Android/data/com.alvivel.voice.recorder/files/MyRecords");
        cardFolder.mkdirs();
        // Using the 40 MiB note in the WAV timer test, one unit of freeSpace is 4 KiB, so 25600
        // units give 100 MiB, shown as "100 MB".
        freeSpace(card, 25600);
        // The save path and the service's card path both point into the card folder, so the card's
        // free space is the one reported.
        SoundRecorderPreferenceActivity.setChangSavePath(app, cardFolder.getPath());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecorderService.pathExtSDCard = cardFolder.getPath();
        controller.pause().resume();
        assertEquals("Remaining: 100 MB (~ 1 hours)", text(controller.get(), R.id.tvRecordRemain));
    }

    @Test
    public void noRecordingWithoutSpaceOrMountedStorage() throws Exception {
        // 200 units is 800 KiB, which is too little to start recording and gives the storage-full
        // alert.
        freeSpace(200);
        MainActivity main = main();
        click(main, R.id.layout_start);
        assertFalse(RecorderService.isRecording());
        assertEquals(string(R.string.recording_sdcard_full), alertMessage());

        // 1 << 19 units is 2 GiB, so space is no longer the problem and the removed storage is
        // what the alert reports.
        freeSpace(1 << 19);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(main, R.id.layout_start);
        assertFalse(RecorderService.isRecording());
        assertEquals(string(R.string.recording_no_sdcard), alertMessage());
        assertEquals(R.drawable.mic_start, recordIcon(main));
        // Neither refused start leaves a file behind.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void wavStopsBelowOneMegabyteAndOffersToRename() throws Exception {
        // Records what the app inserts into the media store, so the row added after the rename can
        // be checked.
        Recordings.LegacyMediaStore mediaStore = Recordings.LegacyMediaStore.install();
        MainActivity main = startRecording(true);
        tone.feedSeconds(1);
        // Space drops to 800 KiB after one second of audio, so the next timer tick ends the WAV
        // recording.
        freeSpace(200);
        tick();
        assertFalse(RecorderService.isRecording());
        assertNull(main.findViewById(R.id.iv_animation_start).getAnimation());
        assertEquals(string(R.string.recording_no_enough_memory_short), ShadowToast.getTextOfLatestToast());
        File wav = new File(RecordServiceWAV.getmFileName());
        // The file keeps the one second recorded before the stop, which is 88200 data bytes.
        assertEquals(44100 * 2, wavHeader(wav)[3]);

        // The rename dialog appears after a delay, and it offers the file name without its
        // extension.
        idleFor(300);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.etNameFile);
        assertEquals(wav.getName().replace(".wav", ""), name.getText().toString());
        name.setText("memo");
        rename.findViewById(R.id.tvOk).performClick();
        File renamed = new File(wav.getParent(), "memo.wav");
        assertTrue(renamed.exists());
        assertFalse(wav.exists());
        assertFalse(rename.isShowing());
        assertEquals(renamed.getPath(), mediaStore.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("audio/x-wav", mediaStore.inserted.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The last broadcast sent must ask the media scanner to scan the renamed file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(renamed.getPath(), scan.getData().getPath());
    }

    @Test
    public void theNotificationButtonsDriveTheRecording() throws Exception {
        MainActivity main = startRecording(false);
        // Right after start the notification reads "Recording 00:00"; the text changes on later
        // updates, which is why idleFor waits a second before each check.
        assertEquals("Recording 00:00", notification().extras.getString(Notification.EXTRA_TEXT));
        tone.feedSeconds(1);
        tapNotification("Pause");
        assertTrue(RecorderService.FLAG_ON_PAUSE_STATE);
        idleFor(1000);
        assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).startsWith("Paused "));
        tapNotification("Continue");
        assertFalse(RecorderService.FLAG_ON_PAUSE_STATE);
        tapNotification("Stop");
        assertFalse(RecorderService.isRecording());
        assertTrue(new File(RecorderService.getFilePath()).exists());
        idleFor(1000);
        assertEquals("Tap to record", notification().extras.getString(Notification.EXTRA_TEXT));

        // Tapping the notification body starts a recording when none is running, and stops it on
        // the next tap.
        tapNotification(null);
        assertTrue(RecorderService.isRecording());
        assertEquals(R.drawable.mic_stop, recordIcon(main));
        tone.feedSeconds(1);
        tapNotification(null);
        assertFalse(RecorderService.isRecording());

        idleFor(1000);
        tapNotification("Close");
        assertNull(notification());
    }

    @Test
    public void recorderErrorsReachTheScreen() throws Exception {
        // the microphone is taken by another app: reads fail
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        MainActivity main = main();
        click(main, R.id.layout_start);
        new Recorder(app).stopRecording();
        idle();
        assertFalse(RecorderService.isRecording());
        assertEquals(string(R.string.conflict_recorder), alertMessage());
        assertFalse(new File(RecorderService.getFilePath()).exists());
        assertEquals(R.drawable.mic_start, recordIcon(main));

        // the storage fills up during an MP3 recording: the service ends it
        tone = Recordings.Tone.install(0);
        click(main, R.id.layout_start);
        services.run();
        tone.feedSeconds(1);
        // With space cut to 800 KiB, the MP3 recording is ended by the service within a second,
        // keeping the one second already fed.
        freeSpace(200);
        idleFor(1000);
        assertFalse(RecorderService.isRecording());
        assertEquals(R.drawable.mic_start, recordIcon(main));
        assertEquals(1.0, decode(new File(RecorderService.getFilePath()))[0] / 44100.0, 0.1);
    }

    @Test
    public void comingBackShowsTheRecordingOrThePause() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        click(first.get(), R.id.layout_start);
        services.run();
        tone.feedSeconds(1);
        // The first screen is destroyed while recording. The new screen must take up the running
        // recording, show the stop icon, and keep counting from one second.
        first.pause().stop().destroy();
        MainActivity back = main();
        assertEquals(R.drawable.mic_stop, recordIcon(back));
        tick();
        assertEquals("00:01", text(back, R.id.recodeTimer));
        click(back, R.id.layout_start);
        assertFalse(RecorderService.isRecording());

        SoundRecorderPreferenceActivity.setIsWav(app, true);
        first = Robolectric.buildActivity(MainActivity.class).setup();
        click(first.get(), R.id.layout_start);
        services.run();
        tone.feedSeconds(2);
        click(first.get(), R.id.layout_pause);
        // This time the recording is left paused. The new screen shows the two recorded seconds,
        // and its pause button is in the hidden phase of its blink 300 ms later.
        first.pause().stop().destroy();
        back = main();
        assertEquals(R.drawable.mic_stop, recordIcon(back));
        assertEquals("00:02", text(back, R.id.recodeTimer));
        View pause = back.findViewById(R.id.btnPauseRecord);
        idleFor(300);
        assertEquals(View.INVISIBLE, pause.getVisibility());
        click(back, R.id.layout_pause);
        assertFalse(RecorderService.FLAG_ON_PAUSE_STATE);
        assertTrue(RecorderService.isRecording());
    }

    @Test
    public void permissionsAskedThenTheChosenFormatRecords() throws Exception {
        shadowOf(app).denyPermissions(PERMISSIONS);
        SoundRecorderPreferenceActivity.setIsWav(app, true);
        MainActivity main = main();
        // The request code used at launch; tapping record while permissions are still denied asks
        // again with the next code checked.
        assertEquals(2368, shadowOf(main).getLastRequestedPermission().requestCode);
        click(main, R.id.layout_start);
        assertFalse(RecorderService.isRecording());
        assertEquals(2369, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Zero is PackageManager.PERMISSION_GRANTED, so all four permissions are reported granted
        // and the pending WAV recording starts.
        int[] granted = {0, 0, 0, 0};
        main.onRequestPermissionsResult(2369, PERMISSIONS, granted);
        idle();
        services.run();
        assertTrue(RecorderService.isRecording());
        assertTrue(RecordServiceWAV.getmFileName().endsWith(".wav"));
        assertTrue(new File(RecordServiceWAV.getmFileName().replace(".wav", ".temp")).exists());
        assertEquals(R.drawable.mic_stop, recordIcon(main));
        click(main, R.id.layout_start);

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The denial sits at index 2, matching the RECORD_AUDIO permission denied just above; it
        // must produce the permission alert and store -1 in the preference.
        int[] denied = {0, 0, PackageManager.PERMISSION_DENIED, 0};
        main.onRequestPermissionsResult(2369, PERMISSIONS, denied);
        idle();
        assertEquals(string(R.string.permission_message), alertMessage());
        assertEquals(-1, app.getSharedPreferences("MAIN_RECORDER_SHAERING", 0).getInt("EXTRACT_SHARING_IS_DENIED_NOT_ASK", 0));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity main = main();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.tvNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        ((CheckBox) exit.findViewById(R.id.chkTick)).setChecked(true);
        exit.findViewById(R.id.tvYes).performClick();
        // Gives the dialog's close and the screen's finish time to run after Yes.
        idleFor(150);
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());

        // "don't ask again" was ticked: the next back leaves at once
        MainActivity again = main();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // With "don't ask again" ticked, no new dialog is created, so the latest dialog is still
        // the old one.
        assertTrue(ShadowDialog.getLatestDialog() == exit);
    }

    @Test
    public void theTabsOpenTheListAndTheSettings() throws Exception {
        MainActivity main = main();
        click(main, R.id.tabFileList);
        // startedClass gives the class of the activity the screen asked to start.
        assertEquals(ListFileActivity.class.getName(), startedClass(main));
        click(main, R.id.tabSetting);
        assertEquals(SoundRecorderPreferenceActivity.class.getName(), startedClass(main));
    }

    // ---- the rules behind the jobs ----

    @Test
    public void fileNamesAvoidClashesAndFollowThePrefix() throws Exception {
        long now = System.currentTimeMillis();
        // Files are created for each second of the next 30, so whatever second the recording
        // starts in, its timestamp name is taken and gets the "_1" suffix.
        for (int s = 0; s < 30; s++) {
            String taken = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date(now + s * 1000L));
            new File(folder, taken + ".mp3").createNewFile();
        }
        MainActivity main = main();
        click(main, R.id.layout_start);
        click(main, R.id.layout_start);
        assertTrue(RecorderService.getFilePath(), RecorderService.getFilePath().endsWith("_1.mp3"));

        SoundRecorderPreferenceActivity.setIsPrefix(app, true);
        SoundRecorderPreferenceActivity.setPrefixFile(app, "Memo");
        // With the counter at 0, the first prefixed name is plain "Memo.mp3". The next one skips
        // the existing Memo_1.mp3 and becomes Memo_2.mp3, leaving the stored counter at 2.
        SoundRecorderPreferenceActivity.setCountPrefixFile(app, 0);
        new File(folder, "Memo_1.mp3").createNewFile();
        String[] expected = {"Memo.mp3", "Memo_2.mp3"};
        for (String name : expected) {
            click(main, R.id.layout_start);
            click(main, R.id.layout_start);
            assertEquals(new File(folder, name).getPath(), RecorderService.getFilePath());
        }
        assertEquals(2, SoundRecorderPreferenceActivity.getCountPrefixFile(app));
    }

    @Test
    public void pauseBeforeAnyRecordingIsHarmless() throws Exception {
        // With no static timer, pausing has nothing to act on; two pauses must not block the start
        // that follows.
        MainActivity.recordCounter = null;
        MainActivity main = main();
        click(main, R.id.layout_pause);
        click(main, R.id.layout_pause);
        click(main, R.id.layout_start);
        assertTrue(RecorderService.isRecording());
    }

    @Test
    public void theWavTimerTurnsRedInTheLastHalfHour() throws Exception {
        MainActivity main = startRecording(true);
        TextView timer = (TextView) main.findViewById(R.id.recodeTimer);
        tick();
        // With the host's default free space, the time left is more than half an hour and the
        // timer stays white.
        assertEquals(Color.WHITE, timer.getCurrentTextColor());
        // 40 MiB hold about 8 minutes of 44.1 kHz mono WAV
        freeSpace(10240);
        tick();
        assertEquals(Color.RED, timer.getCurrentTextColor());
    }

    @Test
    public void theWavTimerCountsWhenFreeSpaceCantBeMeasured() throws Exception {
        MainActivity main = startRecording(true);
        // With free space marked as unmeasurable, the WAV timer must still count normally.
        RecorderService.isCantCalFreeSpace = true;
        tone.feedSeconds(2);
        tick();
        assertEquals("00:02", text(main, R.id.recodeTimer));
    }

    @Test
    public void theListKeepsOneRecordingSweepAndEndsItWhenClosed() throws Exception {
        MainActivity main = startRecording(false);
        // the host's frames wait for the clock, so the sweeps keep going as on a device
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.tabFileList).performClick();
        ActivityController<ListFileActivity> list =
                Robolectric.buildActivity(ListFileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The record tab keeps its sweep animator in its tag. After the resume the old animator is
        // not running and the tag holds a new, started one, so only one sweep runs at a time.
        ValueAnimator sweep = (ValueAnimator) list.get().findViewById(R.id.tab_record).getTag();
        list.pause().resume();
        assertFalse(sweep.isStarted());
        sweep = (ValueAnimator) list.get().findViewById(R.id.tab_record).getTag();
        assertTrue(sweep.isStarted());
        list.pause().stop().destroy(); // and closing the screen ends its sweep
        assertFalse(sweep.isStarted());
    }

    @Test
    public void aFailedStartFromTheNotificationKeepsTheRecordIcon() throws Exception {
        MainActivity main = main();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The same broadcast the notification body sends; with storage removed, the start fails
        // and the screen must keep the record icon.
        app.sendBroadcast(new Intent("com.alvivel.voice.recorder.broadcast").putExtra("notifyAction", "notifyTouch"));
        idle();
        assertFalse(RecorderService.isRecording());
        assertEquals(R.drawable.mic_start, recordIcon(main));
    }
}
