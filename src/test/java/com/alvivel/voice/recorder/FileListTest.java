package com.alvivel.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivel.voice.recorder.maker.RingtoneEditActivity;
import com.alvivel.voice.recorder.utils.FileInfo;
import com.alvivel.voice.recorder.utils.ListFileInfo;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list screen (issue 6), opened from the main screen's tab on recordings made by the app's recorders.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /** Recordings made once by the app's recorders, by kind and length; each test copies them. */
    private static final Map<String, byte[]> MADE = new HashMap<>();
    private static final long T = 1700000000000L;

    private Application app;
    private File folder;
    private ListFileActivity list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        folder = new File(SoundRecorderPreferenceActivity.getChangSavePath(app));
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        RecorderService.setRecording(false);
        RecorderService.setFilePath(null);
        RecorderService.pathExtSDCard = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** dir/name ("x.mp3" or "x.wav"): a recording of that many seconds, modified at T + age seconds. */
    private static File rec(File dir, String name, int seconds, int age) throws Exception {
        String key = name.substring(name.length() - 3) + seconds;
        File f = new File(dir, name);
        if (!MADE.containsKey(key)) {
            File made = name.endsWith(".mp3") ? Recordings.mp3(dir, name, seconds) : Recordings.wav(dir, name, seconds);
            MADE.put(key, Files.readAllBytes(made.toPath()));
        }
        dir.mkdirs();
        Files.write(f.toPath(), MADE.get(key));
        Recordings.register(f);
        f.setLastModified(T + age * 1000L);
        return f;
    }

    /** Opens the list as the user does: the main screen's file-list tab. */
    private ListFileActivity openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabFileList).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListFileActivity.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(ListFileActivity.class, intent).setup().get();
        idle();
        return list;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.arrayAdapter.getCount(); i++) {
            names.add(list.arrayAdapter.getItem(i).getFile().getName());
        }
        return names;
    }

    /** The rows a search leaves, by name (a search keeps the scan order, not the sort). */
    private List<String> sortedNames() {
        List<String> names = names();
        java.util.Collections.sort(names);
        return names;
    }

    private View row(int i) {
        idle();
        ListView listView = (ListView) list.findViewById(R.id.listfile);
        return listView.getChildAt(i - listView.getFirstVisiblePosition());
    }

    private void click(int id) {
        list.findViewById(id).performClick();
        idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private void sort(int id) {
        click(R.id.btn_menu_option_list);
        click(R.id.lnSort);
        assertTrue(list.findViewById(R.id.layout_sort_option).isShown());
        click(id);
    }

    /** The row's menu ("more" icon). */
    private Dialog menu(int i) {
        row(i).findViewById(R.id.imgRowMyfileMore).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(names().get(i), ((TextView) menu.findViewById(R.id.tv_title_showItemInList)).getText().toString());
        return menu;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void type(String text) {
        EditText search = (EditText) list.findViewById(R.id.edt_search);
        for (char c : text.toCharArray()) {
            search.append(String.valueOf(c));
        }
        idle();
    }

    private void backspace(int n) {
        EditText search = (EditText) list.findViewById(R.id.edt_search);
        for (int k = 0; k < n; k++) {
            search.getText().delete(search.length() - 1, search.length());
        }
        idle();
    }

    private Intent started() {
        return shadowOf(list).getNextStartedActivity();
    }

    private static Uri stream(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** Four recordings whose orders by name, date, duration and size all differ. */
    private void fourRecordings() throws Exception {
        rec(folder, "a.mp3", 3, 30);
        rec(folder, "b.wav", 1, 10);
        rec(folder, "c.mp3", 4, 0);
        rec(folder, "d.mp3", 2, 20);
    }

    // ---- one test per job ----

    @Test
    public void openTheListOnEveryFolderSortedByTheStoredSort() throws Exception {
        rec(folder, "older.mp3", 1, 0);
        rec(folder, "newer.wav", 1, 20);
        new File(folder, "part.temp").createNewFile();
        new File(folder, "notes.txt").createNewFile();
        File moved = new File(Environment.getExternalStorageDirectory(), "Moved");
        SoundRecorderPreferenceActivity.setChangSavePath(app, moved.getPath());
        rec(moved, "newest.mp3", 1, 40);

        openList();
        assertEquals(Arrays.asList("newest.mp3", "newer.wav", "older.mp3"), names());
        assertEquals(View.GONE, list.findViewById(R.id.ln_no_file).getVisibility());
        assertEquals("newest", ((TextView) row(0).findViewById(R.id.tvFileNameRowMyFile)).getText().toString());
        assertEquals("mp3", ((TextView) row(0).findViewById(R.id.tvSpringView)).getText().toString());
    }

    @Test
    public void emptyViewWhenThereAreNoRecordings() {
        openList();
        assertEquals(0, names().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ln_no_file).getVisibility());
    }

    @Test
    public void searchByNameAndClearWithTheIcon() throws Exception {
        rec(folder, "meeting one.mp3", 1, 0);
        rec(folder, "Lecture.wav", 1, 10);
        rec(folder, "meeting two.mp3", 1, 20);
        openList();
        type("MEET");
        assertEquals(Arrays.asList("meeting one.mp3", "meeting two.mp3"), sortedNames());
        click(R.id.image_search);
        assertEquals("", ((EditText) list.findViewById(R.id.edt_search)).getText().toString());
        assertEquals(Arrays.asList("meeting two.mp3", "Lecture.wav", "meeting one.mp3"), names());
    }

    @Test
    public void sortByNameThenFlipAndChooseTheDirection() throws Exception {
        fourRecordings();
        openList();
        assertEquals(Arrays.asList("a.mp3", "d.mp3", "b.wav", "c.mp3"), names()); // date, descending
        sort(R.id.layout_sortby_name);
        assertEquals(Arrays.asList("d.mp3", "c.mp3", "b.wav", "a.mp3"), names());
        assertFalse(list.findViewById(R.id.layout_sort_option).isShown());
        sort(R.id.layout_sortby_name);
        assertEquals(Arrays.asList("a.mp3", "b.wav", "c.mp3", "d.mp3"), names());
        sort(R.id.layout_sort_descending);
        assertEquals(Arrays.asList("d.mp3", "c.mp3", "b.wav", "a.mp3"), names());
        sort(R.id.layout_sort_ascending);
        assertEquals(Arrays.asList("a.mp3", "b.wav", "c.mp3", "d.mp3"), names());
        assertEquals(2, SoundRecorderPreferenceActivity.getSortType(app));
        assertTrue(SoundRecorderPreferenceActivity.getSortAscending(app));
    }

    @Test
    public void tickRowsAndShareThemInOneIntent() throws Exception {
        File a = rec(folder, "a.mp3", 1, 20);
        rec(folder, "b.mp3", 1, 10);
        File c = rec(folder, "c.mp3", 1, 0);
        openList();
        click(R.id.btn_menu_option_list);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.chbRowMyfileCheck).getVisibility());
        row(0).performClick();
        row(2).performClick();
        assertTrue(((CheckBox) row(2).findViewById(R.id.chbRowMyfileCheck)).isChecked());
        click(R.id.lnShare);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(c)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(View.GONE, row(0).findViewById(R.id.chbRowMyfileCheck).getVisibility());

        click(R.id.btn_menu_option_list); // the option bar stays open after a share: this closes it
        click(R.id.btn_menu_option_list);
        click(R.id.lnShare);
        assertEquals(app.getString(R.string.files_not_selected), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void selectARowAndUseItsBar() throws Exception {
        File a = rec(folder, "a.mp3", 1, 20);
        File b = rec(folder, "b.mp3", 1, 10);
        File c = rec(folder, "c.mp3", 1, 0);
        openList();
        row(1).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_menu_a_file).getVisibility());
        click(R.id.iv_share_a_file);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(b), stream((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        assertEquals(View.GONE, list.findViewById(R.id.ll_menu_a_file).getVisibility());

        row(0).performClick();
        click(R.id.iv_edit_a_file);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("a", ((EditText) rename.findViewById(R.id.edt_rename_dialog)).getText().toString());
        click(rename, R.id.btn_cancel_dialog);

        row(2).performClick();
        click(R.id.iv_delete_a_file);
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("c.mp3", ((TextView) delete.findViewById(R.id.tv_name_file_delete_dialog)).getText().toString());
        click(delete, R.id.tvok_dialog);
        assertFalse(c.exists());
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), names());

        row(0).performClick();
        click(R.id.iv_cut_a_file);
        Intent cut = started();
        assertEquals(RingtoneEditActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(a.getPath(), cut.getData().toString());

        row(1).performClick();
        click(R.id.iv_hide_menu_a_file);
        assertEquals(View.GONE, list.findViewById(R.id.ll_menu_a_file).getVisibility());
    }

    @Test
    public void rowMenuPlaysShowsInformationAndSetsTheRingtone() throws Exception {
        rec(folder, "a.mp3", 2, 20);
        File b = rec(folder, "b.wav", 1, 10);
        openList();
        Dialog menu = menu(1);
        click(menu, R.id.dialog_play);
        Intent play = started();
        assertEquals(FilePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra(ListFileActivity.EXTRACT_FILE_INFO_POST, -1));
        assertFalse(menu.isShowing());

        click(menu(1), R.id.dialog_view_detail);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(R.id.textview_name_info)).getText().toString().endsWith("b.wav"));
        assertTrue(((TextView) info.findViewById(R.id.textview_path_info)).getText().toString().endsWith(b.getPath()));
        assertEquals(app.getString(R.string.dialog_info_duration) + " 00:01",
                ((TextView) info.findViewById(R.id.textview_duration_info)).getText().toString());

        click(menu(0), R.id.ll_infomation_showItemInList);
        assertEquals("a.mp3\n00:02", alert());
        click(menu(1), R.id.ll_show_poth_showItemInList);
        assertEquals(b.getPath(), alert());

        // The host's part: the system's media store (Robolectric's fake refuses the _data column).
        final List<ContentValues> inserted = new ArrayList<>();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { inserted.add(v); return ContentUris.withAppendedId(u, inserted.size()); }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        click(menu(1), R.id.dialog_view_set_ringtone);
        assertEquals(app.getString(R.string.set_as_ringtone_success), ShadowToast.getTextOfLatestToast());
        assertEquals(b.getAbsolutePath(), inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(Boolean.TRUE, inserted.get(0).getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertEquals(1000, (int) inserted.get(0).getAsInteger(MediaStore.Audio.AudioColumns.DURATION), 100);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(b.getAbsolutePath()), 1),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void renameKeepsTheFolderAndExtensionAndResorts() throws Exception {
        for (String name : new String[]{"a.mp3", "b.wav", "c.mp3", "d.mp3", "e.wav"}) {
            rec(folder, name, 1, name.charAt(0));
        }
        SoundRecorderPreferenceActivity.setSortType(app, 2);
        SoundRecorderPreferenceActivity.setSortAscending(app, true);
        openList();
        assertEquals(Arrays.asList("a.mp3", "b.wav", "c.mp3", "d.mp3", "e.wav"), names());
        click(menu(0), R.id.tv_rename_showItemInList);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_rename_dialog)).setText("zz");
        click(rename, R.id.btn_renemefile_dialog);
        assertFalse(rename.isShowing());
        assertTrue(new File(folder, "zz.mp3").exists());
        assertFalse(new File(folder, "a.mp3").exists());
        assertEquals(Arrays.asList("b.wav", "c.mp3", "d.mp3", "e.wav", "zz.mp3"), names());
    }

    @Test
    public void deleteSeveralFilesEachAfterConfirmation() throws Exception {
        File a = rec(folder, "a.mp3", 1, 20);
        File b = rec(folder, "b.mp3", 1, 10);
        File c = rec(folder, "c.mp3", 1, 0);
        openList();
        click(R.id.btn_menu_option_list);
        row(0).performClick();
        row(2).performClick();
        click(R.id.lnDelete);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_warning_delete) + " 2",
                ((TextView) ask.findViewById(R.id.tv_title_rate_dialog)).getText().toString());
        click(ask, R.id.tv_delete_deleteMultiFile);
        List<Dialog> confirmations = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvok_dialog) != null) {
                confirmations.add(d);
            }
        }
        assertEquals(2, confirmations.size());
        assertTrue(a.exists() && c.exists());
        click(confirmations.get(0), R.id.tvok_dialog);
        click(confirmations.get(1), R.id.tvok_dialog);
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        assertEquals(Arrays.asList("b.mp3"), names());
    }

    @Test
    public void playARowWithTheWholeListAndComeBackFromThePlayersTab() throws Exception {
        File a = rec(folder, "a.mp3", 1, 20);
        File b = rec(folder, "b.mp3", 1, 10);
        openList();
        row(1).findViewById(R.id.ivPlay).performClick();
        Intent play = started();
        assertEquals(FilePlayActivity.class.getName(), play.getComponent().getClassName());
        ListFileInfo files = (ListFileInfo) play.getSerializableExtra(ListFileActivity.EXTRACT_FILE_INFO);
        List<File> sent = new ArrayList<>();
        for (FileInfo f : files.getListFile()) {
            sent.add(f.getFile());
        }
        assertEquals(Arrays.asList(a, b), sent);
        assertEquals(1, play.getIntExtra(ListFileActivity.EXTRACT_FILE_INFO_POST, -1));

        FilePlayActivity player = Robolectric.buildActivity(FilePlayActivity.class, play).setup().get();
        idle();
        player.findViewById(R.id.tab_filelist).performClick();
        idle();
        assertEquals(ListFileActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsAndBack() throws Exception {
        rec(folder, "a.mp3", 1, 0);
        openList();
        click(R.id.ln_tab_setting);
        assertEquals(SoundRecorderPreferenceActivity.class.getName(), started().getComponent().getClassName());

        sort(R.id.layout_sortby_date);
        click(R.id.btn_menu_option_list);
        click(R.id.lnSort);
        list.onBackPressed();
        assertFalse(list.findViewById(R.id.layout_sort_option).isShown());
        assertNull(started());
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        click(R.id.iv_sub_tab_list_file);
        assertTrue(list.isFinishing());
    }

    @Test
    public void rowMenuMovesTheFileToTheSdCard() throws Exception {
        File a = rec(folder, "a.mp3", 1, 0);
        openList();
        Dialog menu = menu(0);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dialog_view_remove).getVisibility());
        click(menu, R.id.dialog_view_remove);
        File moved = new File(RecorderService.pathExtSDCard, "a.mp3");
        Dialog done = null;
        for (int k = 0; k < 100 && done == null; k++) {
            Thread.sleep(50);
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            done = d != null && d.findViewById(R.id.tv_inf_dialog_message) != null ? d : null;
        }
        assertEquals(app.getString(R.string.message_file_saved) + " " + moved.getPath(),
                ((TextView) done.findViewById(R.id.tv_inf_dialog_message)).getText().toString());
        assertFalse(a.exists());
        assertTrue(moved.exists());
        assertEquals(moved, list.arrayAdapter.getItem(0).getFile());
        assertEquals(View.GONE, menu(0).findViewById(R.id.dialog_view_remove).getVisibility());
    }

    // ---- rules and branches ----

    @Test
    public void moveFailsWithoutThrowingWhenTheFileCannotBeOpened() throws Exception {
        File a = rec(folder, "a.mp3", 1, 0);
        rec(folder, "b.mp3", 1, 10);
        openList();
        Dialog menu = menu(1);
        assertTrue(a.delete()); // removed by another app while the menu is open
        click(menu, R.id.dialog_view_remove);
        AlertDialog failed = null;
        for (int k = 0; k < 100 && (failed == null || failed instanceof ProgressDialog); k++) {
            Thread.sleep(50);
            idle();
            failed = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(app.getString(R.string.dialog_fail_title), shadowOf(failed).getTitle().toString());
        assertEquals(app.getString(R.string.message_remove_file_error), shadowOf(failed).getMessage().toString());
        assertFalse(new File(RecorderService.pathExtSDCard, "a.mp3").exists());
        assertEquals(Arrays.asList("b.mp3"), names());
    }

    @Test
    public void sortOrdersByDurationSizeAndDateInBothDirections() throws Exception {
        fourRecordings();
        openList();
        sort(R.id.layout_sortby_duration);
        assertEquals(Arrays.asList("c.mp3", "a.mp3", "d.mp3", "b.wav"), names());
        sort(R.id.layout_sortby_duration);
        assertEquals(Arrays.asList("b.wav", "d.mp3", "a.mp3", "c.mp3"), names());
        sort(R.id.layout_sortby_size);
        assertEquals(Arrays.asList("d.mp3", "a.mp3", "c.mp3", "b.wav"), names());
        sort(R.id.layout_sortby_size);
        assertEquals(Arrays.asList("b.wav", "c.mp3", "a.mp3", "d.mp3"), names());
        sort(R.id.layout_sortby_date);
        assertEquals(Arrays.asList("a.mp3", "d.mp3", "b.wav", "c.mp3"), names());
        sort(R.id.layout_sortby_date);
        assertEquals(Arrays.asList("c.mp3", "b.wav", "d.mp3", "a.mp3"), names());
        sort(R.id.layout_sort_ascending); // already ascending: nothing changes
        assertEquals(Arrays.asList("c.mp3", "b.wav", "d.mp3", "a.mp3"), names());
    }

    @Test
    public void searchWidensAsCharactersAreDeletedAndClearingHidesTheEmptyView() throws Exception {
        rec(folder, "meeting one.mp3", 1, 0);
        rec(folder, "meeting two.mp3", 1, 20);
        rec(folder, "lecture.wav", 1, 10);
        openList();
        type("meeting o");
        assertEquals(Arrays.asList("meeting one.mp3"), names());
        backspace(2);
        assertEquals(Arrays.asList("meeting one.mp3", "meeting two.mp3"), sortedNames());
        backspace(7);
        type("zzz");
        assertEquals(0, names().size());
        backspace(3);
        assertEquals(Arrays.asList("meeting two.mp3", "lecture.wav", "meeting one.mp3"), names());
        assertEquals(View.GONE, list.findViewById(R.id.ln_no_file).getVisibility());
    }

    @Test
    public void renameRefusesAnEmptyOrExistingName() throws Exception {
        File a = rec(folder, "a.mp3", 1, 10);
        File b = rec(folder, "b.mp3", 2, 0);
        long sizeB = b.length();
        openList();
        click(menu(0), R.id.tv_rename_showItemInList);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.edt_rename_dialog);
        name.setText("");
        click(rename, R.id.btn_renemefile_dialog);
        assertEquals(app.getString(R.string.value_of_input_file_name), alert());
        assertTrue(rename.isShowing());
        name.setText("b");
        click(rename, R.id.btn_renemefile_dialog);
        assertEquals(app.getString(R.string.file_existed), alert());
        assertTrue(a.exists());
        assertEquals(sizeB, b.length());
    }

    @Test
    public void theFileBeingRecordedIsNotListedAndCannotBeRenamedOrDeleted() throws Exception {
        File a = rec(folder, "a.mp3", 1, 0);
        File b = rec(folder, "b.mp3", 1, 10);
        RecorderService.setFilePath(a.getPath());
        RecorderService.setRecording(true);
        openList();
        assertEquals(Arrays.asList("b.mp3"), names());
        RecorderService.setRecording(false);
        list.finish();

        openList();
        RecorderService.setFilePath(b.getPath()); // a recording goes on in a listed file
        RecorderService.setRecording(true);
        click(menu(0), R.id.tv_delete_showItemInList);
        assertEquals(app.getString(R.string.warning_delete_recording_file), alert());
        click(menu(0), R.id.tv_rename_showItemInList);
        assertEquals(app.getString(R.string.warning_edit_recording_file), alert());
        assertTrue(b.exists());
    }
}
