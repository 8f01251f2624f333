/*
 * Robolectric tests that drive the recording player through clicks and simulated looper time. Each
 * test writes short MP3 recordings into the host folder set up in setUp, opens the file list from
 * the main activity, and starts the player either from a row or from a path the cutter hands back.
 * Results are read from shared static state: ControlSpeedMedia.control for play state and
 * position, ListFileArrayAdapter for the list and selection, FilePlayActivity.absolutePath for the
 * open file, SoundRecorderPreferenceActivity for stored modes, and ShadowSpeedPlayer.speed for the
 * speed given to MediaPlayer. Tests expect names through name(row) rather than the literal names,
 * so they don't depend on the adapter's row order.
 */
package com.alvivel.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.alvivel.voice.recorder.Recordings.click;
import static com.alvivel.voice.recorder.Recordings.icon;
import static com.alvivel.voice.recorder.Recordings.idle;
import static com.alvivel.voice.recorder.Recordings.idleFor;
import static com.alvivel.voice.recorder.Recordings.startedClass;
import static com.alvivel.voice.recorder.Recordings.text;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alvivel.voice.recorder.adapter.ListFileArrayAdapter;
import com.alvivel.voice.recorder.maker.RingtoneEditActivity;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * The player on recordings made by the app, opened from the list or by path, playing through the
 * speed-playback service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.ShadowSpeedPlayer.class)
