/*
 * Robolectric tests that open the cutter screen the way the app does and check loading, the
 * waveform, the markers, playback, previews, saving, the guide dialog and cleanup. The later tests
 * check CheapSoundFile's MP3 and WAV reading and writing directly, plus the duration text. The
 * shared helpers drive the UI through real touch and key events and through idle and frame steps
 * of the main looper. Each test makes its recordings with Recordings.cached in a host folder, and
 * every save is checked against the files written there and the rows recorded by the installed
 * media store.
 */
package com.alvivel.voice.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alvivel.voice.recorder.Recordings.click;
import static com.alvivel.voice.recorder.Recordings.idle;
import static com.alvivel.voice.recorder.Recordings.idleFor;
import static com.alvivel.voice.recorder.Recordings.idleUntil;
import static com.alvivel.voice.recorder.Recordings.openList;
import static com.alvivel.voice.recorder.Recordings.sleep;
import static com.alvivel.voice.recorder.Recordings.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvivel.voice.recorder.maker.CheapSoundFile;
import com.alvivel.voice.recorder.maker.CutterAccess;
import com.alvivel.voice.recorder.maker.GuideDialog;
import com.alvivel.voice.recorder.maker.PreferenceUtil;
import com.alvivel.voice.recorder.maker.RingtoneEditActivity;
import com.alvivel.voice.recorder.maker.WaveformView;
import com.alvivel.voice.recorder.utils.AudioLoadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cutter, opened as the list's cut and the player's editor button open it, on MP3 and WAV
 * recordings made by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CutterTest {
    private Application app;
    private File folder;
    /**
     * Records each ContentValues the cutter inserts, in order, so the save tests can read the k-th
     * row.
     */
    private Recordings.LegacyMediaStore mediaStore;
    private ListFileActivity list;
    /**
     * Kept so a test can rotate the screen, or pause, stop and destroy it, after open.
     */
    private ActivityController<RingtoneEditActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = Recordings.host();
        // Each test starts with a new host folder and a new media store, so files and rows from
        // one test don't reach the next.
        mediaStore = Recordings.LegacyMediaStore.install();
    }

    /** folder/name: a tone of that many seconds recorded by the app (made once, then copied). */
    private File rec(String name, int seconds) {
        return Recordings.cached(folder, name, seconds);
    }

    /** The cutter as the list's cut starts it: ACTION_EDIT with the path as data. */
    private static Intent cutIntent(File f) {
        // Uri.parse of a bare path gives a Uri with no scheme, which is the form the list's cut
        // button sends.
        return new Intent(Intent.ACTION_EDIT, Uri.parse(f.getPath()))
                .setClassName(RuntimeEnvironment.getApplication(), RingtoneEditActivity.class.getName());
    }

    private RingtoneEditActivity open(Intent intent, boolean closeGuide) {
        // setup() runs create, start, resume and makes the view visible before the load starts.
        controller = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup();
        RingtoneEditActivity a = controller.get();
        // Loading ends in one of three ways: the info caption fills in, the screen finishes, or a
        // failure alert shows. So the wait covers each of them.
        idleUntil(() -> !text(a, R.id.info).isEmpty() || a.isFinishing() || alert() != null);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a guide is closed; a failure alert stays open so the caller can check it.
            if (closeGuide && d instanceof GuideDialog) {
                d.dismiss();
            }
        }
        idle();
        return a;
    }

    private RingtoneEditActivity open(File f) {
        return open(cutIntent(f), true);
    }

    /** Lets ms of time pass in frames of 20 ms, each ending as the waveform's draw ends (which drives the screen). */
    private static void frames(RingtoneEditActivity a, int ms) {
        // Takes 20 ms steps, so frames(a, 100) runs five idle-and-draw rounds.
        for (int t = 0; t < ms; t += 20) {
            idleFor(20);
            a.waveformDraw();
        }
    }

    private static double seconds(Activity a, int id) {
        return Double.parseDouble(text(a, id));
    }

    private static WaveformView wave(Activity a) {
        return a.findViewById(R.id.waveform);
    }

    private static void touch(View v, int action, float x, long down, long at) {
        // y stays at 20 and only x varies, since the waveform and markers move only sideways.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, 20, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger on v from x, moved by dx and lifted. */
    private static void drag(View v, float x, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x, t, t);
        if (v instanceof WaveformView) {
            // Only the waveform gets a real 310 ms pause after the finger goes down; the markers
            // get the move at once.
            sleep(310);
        }
        // Spreading the move and the release 500 ms apart keeps the release slow, so a drag ends
        // where it was dropped and doesn't fling on.
        touch(v, MotionEvent.ACTION_MOVE, x + dx, t, t + 500);
        touch(v, MotionEvent.ACTION_UP, x + dx, t, t + 1000);
        idle();
    }

    private static void key(View v, int code) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    private static void type(Activity a, int id, String s) {
        EditText field = a.findViewById(id);
        // Focus comes first, so the field is the focused one when its text changes, as when a user
        // types.
        field.requestFocus();
        field.setText(s);
        idle();
    }

    /** Types the selection's start and end, then moves the focus back to the start marker. */
    private static void select(Activity a, String start, String end) {
        type(a, R.id.starttext, start);
        type(a, R.id.endtext, end);
        // After both fields are typed, focus goes to the start marker, away from the end field.
        a.findViewById(R.id.startmarker).requestFocus();
        idle();
    }

    /** The list's cut on its first row; returns the intent it starts the cutter with. */
    private Intent cutFromTheList() {
        list = openList();
        ((ListView) list.findViewById(R.id.listfile)).getChildAt(0).performClick();
        list.findViewById(R.id.iv_cut_a_file).performClick();
        // Returns the intent without starting the cutter, so a test can open it itself, or compare
        // it with the result later.
        return shadowOf(list).getNextStartedActivity();
    }

    private static MediaPlayer player(RingtoneEditActivity a) {
        // The player is private to the cutter, so CutterAccess reads it.
        return CutterAccess.player(a);
    }

    private static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is ruled out by name; a dismissed dialog also
        // counts as no alert.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    // ---- jobs ----

    @Test
    public void opensAnMp3FromTheListAndAWavWithProgressWaveformNameAndCaption() throws Exception {
        File mp3 = rec("tone.mp3", 20);
        Intent cut = cutFromTheList();
        File wav = rec("tone.wav", 20);
        // The WAV rate is 44100 samples per second times 16 bits, 705,600 bit/s, shown in whole
        // kbps as 705.
        String[] captions = {"MP3, 44100 Hz, 128 kbps, ", "WAV, 44100 Hz, 705 kbps, "};
        // Entry 0 is the intent the list itself built and entry 1 is made here, so both ways of
        // opening are checked.
        Intent[] intents = {cut, cutIntent(wav)};
        File[] files = {mp3, wav};
        for (int i = 0; i < 2; i++) {
            RingtoneEditActivity a = open(intents[i], true);
            ProgressDialog progress = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Keeps the last progress dialog that was shown, which must already be closed once
                // loading ends.
                progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
            }
            assertFalse(progress.isShowing());
            assertEquals(files[i].getName(), text(a, R.id.audioName));
            double length = Recordings.durationMs(files[i]) / 1000.0;
            assertTrue(text(a, R.id.info), text(a, R.id.info).startsWith(captions[i]));
            assertTrue(text(a, R.id.info).endsWith(" seconds"));
            // In the caption, the fourth part split by ", " is the length, as in "20.01 seconds".
            assertEquals(length, Double.parseDouble(text(a, R.id.info).split(", ")[3].split(" ")[0]), 0.03);
            WaveformView w = wave(a);
            assertTrue(w.isInitialized());
            assertEquals(length, w.pixelsToSeconds(w.maxPos()), 0.03);
            assertEquals(0, w.getmStartPos());
            // For a file longer than 15 s, the end marker starts 15 s in.
            assertEquals(w.secondsToPixels(15), w.getmEndPos());
            // Draws once into an offscreen bitmap, so drawing a loaded waveform doesn't throw.
            w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888)));
            assertEquals("0.00", text(a, R.id.starttext));
            assertEquals(15, seconds(a, R.id.endtext), 0.03);
        }
    }

    @Test
    public void anUnreadableFileShowsTheFailureDialog() throws Exception {
        File bad = new File(folder, "bad.mp3");
        // 4000 zero bytes contain no MP3 frame, so loading fails.
        Files.write(bad.toPath(), new byte[4000]);
        Recordings.register(bad);
        RingtoneEditActivity a = open(cutIntent(bad), true);
        AlertDialog failure = alert();
        assertEquals(app.getString(R.string.alert_title_failure), shadowOf(failure).getTitle().toString());
        // The failure dialog's only way out closes the cutter.
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void scrollsFlingsZoomsAndKeepsTheZoomAcrossRotation() throws Exception {
        RingtoneEditActivity a = open(rec("tone.mp3", 20));
        WaveformView w = wave(a);
        // Some frames first, so the layout and the first draw are done before any touch.
        frames(a, 100);
        drag(w, 300, -100);
        frames(a, 100);
        // A slow drag of -100 px from x = 300 leaves the view scrolled to exactly 100.
        assertEquals(100, w.getStart());
        assertFalse(CutterAccess.playing(a));

        long t = android.os.SystemClock.uptimeMillis();
        // A fast flick: four events 10 ms apart, each 20 px left, which is 60 px in 30 ms. The
        // view keeps moving after the finger leaves, then stops.
        for (int i = 0; i < 4; i++) {
            touch(w, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    300 - 20 * i, t, t + 10 * i);
        }
        int afterFling = w.getStart();
        frames(a, 200);
        assertTrue(w.getStart() > afterFling);
        int settled = w.getStart();
        frames(a, 200);
        assertEquals(settled, w.getStart());
        assertFalse(CutterAccess.playing(a));

        int max = w.maxPos();
        click(a, R.id.zoom_in);
        // The zoom starts at level 2, so one zoom-in gives level 3 and twice the width in pixels.
        assertEquals(3, w.getZoomLevel());
        assertEquals(2 * max, w.maxPos());
        assertEquals(15, seconds(a, R.id.endtext), 0.03);
        // Level 3 is the top, so this second click turns zoom-in off.
        click(a, R.id.zoom_in);
        assertFalse(a.findViewById(R.id.zoom_in).isEnabled());
        for (int i = 0; i < 4; i++) {
            click(a, R.id.zoom_out);
        }
        assertEquals(0, w.getZoomLevel());
        // From level 3 three clicks reach level 0 and the fourth does nothing; the width goes from
        // max times 2 to max / 4.
        assertEquals(max / 4, w.maxPos());
        assertFalse(a.findViewById(R.id.zoom_out).isEnabled());
        assertEquals(15, seconds(a, R.id.endtext), 0.1);

        for (int level : new int[] {1, 3}) {
            while (wave(a).getZoomLevel() != level) {
                click(a, R.id.zoom_in);
            }
            Configuration turned = new Configuration(a.getResources().getConfiguration());
            // Flips the orientation whichever way the screen faces, so the test runs the same in
            // either default.
            turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            controller.configurationChange(turned);
            frames(a, 600);
            assertEquals(level, wave(a).getZoomLevel());
            // The width at level L is max times 2^L divided by 4, which gives max / 2 at level 1
            // and 2 max at level 3.
            assertEquals(max * (1 << level) / 4, wave(a).maxPos());
            assertEquals(15, wave(a).pixelsToSeconds(wave(a).getmEndPos()), 0.1);
            assertEquals(15, seconds(a, R.id.endtext), 0.1);
        }
    }

    @Test
    public void movesTheMarkersByDragKeysStepsAndTyping() throws Exception {
        RingtoneEditActivity a = open(rec("tone.mp3", 20));
        WaveformView w = wave(a);
        View start = a.findViewById(R.id.startmarker);
        View end = a.findViewById(R.id.endmarker);
        // Pixels per second at the current zoom, so the drags below are measured in seconds.
        int second = w.secondsToPixels(1);

        // Moving the start by 2 s moves the end with it, to 17 s, so the 15 s span stays the same.
        drag(start, 100, 2 * second);
        assertEquals(2, seconds(a, R.id.starttext), 0.03);
        assertEquals(17, seconds(a, R.id.endtext), 0.03);
        // Dragging the end moves only the end.
        drag(end, 100, -second);
        assertEquals(16, seconds(a, R.id.endtext), 0.03);
        assertEquals(2, seconds(a, R.id.starttext), 0.03);

        int endPos = w.getmEndPos();
        // One arrow-key press moves a marker by one pixel.
        key(end, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(endPos - 1, w.getmEndPos());
        key(start, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(w.pixelsToSeconds(w.getmStartPos()), seconds(a, R.id.starttext), 0.01);
        assertEquals(endPos, w.getmEndPos());

        // 0.1 s steps; the field then shows the marker's time, which moves in whole pixels
        int[] steps = {R.id.startTimeAhead, R.id.startTimeBack, R.id.endTimeBack, R.id.endTimeAhead};
        int[] fields = {R.id.starttext, R.id.starttext, R.id.endtext, R.id.endtext};
        for (int b = 0; b < 4; b++) {
            double before = seconds(a, fields[b]);
            for (int i = 0; i < 10; i++) {
                click(a, steps[b]);
            }
            // The +1 and -1 come from b % 3 == 0, which holds for b = 0 and 3, the two Ahead
            // buttons. Ten 0.1 s steps add 1 s there and take 1 s away for the Back buttons.
            assertEquals(before + (b % 3 == 0 ? 1 : -1), seconds(a, fields[b]), 0.1);
            // Steps 0 and 1 check the start marker and steps 2 and 3 the end marker.
            assertEquals(seconds(a, fields[b]), w.pixelsToSeconds(b < 2 ? w.getmStartPos() : w.getmEndPos()), 0.03);
        }

        type(a, R.id.starttext, "5");
        assertEquals(w.secondsToPixels(5), w.getmStartPos());
        type(a, R.id.endtext, "9.5");
        assertEquals(w.secondsToPixels(9.5), w.getmEndPos());
        // Focus goes to the start marker so the typed 9.5 takes effect before the end marker is
        // dragged.
        start.requestFocus();
        idle();
        // A one-second drag takes the end from 9.5 to 10.5 and leaves the start at 5.
        drag(end, 100, second);
        assertEquals(5, seconds(a, R.id.starttext), 0.03);
        assertEquals(10.5, seconds(a, R.id.endtext), 0.03);
    }

    @Test
    public void theEndStaysBetweenTheStartAndTheFilesEndWhicheverWayItMoves() throws Exception {
        RingtoneEditActivity a = open(rec("short.wav", 5));
        WaveformView w = wave(a);
        View end = a.findViewById(R.id.endmarker);
        // The file is shorter than 15 s, so the end marker starts at the file's end.
        assertEquals(w.maxPos(), w.getmEndPos());
        // The step button, the key and the drag each try to move the end past the file's end; it
        // stays at maxPos.
        click(a, R.id.endTimeAhead);
        key(end, KeyEvent.KEYCODE_DPAD_RIGHT);
        drag(end, 100, 500);
        assertEquals(w.maxPos(), w.getmEndPos());
        type(a, R.id.endtext, "99");
        assertEquals(w.maxPos(), w.getmEndPos());

        type(a, R.id.starttext, "2");
        // An end typed before the start is set equal to the start.
        type(a, R.id.endtext, "1");
        assertEquals(w.getmStartPos(), w.getmEndPos());
        a.findViewById(R.id.startmarker).requestFocus();
        drag(end, 100, w.secondsToPixels(1));
        drag(end, 100, -500);
        assertEquals(w.getmStartPos(), w.getmEndPos());
        // At zero width, neither stepping the end back nor the start forward leaves the end before
        // the start.
        click(a, R.id.endTimeBack);
        click(a, R.id.startTimeAhead);
        assertEquals(w.getmStartPos(), w.getmEndPos());
        assertEquals(seconds(a, R.id.starttext), seconds(a, R.id.endtext), 0.001);
        key(end, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(w.getmEndPos() >= w.getmStartPos());
    }

    @Test
    public void tapsToPlayPlaysTheSelectionStopsRewindsAndGoesToTheEnd() throws Exception {
        RingtoneEditActivity a = open(rec("tone.wav", 20));
        WaveformView w = wave(a);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and up 50 ms apart on the waveform counts as a tap and plays from the tapped
        // pixel.
        touch(w, MotionEvent.ACTION_DOWN, 100, t, t);
        touch(w, MotionEvent.ACTION_UP, 100, t, t + 50);
        idle();
        assertTrue(player(a).isPlaying());
        assertEquals(w.pixelsToMillisecs(100), player(a).getCurrentPosition(), 5);
        click(a, R.id.stopPlay);
        assertFalse(player(a).isPlaying());

        select(a, "2", "4");
        click(a, R.id.play);
        // Play starts at the selection's start.
        assertEquals(2000, player(a).getCurrentPosition(), 30);
        // At most 500 frames, 10 s of playback time, so a player that never stops can't hang the
        // test.
        for (int i = 0; i < 500 && player(a).isPlaying(); i++) {
            frames(a, 20);
        }
        assertFalse(CutterAccess.playing(a));
        // Playback stops at the selection's end, 4000 ms, within 60 ms.
        assertEquals(4000, player(a).getCurrentPosition(), 60);

        click(a, R.id.play);
        assertTrue(player(a).isPlaying());
        // Rewind stops the player and selects the whole file.
        click(a, R.id.rew);
        assertFalse(player(a).isPlaying());
        assertEquals(0, w.getmStartPos());
        assertEquals(w.maxPos(), w.getmEndPos());
        // Fast-forward puts both markers at the file's end.
        click(a, R.id.ffwd);
        assertEquals(w.maxPos(), w.getmStartPos());
        assertEquals(w.maxPos(), w.getmEndPos());
    }

    /**
     * Plays the preview to its end; returns the parts it played as {from, to} in file time (a part ends where
     * the player's position jumps).
     */
    private static List<int[]> preview(RingtoneEditActivity a) {
        List<int[]> parts = new ArrayList<>();
        click(a, R.id.btn_play_preview);
        // CutterAccess.position is the preview's place in file time, which the player's own
        // position may not be.
        int[] part = {CutterAccess.position(a), CutterAccess.position(a)};
        parts.add(part);
        for (int i = 0; i < 2000 && CutterAccess.playing(a); i++) {
            frames(a, 20);
            int now = CutterAccess.position(a);
            // A new part starts when the position goes back, or jumps more than 200 ms forward in
            // a single 20 ms frame. A move from 5000 to 8000 therefore closes one part and opens
            // another.
            if (now < part[1] || now > part[1] + 200) {
                part = new int[] {now, now};
                parts.add(part);
            }
            part[1] = now;
        }
        assertFalse(player(a).isPlaying());
        return parts;
    }

    private static void assertParts(List<int[]> parts, int... bounds) {
        assertEquals(bounds.length / 2, parts.size());
        for (int i = 0; i < bounds.length; i++) {
            // i / 2 picks the part and i % 2 picks its start or end; each bound may be 60 ms off.
            assertEquals(bounds[i], parts.get(i / 2)[i % 2], 60);
        }
    }

    @Test
    public void previewsWhatEachKindWillSave() throws Exception {
        File wav = rec("tone.wav", 20);
        int length = Recordings.durationMs(wav);
        // Robolectric's player schedules one more completion when start() follows a seek while it plays (a
        // real player does not); a longer duration keeps that past the file's end, where the cutter stops.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3 * length, 0));
        RingtoneEditActivity a = open(wav);
        select(a, "5", "8");

        // Trim keeps only the 5 to 8 s selection, so the preview is 3 s long.
        click(a, R.id.layout_trim);
        assertEquals(3, seconds(a, R.id.timerPreview), 0.03);
        assertParts(preview(a), 5000, 8000);
        click(a, R.id.layout_middle);
        assertEquals((length - 3000) / 1000.0, seconds(a, R.id.timerPreview), 0.05);
        // Middle cuts out the selection and plays 0 to 5 s, then 8 s to the end.
        assertParts(preview(a), 0, 5000, 8000, length);
        click(a, R.id.layout_duplicate);
        assertEquals((length + 3000) / 1000.0, seconds(a, R.id.timerPreview), 0.05);
        // Duplicate plays 0 to 8 s and then 5 s to the end again, so 5 to 8 s is heard twice and
        // the length grows by 3 s.
        assertParts(preview(a), 0, 8000, 5000, length);
    }

    @Test
    public void theMp3PreviewPlaysByteRangesAndItsSeekBarSeeksInsideTheParts() throws Exception {
        File mp3 = rec("tone.mp3", 20);
        final DataSource whole = DataSource.toDataSource(mp3.getAbsolutePath());
        final ShadowMediaPlayer.MediaInfo file = ShadowMediaPlayer.getMediaInfo(whole);
        // Only the whole file keeps its real length; any other data source gets 60 s, which covers
        // each byte range the MP3 preview plays.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(whole) ? file : new ShadowMediaPlayer.MediaInfo(60000, 0));
        RingtoneEditActivity a = open(mp3);
        select(a, "5", "8");
        click(a, R.id.layout_middle);
        click(a, R.id.btn_play_preview);
        SeekBar bar = a.findViewById(R.id.seekbar);
        // With the middle cut out, the bar's range is the file's length minus the 3 s taken away.
        assertEquals(Recordings.durationMs(mp3) - 3000, bar.getMax(), 60);
        assertEquals(0, player(a).getCurrentPosition());
        frames(a, 300);
        assertEquals(player(a).getCurrentPosition(), bar.getProgress(), 110);

        SeekBar.OnSeekBarChangeListener user = shadowOf(bar).getOnSeekBarChangeListener();
        // Preview time 7000 lies past the 5000 ms kept before the cut, so it maps to file time
        // 10000, 2000 ms into the second range.
        bar.setProgress(7000);
        user.onProgressChanged(bar, 7000, true);
        idle();
        assertEquals(10000, CutterAccess.position(a), 60);
        assertEquals(2000, player(a).getCurrentPosition(), 60);
        // 2000 falls inside the first range, so preview time and file time are the same.
        bar.setProgress(2000);
        user.onProgressChanged(bar, 2000, true);
        idle();
        assertEquals(2000, CutterAccess.position(a), 60);
        // Plays up to just before the cut at 5 s, then lets the preview jump over the removed part
        // to 8 s.
        while (CutterAccess.position(a) < 4900) {
            frames(a, 20);
        }
        frames(a, 200);
        assertEquals(8000, CutterAccess.position(a), 300);
        frames(a, 200);
        // After the cut, the bar trails the file position by the 3 s that were removed.
        assertEquals(CutterAccess.position(a) - 3000, bar.getProgress(), 110);
    }

    /** Saves the selection as name with type (0 music .. 3 ringtone); returns the file made. */
    private File save(RingtoneEditActivity a, String name, int type) {
        click(a, R.id.btn_save_preview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(type);
        dialog.findViewById(R.id.save).performClick();
        // A save ends with the cutter finishing, or with an alert when no file name was free.
        idleUntil(() -> a.isFinishing() || alert() != null);
        // A save that failed leaves no result intent, and this returns null for it.
        String path = shadowOf(a).getResultIntent() == null ? null : shadowOf(a).getResultIntent().getStringExtra("result");
        return path == null ? null : new File(path);
    }

    @Test
    public void savesEachKindInTheInputsFormatWithItsTypeAndTheListPlaysIt() throws Exception {
        File mp3 = rec("tone.mp3", 20);
        File wav = rec("tone.wav", 20);
        int wavLength = Recordings.durationMs(wav);
        String[] kinds = {"layout_trim", "layout_middle", "layout_duplicate"};
        File[] inputs = {mp3, wav, wav};
        String[] names = {"trimmed", "middle", "twice"};
        int[] lengths = {3000, wavLength - 3000, wavLength + 3000};
        String[] flags = {"is_music", "is_alarm", "is_notification", "is_ringtone"};
        // Indexes into flags: trim saves as ringtone, middle as alarm, duplicate as notification.
        int[] types = {3, 1, 2};
        for (int k = 0; k < 3; k++) {
            RingtoneEditActivity a = open(inputs[k]);
            select(a, "5", "8");
            click(a, a.getResources().getIdentifier(kinds[k], "id", a.getPackageName()));
            // On the first kind only, the dialog's proposed name is checked, then a blank name is
            // tried, which must leave the dialog open.
            if (k == 0) {
                click(a, R.id.btn_save_preview);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals("tone", ((EditText) dialog.findViewById(R.id.filename)).getText().toString());
                ((EditText) dialog.findViewById(R.id.filename)).setText("  ");
                dialog.findViewById(R.id.save).performClick();
                assertTrue(dialog.isShowing());
                dialog.dismiss();
            }
            File out = save(a, names[k], types[k]);
            // substring(4) works because both inputs are named tone, so it gives ".mp3" or ".wav".
            String ext = inputs[k].getName().substring(4);
            assertEquals(new File(folder, names[k] + ext), out);
            assertEquals(lengths[k], Recordings.durationMs(out), 60);
            CheapSoundFile back = CheapSoundFile.create(out.getPath(), null);
            assertEquals(ext.equals(".mp3") ? "MP3" : "WAV", back.getFiletype());
            assertEquals(44100, back.getSampleRate());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertTrue(a.isFinishing());
            assertTrue(ShadowToast.showedToast(app.getString(R.string.message_save_audio)));
            ContentValues row = mediaStore.inserted.get(k);
            assertEquals(out, new File(row.getAsString("_data")));
            // The stored duration may be off by up to a second.
            assertEquals(Recordings.durationMs(out), (int) row.getAsInteger("duration"), 1000);
            assertEquals(ext.equals(".mp3") ? "audio/mpeg" : "audio/x-wav", row.getAsString("mime_type"));
            for (int type = 0; type < 4; type++) {
                assertEquals(flags[type], type == types[k], row.getAsBoolean(flags[type]));
            }
        }
    }

    @Test
    public void theCallerPlaysWhatWasSaved() throws Exception {
        rec("tone.mp3", 20);
        Intent cut = cutFromTheList();
        RingtoneEditActivity a = open(cut, true);
        File out = save(a, "part", 0);
        // Hands the cutter's result to the list as if the cutter had returned, so the list can
        // start the player.
        shadowOf(list).receiveResult(cut, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(FilePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(out.getPath(), play.getStringExtra("extra_string_file_path"));
        assertTrue(mediaStore.inserted.get(0).getAsBoolean("is_music"));
    }

    @Test
    public void aTakenNameGetsTheNextFreeSuffixUpTo99() throws Exception {
        File mp3 = rec("tone.mp3", 20);
        // Files named cut and cut_1 already exist, so the save picks cut_2.
        Files.write(new File(folder, "cut.mp3").toPath(), new byte[1]);
        Files.write(new File(folder, "cut_1.mp3").toPath(), new byte[1]);
        assertEquals(new File(folder, "cut_2.mp3"), save(open(mp3), "cut", 0));
        for (int i = 3; i <= 99; i++) {
            Files.write(new File(folder, "cut_" + i + ".mp3").toPath(), new byte[1]);
        }
        RingtoneEditActivity a = open(mp3);
        // With cut_3 up to cut_99 filled as well, no name is left and the save returns null.
        assertNull(save(a, "cut", 0));
        assertEquals(app.getString(R.string.no_unique_filename), shadowOf(alert()).getMessage().toString());
        // The failed save didn't overwrite cut_99; it still has its 1 byte.
        assertEquals(1, new File(folder, "cut_99.mp3").length());
    }

    @Test
    public void showsTheGuideOnTheFirstThreeOpeningsUnlessTickedAndFromItsButton() throws Exception {
        File wav = rec("short.wav", 5);
        // Four openings in a row: the guide shows on the first three and not on the fourth.
        for (int i = 0; i < 4; i++) {
            ShadowDialog.reset();
            open(cutIntent(wav), false);
            boolean shown = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                shown |= d instanceof GuideDialog && d.isShowing();
            }
            assertEquals(i < 3, shown);
        }

        // Clearing the cutter's own preference file makes the next opening count as a first one
        // again.
        app.getSharedPreferences(PreferenceUtil.Preference_File_Name, 0).edit().clear().commit();
        RingtoneEditActivity a = open(cutIntent(wav), false);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ln_check).getVisibility());
        // Ticking the box before OK keeps the guide from opening on its own afterwards.
        guide.findViewById(R.id.check_show).performClick();
        guide.findViewById(R.id.btn_guide_ok).performClick();
        assertFalse(guide.isShowing());
        ShadowDialog.reset();
        open(cutIntent(wav), false);
        assertFalse(ShadowDialog.getLatestDialog() instanceof GuideDialog);

        // Opened with the info button, the guide hides its checkbox.
        click(a, R.id.btnInfo);
        guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        assertEquals(View.GONE, guide.findViewById(R.id.ln_check).getVisibility());
    }

    @Test
    public void backLeavesWithoutSaving() throws Exception {
        File mp3 = rec("tone.mp3", 20);
        RingtoneEditActivity a = open(mp3);
        click(a, R.id.btn_back);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // The folder still holds only the input file.
        assertEquals(Arrays.asList("tone.mp3"), Arrays.asList(folder.list()));
        assertTrue(mediaStore.inserted.isEmpty());
    }

    @Test
    public void closingEndsTheTimerAndSeekLoops() throws Exception {
        RingtoneEditActivity a = open(rec("tone.mp3", 20));
        click(a, R.id.btn_play_preview);
        frames(a, 300);
        // Closes the cutter while the preview plays and the frame loop runs.
        controller.pause().stop().destroy();
        idleFor(1000);
        // Duration.ZERO means nothing is left scheduled on the main looper, so no timer or seek
        // loop still runs.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    // ---- rules ----

    @Test
    public void readsMp3FramesAfterAnId3TagAndCopiesWholeFrames() throws Exception {
        File mp3 = rec("tone.mp3", 20);
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        byte[] tagged = new byte[bytes.length + 30];
        // An ID3v2 header whose last four bytes give a 20-byte tag, so the audio starts at 10 + 20
        // = 30.
        System.arraycopy(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20}, 0, tagged, 0, 10);
        System.arraycopy(bytes, 0, tagged, 30, bytes.length);
        File withTag = new File(folder, "tagged.mp3");
        Files.write(withTag.toPath(), tagged);

        CheapSoundFile plain = CheapSoundFile.create(mp3.getPath(), null);
        CheapSoundFile f = CheapSoundFile.create(withTag.getPath(), null);
        int frames = f.getNumFrames();
        assertEquals(plain.getNumFrames(), frames);
        assertEquals(1152, f.getSamplesPerFrame());
        // Each frame holds 1152 samples at 44100 Hz, about 26.1 ms.
        assertEquals(Recordings.durationMs(mp3), frames * 1152L * 1000 / 44100, 30);
        assertEquals(128, f.getAvgBitrateKbps());
        for (int i = 0; i < frames; i++) {
            int at = f.getSeekableFrameOffset(i);
            assertEquals(plain.getSeekableFrameOffset(i) + 30, at);
            // Each offset points at a frame sync: a 0xFF byte followed by a byte whose top three
            // bits are set.
            assertTrue((tagged[at] & 0xff) == 0xff && (tagged[at + 1] & 0xe0) == 0xe0);
            // Only the first and last three frames may have a zero gain.
            assertTrue(f.getFrameGains()[i] > 0 || i < 3 || i > frames - 3);
        }
        // The offset just past the last frame equals the file's length; one further step gives -1.
        assertEquals(tagged.length, f.getSeekableFrameOffset(frames));
        assertEquals(-1, f.getSeekableFrameOffset(frames + 1));

        File out = new File(folder, "out.mp3");
        // Copies frames 100 to 109, then asks for 50 frames from frames - 5, where only 5 remain,
        // so 15 frames are written. The tag isn't copied.
        f.WriteFileDouble(out, 100, 10, frames - 5, 50, 0, ".mp3");
        byte[] expected = new byte[f.getSeekableFrameOffset(110) - f.getSeekableFrameOffset(100) + tagged.length
                - f.getSeekableFrameOffset(frames - 5)];
        int first = f.getSeekableFrameOffset(110) - f.getSeekableFrameOffset(100);
        System.arraycopy(tagged, f.getSeekableFrameOffset(100), expected, 0, first);
        System.arraycopy(tagged, f.getSeekableFrameOffset(frames - 5), expected, first, expected.length - first);
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
        assertEquals(15, CheapSoundFile.create(out.getPath(), null).getNumFrames());

        Files.write(withTag.toPath(), new byte[4000]);
        try {
            CheapSoundFile.create(withTag.getPath(), null);
            throw new AssertionError("no frames, no file");
        } catch (java.io.IOException expectedFailure) {
            // the cutter shows it as a failure
        }
        // An m4a path gives null, not an exception.
        assertNull(CheapSoundFile.create(new File(folder, "x.m4a").getPath(), null));
    }

    @Test
    public void readsWavChunksAnUnfinishedHeaderAndWritesOneHeaderForBothRanges() throws Exception {
        File wav = rec("short.wav", 5);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        int data = bytes.length - 44;
        byte[] withList = new byte[bytes.length + 12];
        System.arraycopy(bytes, 0, withList, 0, 36);
        System.arraycopy(new byte[] {'L', 'I', 'S', 'T', 3, 0, 0, 0, 'a', 'b', 'c', 0}, 0, withList, 36, 12);
        System.arraycopy(bytes, 36, withList, 48, bytes.length - 36);
        // Zeroes the data chunk's size, bytes 52 to 55, as if the recording never finished its
        // header; the samples start at 56.
        Arrays.fill(withList, 52, 56, (byte) 0);
        File odd = new File(folder, "odd.wav");
        Files.write(odd.toPath(), withList);

        CheapSoundFile f = CheapSoundFile.create(odd.getPath(), null);
        assertEquals("WAV", f.getFiletype());
        assertEquals(705, f.getAvgBitrateKbps());
        // A frame is 1024 samples of 2 bytes, 2048 bytes, rounded up: 441,000 data bytes give
        // 220,500 samples and 216 frames.
        assertEquals((data / 2 + 1023) / 1024, f.getNumFrames());
        // A WAV has no seekable frame offsets, so offset 0 gives -1.
        assertEquals(-1, f.getSeekableFrameOffset(0));
        int frames = f.getNumFrames();

        File out = new File(folder, "both.wav");
        // Copies 20 frames from frame 10, then the last 3 frames, where 10 were asked for and the
        // final frame may be partial.
        f.WriteFileDouble(out, 10, 20, frames - 3, 10, 0, ".wav");
        byte[] written = Files.readAllBytes(out.toPath());
        int outData = 20 * 2048 + (data - (frames - 3) * 2048);
        assertEquals(44 + outData, written.length);
        // The written header is complete: data size at byte 40, RIFF size 36 + data at byte 4, and
        // the 44100 sample rate at byte 24.
        assertEquals(outData, Recordings.le32(written, 40));
        assertEquals(36 + outData, Recordings.le32(written, 4));
        assertEquals(44100, Recordings.le32(written, 24));
        assertArrayEquals(Arrays.copyOfRange(withList, 56 + 10 * 2048, 56 + 30 * 2048),
                Arrays.copyOfRange(written, 44, 44 + 20 * 2048));
        assertArrayEquals(Arrays.copyOfRange(withList, 56 + (frames - 3) * 2048, withList.length),
                Arrays.copyOfRange(written, 44 + 20 * 2048, written.length));

        File empty = new File(folder, "empty.wav");
        // Starting at the frame count leaves nothing to copy, so only the 44-byte header is
        // written.
        f.WriteFile(empty, frames, 10, 0, ".wav");
        assertEquals(44, empty.length());
    }

    @Test
    public void anHourLongRecordingShowsAsOneHour() throws Exception {
        File f = new File(folder, "long.mp3");
        // The file's 10 bytes don't matter; the duration comes from the metadata set on the next
        // line.
        Files.write(f.toPath(), new byte[10]);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3600000");
        TextView duration = new TextView(app);
        new AudioLoadTask(duration, null).execute(f);
        idleUntil(() -> duration.getText().length() != 0);
        // 3,600,000 ms is one hour, shown with hours as "01:00:00".
        assertEquals("01:00:00", duration.getText().toString());
    }
}
