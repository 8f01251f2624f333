/*
 * Drives the settings flows through the screens as a user would: every test starts from a fresh
 * main screen, opens settings by its tab, and checks what the app stores through
 * SoundRecorderPreferenceActivity's getters and what later screens show. Child screens started for
 * a result (folder tree, prefix screen) are built from the intent the settings screen sent, and
 * their result is handed back by returnResult, which stands in for the system. The services field
 * replays service starts and stops the app requests, so recordings actually run. setUp prepares
 * the host and tearDown clears the recorder's static state so no test leaks into the next.
 */
package com.alvivel.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alvivel.voice.recorder.Recordings.click;
import static com.alvivel.voice.recorder.Recordings.icon;
import static com.alvivel.voice.recorder.Recordings.idle;
import static com.alvivel.voice.recorder.Recordings.main;
import static com.alvivel.voice.recorder.Recordings.openList;
import static com.alvivel.voice.recorder.Recordings.started;
import static com.alvivel.voice.recorder.Recordings.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvivel.voice.recorder.treeview.TreeViewActivity;
import com.alvivel.voice.recorder.wav.RecordServiceWAV;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the settings screen, the folder tree and the file-name prefix, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Application app;
    File root;
    File folder;
    String appName;
    /**
     * One per test instance; it keeps one running controller per service class across the start
     * and stop of a recording.
     */
    final Recordings.Services services = new Recordings.Services();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants permissions, mounts storage with free space and makes the default save folder,
        // which later tests compare against.
        folder = Recordings.host();
        root = Environment.getExternalStorageDirectory();
        appName = app.getString(R.string.app_name);
    }

    @After
    public void tearDown() {
        // Recorder state is static; without resetting it, a recording started here would still
        // look active in the next test.
        Recordings.stopRecordings();
    }

    // ---- helpers: the screens as a user reaches them ----

    /** Main screen: record button, then stop; returns the file the recording went to. */
    File recordOnce() {
        // A tone with zero frames: reads return nothing from the start, so the recorder runs
        // without waiting for audio.
        Recordings.Tone.install(0);
        MainActivity main = main();
        click(main, R.id.layout_start);
        // Starts the recorder service the tap asked for; without this the app's request stays
        // queued and nothing records.
        services.run();
        assertTrue(RecorderService.isRecording());
        click(main, R.id.layout_start);
        // Delivers the stop, destroying the service so the file is finished.
        services.run();
        // WAV recordings keep their name in RecordServiceWAV, MP3 ones in RecorderService, so the
        // source follows the stored file-type setting.
        return new File(SoundRecorderPreferenceActivity.getIsWav(app) ? RecordServiceWAV.getmFileName()
                : RecorderService.getFilePath());
    }

    /** Main screen, settings tab. */
    SoundRecorderPreferenceActivity openSettings() {
        MainActivity main = main();
        main.findViewById(R.id.tabSetting).performClick();
        return started(main, SoundRecorderPreferenceActivity.class);
    }

    /** Taps a row of the settings screen that starts a screen for a result; returns that screen. */
    static <T extends Activity> T startedForResult(Activity from, int rowId, Class<T> cls) {
        from.findViewById(rowId).performClick();
        // Peeking leaves the intent queued, so started() below can still take it and build the
        // screen from it.
        ShadowActivity.IntentForResult sent = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull(sent);
        return started(from, cls);
    }

    /** Hands the finished screen's result back to the settings screen, as the system does. */
    static void returnResult(Activity settings, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent is the one the settings screen sent, so the result matches that
        // request.
        shadowOf(settings).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The tree row (atv's node view, which holds the click listeners) whose label starts with label. */
    static View node(View parent, String label) {
        View found = find(parent, label);
        assertNotNull("no node " + label, found);
        View v = found;
        // The label sits inside the row; climbing to the nearest ancestor with a click listener
        // finds the view that reacts to taps.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View find(View v, String label) {
        // Only visible node labels count, and a prefix match is enough, so the first such label in
        // depth-first child order wins.
        if (v instanceof TextView && v.getId() == R.id.node_value && v.isShown()
                && ((TextView) v).getText().toString().startsWith(label)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void tap(View node) {
        node.performClick();
        // Idling runs whatever the click posted to the main looper before the test looks again.
        idle();
    }

    TreeViewActivity openTree(SoundRecorderPreferenceActivity settings) {
        return startedForResult(settings, R.id.location_recording, TreeViewActivity.class);
    }

    View treeRoot(TreeViewActivity tree) {
        return tree.findViewById(R.id.container);
    }

    /** On the tree: opens the phone storage; returns its row. */
    View openPhoneStorage(TreeViewActivity tree) {
        View phone = node(treeRoot(tree), app.getString(R.string.titleInternalStorage));
        // Tapping the storage row expands it, so its folders become visible for node() to find.
        tap(phone);
        return phone;
    }

    /** On the tree: OK on the folder tapped last, and OK in the dialog. */
    static void confirmFolder(TreeViewActivity tree) {
        click(tree, R.id.btn_ok_folder);
        // Choosing a folder takes two confirmations: the tree's OK, then the OK of the dialog it
        // opens.
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
    }

    /** On the tree: open the phone storage, tap folder, OK, and OK in the dialog. */
    void pickFolder(TreeViewActivity tree, String folder) {
        openPhoneStorage(tree);
        tap(node(treeRoot(tree), folder));
        confirmFolder(tree);
    }

    PrefixNameActivity openPrefix(SoundRecorderPreferenceActivity settings) {
        return startedForResult(settings, R.id.layout_prefix_file, PrefixNameActivity.class);
    }

    static Dialog typePrefixAndSave(String prefix) {
        // Takes whichever dialog was shown last, so callers must have the rename dialog open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_dialog_name_file_prefix)).setText(prefix);
        click(dialog, R.id.tv_button_save_rename);
        // Returned so callers can check whether a refused name left it showing.
        return dialog;
    }

    // ---- job 1: open the settings screen from each entry, and come back ----

    @Test
    public void settingsOpensFromMainListAndSdCardDialogAndBackCloses() throws Exception {
        SoundRecorderPreferenceActivity settings = openSettings();
        assertNotNull(settings.findViewById(R.id.rad_group_file_type));
        // Both the system back and the screen's own back arrow must finish the settings screen.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        SoundRecorderPreferenceActivity settings2 = openSettings();
        click(settings2, R.id.iv_back);
        assertTrue(settings2.isFinishing());

        // the list screen's settings tab
        ListFileActivity list = openList();
        click(list, R.id.ln_tab_setting);
        started(list, SoundRecorderPreferenceActivity.class).onBackPressed();

        // the "check SD card" dialog, shown when the save folder can't be made
        File blocker = new File(root, "blocker");
        // A plain file where a folder is expected, so the save path beneath it can never be
        // created.
        assertTrue(blocker.createNewFile());
        SoundRecorderPreferenceActivity.setChangSavePath(app, blocker.getPath() + "/rec");
        MainActivity main2 = main();
        click(main2, R.id.layout_start);
        // The dialog's settings link must start the settings screen from the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSetting).performClick();
        started(main2, SoundRecorderPreferenceActivity.class);
    }

    // ---- job 2: MP3 or WAV ----

    @Test
    public void choosingWavOnTheScreenMakesTheNextRecordingWav() throws Exception {
        SoundRecorderPreferenceActivity settings = openSettings();
        assertTrue(((RadioButton) settings.findViewById(R.id.rad_button_file_type_mp3)).isChecked());
        // The radio button and the stored flag must agree; MP3 is the starting choice.
        assertFalse(SoundRecorderPreferenceActivity.getIsWav(app));
        click(settings, R.id.rad_button_file_type_wav);
        assertTrue(SoundRecorderPreferenceActivity.getIsWav(app));
        settings.onBackPressed();

        // Recording only after returning to main shows the stored choice, not the open screen,
        // decides the format.
        File recorded = recordOnce();
        assertTrue(recorded.getName(), recorded.getName().endsWith(".wav"));
        assertTrue(recorded.exists());
    }

    // ---- job 3: sample rate, channels, bit rate, quality, input gain ----

    @Test
    public void soundChoicesAreStoredAndTheMainScreenRemainingTimeFollows() {
        SoundRecorderPreferenceActivity settings = openSettings();
        // WAV is stored before the first reading, so the later sample-rate and channel choices
        // change the remaining time shown.
        click(settings, R.id.rad_button_file_type_wav);
        settings.onBackPressed();
        String before = text(main(), R.id.tvRecordRemain);

        settings = openSettings();
        click(settings, R.id.rad_button_frame_rate_11kHz);
        click(settings, R.id.rad_button_stereo);
        click(settings, R.id.rad_button_bitrate_64);
        ((SeekBar) settings.findViewById(R.id.seekbar_quality)).setProgress(2);
        ((SeekBar) settings.findViewById(R.id.progress_seekbar_micro_audjust)).setProgress(14);
        assertEquals(11025, SoundRecorderPreferenceActivity.kGetSampleRate(app));
        // 12 is Android's stereo input mask.
        assertEquals(12, SoundRecorderPreferenceActivity.getMode(app));
        assertEquals(64, SoundRecorderPreferenceActivity.getBitrate(app));
        assertEquals(2, SoundRecorderPreferenceActivity.getQuality(app));
        assertEquals(1.5f, SoundRecorderPreferenceActivity.getScale(app), 0.001f);
        assertEquals("x1.5", text(settings, R.id.tv_show_scale));
        settings.onBackPressed();

        String after = text(main(), R.id.tvRecordRemain);
        // Only a change is checked, not the exact remaining time.
        assertFalse(before + " / " + after, before.equals(after));

        // back to mono: the channel mask 16
        settings = openSettings();
        click(settings, R.id.rad_button_mono);
        assertEquals(16, SoundRecorderPreferenceActivity.getMode(app));
    }

    @Test
    public void defaultsAndReopenedScreenShowsStoredChoices() {
        assertEquals(SoundRecorderPreferenceActivity.getPathDefault(app),
                SoundRecorderPreferenceActivity.getChangSavePath(app));
        // The default save folder is the storage root plus the app's name.
        assertEquals(root.getPath() + "/" + appName, SoundRecorderPreferenceActivity.getPathDefault(app));

        SoundRecorderPreferenceActivity settings = openSettings();
        click(settings, R.id.rad_button_file_type_wav);
        click(settings, R.id.rad_button_frame_rate_16kHz);
        click(settings, R.id.rad_button_stereo);
        click(settings, R.id.rad_button_bitrate_160);
        settings.onBackPressed();

        // A new screen instance must read every choice back from storage rather than from the
        // closed one.
        settings = openSettings();
        assertTrue(((RadioButton) settings.findViewById(R.id.rad_button_file_type_wav)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.rad_button_frame_rate_16kHz)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.rad_button_stereo)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.rad_button_bitrate_160)).isChecked());
        assertEquals(SoundRecorderPreferenceActivity.getChangSavePath(app),
                text(settings, R.id.location_path));
    }

    // ---- job 4: keep the screen on ----

    @Test
    public void keepScreenOnReachesTheMainScreensWindow() {
        MainActivity before = main();
        // The first main screen starts without the keep-screen-on flag.
        assertEquals(0, before.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SoundRecorderPreferenceActivity settings = openSettings();
        click(settings, R.id.toggle_keep_screen_on);
        assertTrue(SoundRecorderPreferenceActivity.getKeepScreenOn(app));
        settings.onBackPressed();
        // Only a main screen created after the toggle is expected to carry the flag.
        MainActivity main = main();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    // ---- job 5: the save folder ----

    @Test
    public void pickingAFolderInTheTreeCreatesStoresAndShowsIt() {
        // The tree lists only existing folders, so the target is made beforehand.
        assertTrue(new File(root, "Music").mkdirs());
        SoundRecorderPreferenceActivity settings = openSettings();
        TreeViewActivity tree = openTree(settings);
        pickFolder(tree, "Music");

        // Picking a folder creates a subfolder named after the app inside it, which becomes the
        // save path.
        File created = new File(root, "Music/" + appName);
        assertTrue(created.isDirectory());
        assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
        assertEquals(created.getPath(), shadowOf(tree).getResultIntent().getStringExtra("location path"));
        returnResult(settings, tree);

        // Handing the result back updates the stored path, the recorder's working path and the
        // shown path together.
        assertEquals(created.getPath(), SoundRecorderPreferenceActivity.getChangSavePath(app));
        assertEquals(created.getPath(), RecorderService.pathLocationTemp);
        assertEquals(created.getPath(), text(settings, R.id.location_path));
        // The previous path, the default, moves into the first old slot; location "0" marks phone
        // storage.
        assertEquals(SoundRecorderPreferenceActivity.getPathDefault(app), SoundRecorderPreferenceActivity.getPathOld_1(app));
        assertEquals("0", SoundRecorderPreferenceActivity.getSaveLocation(app));
    }

    @Test
    public void earlierFoldersShiftIntoTheOldPaths() {
        String[] names = {"A", "B", "C", "D"};
        for (String n : names) {
            assertTrue(new File(root, n).mkdirs());
        }
        SoundRecorderPreferenceActivity settings = openSettings();
        for (String n : names) {
            TreeViewActivity tree = openTree(settings);
            // Each pick pushes the earlier paths down one slot; after A, B, C, D the newest old
            // path is C and the oldest A.
            pickFolder(tree, n);
            returnResult(settings, tree);
        }
        String p = root.getPath() + "/";
        assertEquals(p + "D/" + appName, SoundRecorderPreferenceActivity.getChangSavePath(app));
        assertEquals(p + "C/" + appName, SoundRecorderPreferenceActivity.getPathOld_1(app));
        assertEquals(p + "B/" + appName, SoundRecorderPreferenceActivity.getPathOld_2(app));
        assertEquals(p + "A/" + appName, SoundRecorderPreferenceActivity.getPathOld_3(app));

        // the default folder button; the same folder twice does not shift again
        for (int i = 0; i < 2; i++) {
            TreeViewActivity tree = openTree(settings);
            click(tree, R.id.btn_default_folder);
            assertEquals(SoundRecorderPreferenceActivity.getPathDefault(app),
                    shadowOf(tree).getResultIntent().getStringExtra("location path"));
            returnResult(settings, tree);
        }
        assertEquals(p + "D/" + appName, SoundRecorderPreferenceActivity.getPathOld_1(app));
        assertEquals(p + "C/" + appName, SoundRecorderPreferenceActivity.getPathOld_2(app));
        assertEquals(p + "B/" + appName, SoundRecorderPreferenceActivity.getPathOld_3(app));
    }

    @Test
    public void aFolderOnTheSdCardIsStoredAsSdCardLocation() {
        SoundRecorderPreferenceActivity settings = openSettings();
        // the main screen took Robolectric's app-specific external dir for an SD card
        assertNotNull(RecorderService.pathExtSDCard);
        TreeViewActivity tree = openTree(settings);
        // The card storage row itself is picked, with no subfolder.
        tap(node(treeRoot(tree), app.getString(R.string.titleCardStorage)));
        confirmFolder(tree);
        returnResult(settings, tree);
        // The app's folder is made under the card's path, and location "1" marks the card.
        assertEquals(RecorderService.pathExtSDCard + "/" + appName, SoundRecorderPreferenceActivity.getChangSavePath(app));
        assertEquals("1", SoundRecorderPreferenceActivity.getSaveLocation(app));
    }

    @Test
    public void treeBackCancelsAndOkIsOffOnTheCurrentFolder() {
        SoundRecorderPreferenceActivity settings = openSettings();
        TreeViewActivity tree = openTree(settings);
        // With no folder tapped yet, OK starts disabled.
        assertFalse(tree.findViewById(R.id.btn_ok_folder).isEnabled());
        click(tree, R.id.btn_back_vault_dir);
        assertTrue(tree.isFinishing());
        // Leaving by back sends a cancel, so the settings screen keeps its path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tree).getResultCode());

        // the app folder exists already and is the current save folder: OK stays off on it
        assertEquals(new File(SoundRecorderPreferenceActivity.getPathDefault(app)), folder);
        assertTrue(folder.isDirectory());
        tree = openTree(settings);
        openPhoneStorage(tree);
        // Opening phone storage selects it, which enables OK.
        assertTrue(tree.findViewById(R.id.btn_ok_folder).isEnabled());
        tap(node(treeRoot(tree), appName));
        assertEquals(SoundRecorderPreferenceActivity.getPathDefault(app), text(tree, R.id.status_bar));
        // The status bar shows the tapped path, and OK turns off because that path is already the
        // save folder.
        assertFalse(tree.findViewById(R.id.btn_ok_folder).isEnabled());
    }

    @Test
    public void treeNodeButtonsAddAndRemoveFoldersAndANewFolderCanBePicked() {
        assertTrue(new File(root, "Docs").mkdirs());
        SoundRecorderPreferenceActivity settings = openSettings();
        TreeViewActivity tree = openTree(settings);
        View phone = openPhoneStorage(tree);
        View docs = node(treeRoot(tree), "Docs");
        tap(docs);
        // the long-click listener is registered: the tree consumes the long click
        assertTrue(docs.performLongClick());

        tap(docs.findViewById(R.id.btn_add));
        View newFolder = node(treeRoot(tree), "New Folder");
        tap(newFolder);
        assertEquals(root.getPath() + "/Docs/New Folder", text(tree, R.id.status_bar));
        // The added folder exists only in the tree until it is confirmed; nothing is created on
        // disk yet.
        assertFalse(new File(root, "Docs/New Folder").exists());

        // the phone storage root has no delete button; others do
        assertEquals(View.GONE, phone.findViewById(R.id.btn_delete).getVisibility());
        tap(newFolder.findViewById(R.id.btn_delete));
        // Deleting the node removes it from the tree entirely.
        assertNull(find(treeRoot(tree), "New Folder"));

        tap(docs.findViewById(R.id.btn_add));
        tap(node(treeRoot(tree), "New Folder"));
        confirmFolder(tree);
        // Confirming creates the new folder and the app's folder inside it in one step.
        File created = new File(root, "Docs/New Folder/" + appName);
        assertTrue(created.isDirectory());
        returnResult(settings, tree);
        assertEquals(created.getPath(), SoundRecorderPreferenceActivity.getChangSavePath(app));
    }

    @Test
    public void aFolderThatCannotBeMadeIsRefused() throws Exception {
        File gone = new File(root, "Gone");
        assertTrue(gone.mkdirs());
        SoundRecorderPreferenceActivity settings = openSettings();
        TreeViewActivity tree = openTree(settings);
        openPhoneStorage(tree);
        tap(node(treeRoot(tree), "Gone"));
        // the folder is replaced by a plain file while the tree is open: nothing can be made under it
        assertTrue(gone.delete() && gone.createNewFile());
        click(tree, R.id.btn_ok_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.invalidLocation), text(dialog, R.id.dialogTitle));
        // The refusal dialog shows only its title, with the content area hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogContent).getVisibility());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // Dismissing the refusal keeps the tree open and leaves the stored save path at the
        // default.
        assertFalse(tree.isFinishing());
        assertEquals(SoundRecorderPreferenceActivity.getPathDefault(app), SoundRecorderPreferenceActivity.getChangSavePath(app));
    }

    // ---- job 6: the file-name prefix ----

    @Test
    public void aPrefixChosenOnThePrefixScreenNamesTheNextRecordings() throws Exception {
        SoundRecorderPreferenceActivity settings = openSettings();
        PrefixNameActivity prefix = openPrefix(settings);
        String dateName = prefix.getIntent().getStringExtra("value_timer");
        // The date name has the pattern year_month_day_hour_minute_second and is shown on both
        // screens.
        assertTrue(dateName, dateName.matches("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}"));
        assertEquals(dateName, text(prefix, R.id.tv_default_name_prefix));
        assertEquals(dateName, text(settings, R.id.tv_prefix_settings));

        // Choosing prefix mode opens the rename dialog that typePrefixAndSave fills.
        click(prefix, R.id.radio_prefix);
        typePrefixAndSave("Meeting");
        assertTrue(prefix.isFinishing());
        returnResult(settings, prefix);
        assertEquals("Meeting", text(settings, R.id.tv_prefix_settings));
        assertTrue(SoundRecorderPreferenceActivity.getIsPrefix(app));
        settings.onBackPressed();

        File recorded = recordOnce();
        // The first recording uses count 1 after the prefix, and the stored count then moves on to
        // 2.
        assertEquals("Meeting_1.mp3", recorded.getName());
        assertEquals(2, SoundRecorderPreferenceActivity.getCountPrefixFile(app));
    }

    @Test
    public void aBlankPrefixIsRefusedAndTheCountResetsOnlyWhenThePrefixChanges() {
        SoundRecorderPreferenceActivity settings = openSettings();
        PrefixNameActivity prefix = openPrefix(settings);
        click(prefix, R.id.radio_prefix);
        // A name of spaces only is refused with a toast; the dialog and the screen stay open.
        Dialog dialog = typePrefixAndSave("   ");
        assertEquals(app.getString(R.string.str_input_add_name_def), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(prefix.isFinishing());
        typePrefixAndSave("");
        assertTrue(dialog.isShowing());

        // leading spaces are cut
        typePrefixAndSave("  Talk");
        // Leading spaces are cut before storing, and a new prefix starts its count at 1.
        assertEquals("Talk", SoundRecorderPreferenceActivity.getPrefixFile(app));
        assertEquals(1, SoundRecorderPreferenceActivity.getCountPrefixFile(app));

        SoundRecorderPreferenceActivity.setCountPrefixFile(app, 7);
        prefix = openPrefix(settings);
        assertTrue(((RadioButton) prefix.findViewById(R.id.radio_prefix)).isChecked());
        click(prefix, R.id.ln_edit_prefix);
        // Reopening the edit dialog shows the stored prefix.
        assertEquals("Talk", ((EditText) ShadowDialog.getLatestDialog()
                .findViewById(R.id.ed_dialog_name_file_prefix)).getText().toString());
        typePrefixAndSave("Talk");
        // Saving the same prefix again keeps the count, here 7.
        assertEquals(7, SoundRecorderPreferenceActivity.getCountPrefixFile(app));

        prefix = openPrefix(settings);
        click(prefix, R.id.ln_edit_prefix);
        typePrefixAndSave("Lecture");
        // A different prefix resets the count to 1.
        assertEquals(1, SoundRecorderPreferenceActivity.getCountPrefixFile(app));
    }

    @Test
    public void prefixScreenBackAndDefaultReturnTheNameInUse() {
        SoundRecorderPreferenceActivity settings = openSettings();
        PrefixNameActivity prefix = openPrefix(settings);
        String dateName = prefix.getIntent().getStringExtra("value_timer");
        // the dialog's back keeps prefix mode (chosen with the radio), the screen's back returns the prefix
        click(prefix, R.id.radio_prefix);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_back_rename).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(prefix, R.id.imv_back_prefix);
        assertEquals(Activity.RESULT_OK, shadowOf(prefix).getResultCode());
        // With no prefix typed, the screen's back returns the app's default record name.
        assertEquals(app.getString(R.string.default_record_name),
                shadowOf(prefix).getResultIntent().getStringExtra("prefix_name"));
        returnResult(settings, prefix);
        assertEquals(app.getString(R.string.default_record_name), text(settings, R.id.tv_prefix_settings));

        // choosing the default turns prefix naming off and returns the date name
        prefix = openPrefix(settings);
        click(prefix, R.id.radio_default);
        assertFalse(SoundRecorderPreferenceActivity.getIsPrefix(app));
        assertTrue(prefix.isFinishing());
        // Only the first ten characters, the date part of the pattern, are compared, so the time
        // part may differ between the two stamps.
        assertEquals(dateName.substring(0, 10), shadowOf(prefix).getResultIntent().getStringExtra("prefix_name").substring(0, 10));
        prefix = openPrefix(settings);
        prefix.onBackPressed();
        // In default mode, back returns the date name the settings screen passed in.
        assertEquals(prefix.getIntent().getStringExtra("value_timer"),
                shadowOf(prefix).getResultIntent().getStringExtra("prefix_name"));
    }

    // ---- job 7: the list's and the player's preferences persist ----

    /** A recording in the save folder, played from the list. */
    FilePlayActivity openPlayer() {
        // The file is made before any screen opens, so no open player receives the recording
        // messages; each call writes the same file again.
        Recordings.mp3(folder, "a", 2);
        // Binds a fresh playback service so a player from an earlier screen gets no messages.
        Recordings.playbackService();
        return Recordings.play(openList(), 0);
    }

    @Test
    public void listSortAndPlayerChoicesPersistAcrossRestarts() {
        ListFileActivity list = openList();
        click(list, R.id.layout_sortby_size);
        click(list, R.id.layout_sort_ascending);
        list.finish();
        list = openList();
        // The reopened list must read the stored sort choices: by size, ascending.
        assertEquals(R.drawable.bt_radio_on, icon(list, R.id.image_sort_by_size));
        assertEquals(R.drawable.bt_radio, icon(list, R.id.image_sort_by_date));
        assertEquals(R.drawable.bt_radio_on, icon(list, R.id.image_sort_toggle_ascending));

        FilePlayActivity play = openPlayer();
        assertEquals(R.drawable.repeat_off, icon(play, R.id.btn_repeat));
        assertEquals(R.drawable.speed1, icon(play, R.id.fp_iv_speed_change));
        click(play, R.id.btn_repeat);
        click(play, R.id.fp_iv_speed_change);
        // Picking this speed button stores the speed shown later by the speed2 icon.
        ShadowDialog.getLatestDialog().findViewById(R.id.mBtn20).performClick();
        play.finish();
        play = openPlayer();
        // A new player instance must read repeat and speed back from storage.
        assertEquals(R.drawable.repeat_on, icon(play, R.id.btn_repeat));
        assertEquals(R.drawable.speed2, icon(play, R.id.fp_iv_speed_change));
    }
}