public class PlaybackTest {
    /** Robolectric's MediaPlayer, which also keeps the speed last set through PlaybackParams. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedPlayer extends ShadowMediaPlayer {
        /**
         * Static so a test can read it without reaching the shadow instance; setUp resets it to 0,
         * so any later value proves the player set a speed.
         */
        static float speed;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Only the speed is kept here; the parent implementation is not called.
            speed = params.getSpeed();
        }
    }

    private Application app;
    private File folder;
    /**
     * Kept so the recording test can press the start button on the main activity while the player
     * is open.
     */
    private MainActivity main;
    private ListFileActivity list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = Recordings.host();
        Recordings.playbackService();
        // A static value survives from one test to the next, so it must be reset before each test.
        ShadowSpeedPlayer.speed = 0;
    }

    @After
    public void tearDown() {
        // Clears any audio source a test installed, such as the tone used by the recording test,
        // so it cannot feed the next test.
        ShadowAudioRecord.clearSource();
    }

    /** MP3 recordings of the given length in the save folder. */
    private File[] record(int seconds, String... names) {
        File[] files = new File[names.length];
        // One file per name, in argument order, so files[i] matches names[i]; the list's row order
        // can differ from this.
        for (int i = 0; i < names.length; i++) {
            files[i] = Recordings.mp3(folder, names[i], seconds);
        }
        return files;
    }

    /** The app's start, then its file list. */
    private void openList() {
        main = Recordings.main();
        list = Recordings.openList(main);
    }

    /** Opens the player with the play icon of the list's row. */
    private FilePlayActivity fromList(int row) {
        openList();
        return Recordings.play(list, row);
    }

    /** The title of the file the player shows. */
    private static String title(FilePlayActivity play) {
        return text(play, R.id.tvTitlePlayg);
    }

    private static String name(int row) {
        // Reads the adapter's static list, so the row index follows the list's order and not the
        // order of record's arguments.
        return ListFileArrayAdapter.listFile.get(row).getFile().getName();
    }

    private static boolean playing() {
        return ControlSpeedMedia.control.isPlay();
    }

    private static int position() {
        return ControlSpeedMedia.control.getCurrentPosition();
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.viewpager);
    }

    @Test
    public void openFromTheListAndPlayPauseSeek() {
        record(2, "a", "b", "c");
        FilePlayActivity play = fromList(1);
        assertEquals(name(1), title(play));
        // Opening from the list gives two pages, the player and the list; opening by path gives
        // only one.
        assertEquals(2, pager(play).getAdapter().getCount());
        assertTrue(playing());
        assertEquals("00:02", text(play, R.id.tvTotalDuration));
        // 1200 ms into a 2 s file, the label shows whole seconds, so it reads 00:01.
        idleFor(1200);
        assertEquals("00:01", text(play, R.id.tvCurrentTime));
        SeekBar bar = play.findViewById(R.id.progress_Bar);
        // The seek bar's progress is in milliseconds and follows the player's position to within
        // 150 ms.
        assertEquals(position(), bar.getProgress(), 150);

        click(play, R.id.audio_trimmer_play_pause);
        assertFalse(playing());
        assertEquals(R.drawable.play_like_2, icon(play, R.id.audio_trimmer_play_pause));
        // While paused, the position must not move across 500 ms of simulated time.
        int at = position();
        idleFor(500);
        assertEquals(at, position());

        // The seek is applied only when the drag stops, so the start, set and stop calls follow
        // the order a user's touch gives.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(300);
        drag.onStopTrackingTouch(bar);
        idle();
        assertEquals(300, position());
        // ln_play_pause is a second target that resumes, like the play icon.
        click(play, R.id.ln_play_pause);
        assertTrue(playing());
        assertEquals(R.drawable.pause_player, icon(play, R.id.audio_trimmer_play_pause));
        idleFor(500);
        // Resumed at 300 ms and played for 500 ms: 300 + 500 = 800, within 150 ms.
        assertEquals(800, position(), 150);

        // The end of the file, then play starts it again.
        idleFor(2000);
        // 800 ms plus 2000 ms passes the 2000 ms length, so completion has reset the time label
        // and the icon.
        assertFalse(playing());
        assertEquals("00:00", text(play, R.id.tvCurrentTime));
        assertEquals(R.drawable.play_like_2, icon(play, R.id.audio_trimmer_play_pause));
        click(play, R.id.audio_trimmer_play_pause);
        assertTrue(playing());
        idleFor(1000);
        // Play after completion starts from 0, so 1000 ms later the position is 1000.
        assertEquals(1000, position(), 150);
        assertEquals(name(1), title(play));
    }

    @Test
    public void openByPathAfterACutInTheList() {
        File[] files = record(2, "a");
        openList();
        // The cutter hands the list the file it saved.
        list.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", files[0].getPath()));
        FilePlayActivity play = Recordings.started(list, FilePlayActivity.class);
        // A file opened by path shows its full path as the title, not just the file name.
        assertEquals(files[0].getPath(), title(play));
        assertEquals(1, pager(play).getAdapter().getCount());
        assertTrue(playing());
        // With only one file there is nothing to step through, so previous, next, repeat and
        // auto-next are all disabled.
        for (int id : new int[]{R.id.btnFirst, R.id.btnLast, R.id.btn_repeat, R.id.btn_auto_next}) {
            assertFalse(play.findViewById(id).isEnabled());
        }
        // The second page dot is hidden because the pager has one page.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.fp_iv_dot_second).getVisibility());
        // 2500 ms passes the 2 s length with no mode on, so playback ends.
        idleFor(2500);
        assertFalse(playing());
    }

    @Test
    public void nextPreviousAndAPickOnTheListPage() {
        record(2, "a", "b", "c");
        FilePlayActivity play = fromList(0);
        View first = play.findViewById(R.id.btnFirst);
        View last = play.findViewById(R.id.btnLast);
        // On the first row, previous (btnFirst) is disabled and next (btnLast) is enabled.
        assertFalse(first.isEnabled());
        assertTrue(last.isEnabled());

        click(play, R.id.btnLast);
        assertEquals(name(1), title(play));
        assertTrue(playing());
        assertTrue(first.isEnabled());
        assertTrue(last.isEnabled());
        click(play, R.id.btnLast);
        assertEquals(name(2), title(play));
        // On the last of three rows, next is disabled.
        assertFalse(last.isEnabled());
        click(play, R.id.btnFirst);
        assertEquals(name(1), title(play));
        // The list's selected position follows the player as it steps.
        assertEquals(1, ListFileArrayAdapter.getPosSelect());

        // Page 1 is the list page, which lists the same three files.
        pager(play).setCurrentItem(1);
        idle();
        ListView rows = play.findViewById(R.id.listView1);
        assertEquals(3, rows.getAdapter().getCount());
        // Picking row 0 there switches the player's file, its static path and the list selection.
        rows.performItemClick(null, 0, 0);
        idle();
        assertEquals(name(0), title(play));
        assertTrue(playing());
        assertTrue(FilePlayActivity.absolutePath.endsWith(name(0)));
        assertEquals(0, ListFileArrayAdapter.getPosSelect());
        assertFalse(first.isEnabled());
        assertTrue(last.isEnabled());
        // The position moved too: next goes to the second file.
        click(play, R.id.btnLast);
        assertEquals(name(1), title(play));
    }

    @Test
    public void repeatReplaysAndAutoNextMovesOn() {
        record(2, "a", "b", "c");
        FilePlayActivity play = fromList(1);
        // Repeat is both stored as a preference and shown on the button's icon.
        click(play, R.id.btn_repeat);
        assertTrue(SoundRecorderPreferenceActivity.getAutoRepeat(app));
        assertEquals(R.drawable.repeat_on, icon(play, R.id.btn_repeat));
        // 2500 ms passes the 2 s end; repeat restarts the same file, so about 500 ms into the
        // replay the position is under 1000.
        idleFor(2500);
        assertTrue(playing());
        assertEquals(name(1), title(play));
        assertTrue(position() < 1000);

        // Turning auto-next on turns repeat off, so the two don't both stay on through this
        // button.
        click(play, R.id.btn_auto_next);
        assertTrue(SoundRecorderPreferenceActivity.getAutoNext(app));
        assertFalse(SoundRecorderPreferenceActivity.getAutoRepeat(app));
        assertEquals(R.drawable.pl_auto_next_on, icon(play, R.id.btn_auto_next));
        // At the end of row 1, auto-next starts row 2.
        idleFor(2500);
        assertTrue(playing());
        assertEquals(name(2), title(play));
        // Auto-next stops after the last file.
        idleFor(2500);
        assertFalse(playing());
        assertEquals(name(2), title(play));
    }

    @Test
    public void bothModesWrapToTheFirstFileAndNeitherStops() {
        record(2, "a", "b");
        // Both modes are stored before the player opens, so it reads them at start.
        SoundRecorderPreferenceActivity.setAutoRepeat(app, true);
        SoundRecorderPreferenceActivity.setAutoNext(app, true);
        FilePlayActivity play = fromList(1);
        // Playing the last of two files to its end wraps to row 0, which keeps playing with
        // previous disabled.
        idleFor(2500);
        assertTrue(playing());
        assertEquals(name(0), title(play));
        assertFalse(play.findViewById(R.id.btnFirst).isEnabled());

        // Repeat off clears both.
        click(play, R.id.btn_repeat);
        assertFalse(SoundRecorderPreferenceActivity.getAutoNext(app));
        // With both modes off, the end of the file stops playback.
        idleFor(2500);
        assertFalse(playing());
        assertEquals(name(0), title(play));
    }

    @Test
    public void speedIsAppliedStoredAndHeldWhilePaused() {
        record(2, "a", "b");
        FilePlayActivity play = fromList(0);
        // setUp left the speed at 0, so 1 here shows the player applied the stored speed when it
        // started.
        assertEquals(1f, ShadowSpeedPlayer.speed, 0);

        click(play, R.id.fp_iv_speed_change);
        Dialog speed = ShadowDialog.getLatestDialog();
        // Choosing 2x closes the dialog, stores the speed, passes it to MediaPlayer and changes
        // the speed icon.
        click(speed, R.id.mBtn20);
        assertFalse(speed.isShowing());
        assertEquals(2f, SoundRecorderPreferenceActivity.getSpeedPlay(app), 0);
        assertEquals(2f, ShadowSpeedPlayer.speed, 0);
        assertEquals(R.drawable.speed2, icon(play, R.id.fp_iv_speed_change));

        // Chosen while paused, it holds on resume.
        click(play, R.id.audio_trimmer_play_pause);
        click(play, R.id.fp_iv_speed_change);
        speed = ShadowDialog.getLatestDialog();
        // The dialog marks the current speed with its selected drawable, read back through the
        // drawable's resource id.
        assertEquals(R.drawable.speed2_selected,
                shadowOf(((ImageView) speed.findViewById(R.id.mBtn20)).getDrawable()).getCreatedFromResId());
        // Choosing a speed while paused doesn't resume playback; the speed is applied on the next
        // play.
        click(speed, R.id.mBtn05);
        assertFalse(playing());
        click(play, R.id.audio_trimmer_play_pause);
        assertTrue(playing());
        assertEquals(0.5f, ShadowSpeedPlayer.speed, 0);
        assertEquals(R.drawable.speed0_5, icon(play, R.id.fp_iv_speed_change));

        // The next file starts at the stored speed; cancel goes back to 1x.
        click(play, R.id.btnLast);
        // The next file starts at the stored 0.5x.
        assertEquals(0.5f, ShadowSpeedPlayer.speed, 0);
        click(play, R.id.fp_iv_speed_change);
        // Cancel stores 1x and applies it, rather than leaving the speed as it was.
        click(ShadowDialog.getLatestDialog(), R.id.txt_cancel);
        assertEquals(1f, SoundRecorderPreferenceActivity.getSpeedPlay(app), 0);
        assertEquals(1f, ShadowSpeedPlayer.speed, 0);
    }

    @Test
    public void jumpByTheChosenStepWithinBothEnds() {
        // A 6 s file leaves room for the default 5 s step.
        record(6, "a");
        FilePlayActivity play = fromList(0);
        // The default step is 5000 ms, and the time label updates at once.
        click(play, R.id.btn_forward);
        assertEquals(5000, position(), 100);
        assertEquals("00:05", text(play, R.id.tvCurrentTime));
        idleFor(300);
        // 5000 + 300 ms of play = 5300; back 5 s gives 300.
        click(play, R.id.btn_backward);
        assertEquals(300, position(), 100);
        // A step back from 300 ms is held at 0, not taken below the start, and the seek bar shows
        // 0.
        click(play, R.id.btn_backward);
        assertEquals(0, position(), 100);
        assertEquals(0, ((SeekBar) play.findViewById(R.id.progress_Bar)).getProgress());

        View panel = play.findViewById(R.id.change_time_forward);
        assertEquals(View.GONE, panel.getVisibility());
        // A long press opens the step panel; picking a step hides it.
        play.findViewById(R.id.btn_forward).performLongClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(play, R.id.ln_3m);
        assertEquals(View.GONE, panel.getVisibility());
        // The step is stored in seconds: 3 minutes is 180.
        assertEquals(180, SoundRecorderPreferenceActivity.getTimeChangeForward(app));
        // A long press on backward opens the same panel and sets the same stored step.
        play.findViewById(R.id.btn_backward).performLongClick();
        click(play, R.id.ln_1m);
        assertEquals(60, SoundRecorderPreferenceActivity.getTimeChangeForward(app));

        // A step past the end ends the file.
        click(play, R.id.btn_forward);
        assertFalse(playing());
        assertEquals("00:00", text(play, R.id.tvCurrentTime));
        assertEquals(R.drawable.play_like_2, icon(play, R.id.audio_trimmer_play_pause));
    }

    @Test
    public void stopEndsPlaybackAndPlayStartsAgain() {
        record(2, "a", "b");
        FilePlayActivity play = fromList(0);
        // Repeat is turned on first to show that stop turns it off.
        click(play, R.id.btn_repeat);
        idleFor(800);
        click(play, R.id.btn_stop);
        assertFalse(playing());
        assertFalse(SoundRecorderPreferenceActivity.getAutoRepeat(app));
        assertEquals(R.drawable.repeat_off, icon(play, R.id.btn_repeat));
        assertEquals("00:00", text(play, R.id.tvCurrentTime));
        assertEquals(0, ((SeekBar) play.findViewById(R.id.progress_Bar)).getProgress());
        // After 3000 ms, past the 2 s length, nothing has restarted.
        idleFor(3000);
        assertFalse(playing());

        // After stop, play starts from 0: 500 ms later the position is 500.
        click(play, R.id.audio_trimmer_play_pause);
        assertTrue(playing());
        idleFor(500);
        assertEquals(500, position(), 150);
    }

    @Test
    public void deleteFromThePlayer() {
        File[] files = record(2, "a", "b");
        FilePlayActivity play = fromList(1);
        // The path is read before the delete, since the file it names is what is checked
        // afterwards.
        File shown = new File(FilePlayActivity.absolutePath);
        click(play, R.id.btn_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(shown.getName(), text(confirm, R.id.name_file));
        // Cancel closes the confirmation and leaves the file in place.
        click(confirm, R.id.btn_cancel);
        assertTrue(shown.exists());

        click(play, R.id.btn_delete);
        // OK deletes the file, stops playback, closes the player and removes the row from the
        // list.
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        assertFalse(shown.exists());
        assertTrue(play.isFinishing());
        assertFalse(playing());
        assertEquals(1, ListFileArrayAdapter.listFile.size());
        // Either name may have been row 1, so the check only needs one of the two files to remain.
        assertTrue(files[0].exists() || files[1].exists());
    }

    @Test
    public void renameFromThePlayer() {
        record(2, "a", "b");
        FilePlayActivity play = fromList(1);
        File old = new File(FilePlayActivity.absolutePath);
        // Opening the rename dialog pauses playback.
        click(play, R.id.btn_rename);
        assertFalse(playing());
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText field = rename.findViewById(R.id.edt_new_name);
        // The field is filled with the current name without its .mp3 ending.
        assertEquals(old.getName().replace(".mp3", ""), field.getText().toString());
        field.setText("interview");
        // OK renames the file in the same folder, adding .mp3 back to the typed name.
        click(rename, R.id.tv_ok);
        File renamed = new File(folder, "interview.mp3");
        assertTrue(renamed.exists());
        assertFalse(old.exists());
        assertFalse(rename.isShowing());
        assertEquals("interview.mp3", title(play));
        assertEquals(renamed.getPath(), FilePlayActivity.absolutePath);
        // The list entry at the player's position is renamed too, not just the file on disk.
        assertEquals("interview.mp3", name(play.currentPosition));

        // Play starts the renamed file; the old path no longer opens.
        Recordings.register(renamed);
        // Opening the old path throws, so playing() being true proves play opened the new path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(old.getPath()), new IOException("gone"));
        click(play, R.id.audio_trimmer_play_pause);
        assertTrue(playing());
    }

    @Test
    public void shareAndDetails() {
        record(2, "a");
        FilePlayActivity play = fromList(0);
        File file = new File(FilePlayActivity.absolutePath);
        // Share sends the file as audio/mpeg through a chooser, with the file Uri as the stream.
        click(play, R.id.btn_share);
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mpeg", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(play, R.id.btn_detail);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        // The detail labels end with their values, so the checks use endsWith and contains rather
        // than equality.
        assertTrue(text(details, R.id.tv_file_name).endsWith(file.getName()));
        assertTrue(text(details, R.id.tv_file_path).endsWith(file.getPath()));
        assertTrue(text(details, R.id.tv_file_duration).endsWith("00:02"));
        assertTrue(text(details, R.id.tv_location_store).contains(Environment.getExternalStorageDirectory().getPath()));
    }

    @Test
    public void cutOpensTheCutterPausedAndPlaysWhatItSaved() {
        record(2, "a", "b");
        // The cut file sits in a cuts subfolder of the save folder.
        File cut = Recordings.mp3(new File(folder, "cuts"), "a_cut", 2);
        FilePlayActivity play = fromList(0);
        // Stored before the cut, to compare with the path sent to the cutter and with the path
        // after it.
        String original = FilePlayActivity.absolutePath;
        // The trimmer button's isShown is checked only after paging to the list page, back, and to
        // it again.
        for (int page : new int[]{1, 0, 1}) {
            pager(play).setCurrentItem(page);
            idle();
        }
        assertTrue(play.findViewById(R.id.btn_audio_trimmer).isShown());
        // Opening the cutter pauses playback and passes the current path as the intent's data.
        click(play, R.id.btn_audio_trimmer);
        assertFalse(playing());
        Intent cutter = shadowOf(play).getNextStartedActivity();
        assertEquals(RingtoneEditActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(original, cutter.getData().toString());

        // The cutter's result names the saved file in the result extra; the player then opens it
        // by path, with one page and next disabled.
        shadowOf(play).receiveResult(cutter, Activity.RESULT_OK, new Intent().putExtra("result", cut.getPath()));
        idle();
        assertEquals("a_cut.mp3", title(play));
        assertEquals(cut.getPath(), FilePlayActivity.absolutePath);
        assertEquals(1, pager(play).getAdapter().getCount());
        assertTrue(playing());
        assertFalse(play.findViewById(R.id.btnLast).isEnabled());
    }

    @Test
    public void pagesDotsAndTabs() {
        record(2, "a", "b");
        FilePlayActivity play = fromList(0);
        ViewPager pager = pager(play);
        assertEquals(0, pager.getCurrentItem());
        // Page 0 shows the file's title and duration.
        assertEquals(name(0), text(play, R.id.record_title));
        assertEquals("00:02", text(play, R.id.record_duration));

        pager.setCurrentItem(1);
        idle();
        // The current page's dot uses the current drawable; the other uses the plain dot.
        assertEquals(R.drawable.p_dot_current, icon(play, R.id.fp_iv_dot_second));
        assertEquals(R.drawable.p_dot, icon(play, R.id.fp_iv_dot_first));
        // Rename is shown on the list page and hidden on the player page.
        assertEquals(View.VISIBLE, play.findViewById(R.id.btn_rename).getVisibility());
        // Playing the next file keeps the list page.
        click(play, R.id.btnLast);
        assertEquals(1, pager.getCurrentItem());
        ListView rows = play.findViewById(R.id.listView1);
        // Row 1's view is built again through the adapter, to show that the playing row shows its
        // animation.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(name(1), text(row, R.id.tvFileName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivAnimation).getVisibility());
        pager.setCurrentItem(0);
        idle();
        assertEquals(name(1), text(play, R.id.record_title));
        assertEquals(R.drawable.p_dot_current, icon(play, R.id.fp_iv_dot_first));
        assertEquals(View.GONE, play.findViewById(R.id.btn_rename).getVisibility());

        // The file-list tab pauses playback before it opens the list.
        click(play, R.id.tab_filelist);
        assertFalse(playing());
        assertEquals(ListFileActivity.class.getName(), startedClass(play));
        click(play, R.id.tab_setting);
        assertEquals(SoundRecorderPreferenceActivity.class.getName(), startedClass(play));
        click(play, R.id.imageview_recorder);
        assertEquals(MainActivity.class.getName(), startedClass(play));
    }

    @Test
    public void aRecordingStopsPlaybackAndShowsOnTheRecordTab() {
        record(2, "a");
        FilePlayActivity play = fromList(0);
        assertTrue(playing());
        View recording = play.findViewById(R.id.tab_record);
        View recorder = play.findViewById(R.id.imageview_recorder);
        // The record tab is hidden while nothing is recording.
        assertEquals(View.GONE, recording.getVisibility());

        Recordings.Tone.install(0);
        // The start button is on the main activity, not the player, yet the player reacts to the
        // recording it starts.
        main.findViewById(R.id.layout_start).performClick();
        idle();
        // A running recording stops playback, shows the record tab and hides the recorder icon.
        assertTrue(RecorderService.isRecording());
        assertFalse(playing());
        assertEquals(View.VISIBLE, recording.getVisibility());
        assertEquals(View.INVISIBLE, recorder.getVisibility());

        // A second press stops the recording and restores both views.
        main.findViewById(R.id.layout_start).performClick();
        idle();
        assertFalse(RecorderService.isRecording());
        assertEquals(View.GONE, recording.getVisibility());
        assertEquals(View.VISIBLE, recorder.getVisibility());
        // The record tab's tag holds a ValueAnimator, which must be stopped once the recording
        // ends.
        assertFalse(((ValueAnimator) recording.getTag()).isRunning());
    }
}
