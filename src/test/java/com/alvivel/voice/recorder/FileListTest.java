/*
 * Robolectric tests that drive the recordings list screen through its own views: opening, search,
 * sorting, ticking rows to share or delete, the single-row bar, and the row menu for playing,
 * information, ringtone, rename, delete and moving to the SD card. Each test first writes
 * recordings into the host folder with chosen lengths and modification times, then opens the list
 * through openList. It then clicks views and checks the adapter's order, the dialogs, the toasts
 * and the intents the screen starts. The row, menu, search and sort helpers all read the activity
 * that openList stores, so openList must run first in every test.
 */
package com.alvivel.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alvivel.voice.recorder.Recordings.alertMessage;
import static com.alvivel.voice.recorder.Recordings.click;
import static com.alvivel.voice.recorder.Recordings.idle;
import static com.alvivel.voice.recorder.Recordings.idleUntil;
import static com.alvivel.voice.recorder.Recordings.startedClass;
import static com.alvivel.voice.recorder.Recordings.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list screen, opened from the main screen's tab on recordings made by the app's recorders.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * Base modification time in milliseconds; rec adds the age in seconds to it, so a larger age
     * means a newer file and comes earlier under the default date-descending sort.
     */
    private static final long T = 1700000000000L;

    /**
     * The application context, used to read the stored sort preferences and the expected strings.
     */
    private Application app;
    private File folder;
    /**
     * Set by openList and read by every helper below; it stays null until a test opens the list.
     */
    private ListFileActivity list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets the host recordings folder from Recordings.host() and writes its files
        // there.
        folder = Recordings.host();
    }

    /**
     * RecorderService keeps this state in statics, so a test that marks a file as being recorded,
     * or that moves a file to the SD card, would otherwise leak that state into the next test.
     */
    @After
    public void tearDown() {
        RecorderService.setRecording(false);
        RecorderService.setFilePath(null);
        RecorderService.pathExtSDCard = null;
    }

    /** dir/name ("x.mp3" or "x.wav"): a recording of that many seconds, modified at T + age seconds. */
    private static File rec(File dir, String name, int seconds, int age) {
        // The modification time is set after the file is written, so the age sets the date order
        // whatever order the files were created in.
        File f = Recordings.cached(dir, name, seconds);
        f.setLastModified(T + age * 1000L);
        return f;
    }

    /** Opens the list as the user does: the main screen's file-list tab. */
    private ListFileActivity openList() {
        list = Recordings.openList();
        return list;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the ListView's children, so it returns every row in
        // display order, including rows scrolled out of view.
        for (int i = 0; i < list.arrayAdapter.getCount(); i++) {
            names.add(list.arrayAdapter.getItem(i).getFile().getName());
        }
        return names;
    }

    /** The rows a search leaves, by name (a search keeps the scan order, not the sort). */
    private List<String> sortedNames() {
        List<String> names = names();
        // Sorting by name makes the assertion independent of the order in which the folder scan
        // returns the matches.
        java.util.Collections.sort(names);
        return names;
    }

    private View row(int i) {
        // Lets pending layout and posted work finish first, so the ListView has children for the
        // current adapter contents.
        idle();
        ListView listView = (ListView) list.findViewById(R.id.listfile);
        // A ListView only holds child views for visible rows, so the adapter position is shifted
        // by the first visible position. For example, with position 3 and first visible position
        // 2, this returns child 1.
        return listView.getChildAt(i - listView.getFirstVisiblePosition());
    }

    private void sort(int id) {
        // The sort choices sit behind two steps: the option bar first, then its sort entry. The
        // assertion confirms that the sort panel really opened before a choice is clicked.
        click(list, R.id.btn_menu_option_list);
        click(list, R.id.lnSort);
        assertTrue(list.findViewById(R.id.layout_sort_option).isShown());
        click(list, id);
    }

    /** The row's menu ("more" icon). */
    private Dialog menu(int i) {
        row(i).findViewById(R.id.imgRowMyfileMore).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Checks that the menu's title is the row's file name, so the test is working with the
        // menu of the intended row and not an older dialog.
        assertEquals(names().get(i), text(menu, R.id.tv_title_showItemInList));
        return menu;
    }

    /** Selects row i and deletes it with the single-row bar, confirming. */
    private void deleteWithTheBar(int i) {
        row(i).performClick();
        // The single-file bar only appears after a row tap with no option bar open, and its delete
        // button asks for confirmation in a dialog before deleting.
        click(list, R.id.iv_delete_a_file);
        click(ShadowDialog.getLatestDialog(), R.id.tvok_dialog);
    }

    private void type(String text) {
        EditText search = (EditText) list.findViewById(R.id.edt_search);
        // Appends one character at a time, so the screen's text watcher sees each intermediate
        // query, as with typing on a keyboard.
        for (char c : text.toCharArray()) {
            search.append(String.valueOf(c));
        }
        idle();
    }

    private void backspace(int n) {
        EditText search = (EditText) list.findViewById(R.id.edt_search);
        for (int k = 0; k < n; k++) {
            // Removes the last character n times; with "meeting o" and n = 2 the field becomes
            // "meeting".
            search.getText().delete(search.length() - 1, search.length());
        }
        idle();
    }

    private Intent started() {
        // Returns the next intent the list screen started, taking it off Robolectric's queue, or
        // null if nothing was started.
        return shadowOf(list).getNextStartedActivity();
    }

    private static Uri stream(Intent intent) {
        // Used for the single-file share, whose file URI is carried as one EXTRA_STREAM
        // parcelable.
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** a.mp3, b.mp3 and c.mp3 of one second, newest first. */
    private File[] threeRecordings() {
        // Ages 20, 10 and 0 give the default order a, b, c, so row indices 0, 1 and 2 map to the
        // array's entries.
        return new File[]{rec(folder, "a.mp3", 1, 20), rec(folder, "b.mp3", 1, 10), rec(folder, "c.mp3", 1, 0)};
    }

    /** Two meetings and a lecture, the lecture between them in age. */
    private void meetingsAndALecture() {
        // With ages 0, 10 and 20 the default order is "meeting two", "Lecture", "meeting one", so
        // the unsearched list puts the lecture between the two matches.
        rec(folder, "meeting one.mp3", 1, 0);
        rec(folder, "Lecture.wav", 1, 10);
        rec(folder, "meeting two.mp3", 1, 20);
    }

    /** Four recordings whose orders by name, date, duration and size all differ. */
    private void fourRecordings() {
        // Ages 30, 20, 10 and 0 give date order a, d, b, c, lengths 3, 1, 4 and 2 seconds give
        // duration order c, a, d, b, and the one wav file makes the size order differ from the
        // duration order.
        rec(folder, "a.mp3", 3, 30);
        rec(folder, "b.wav", 1, 10);
        rec(folder, "c.mp3", 4, 0);
        rec(folder, "d.mp3", 2, 20);
    }

    // ---- one test per job ----

    @Test
    public void openTheListOnEveryFolderSortedByTheStoredSort() throws Exception {
        // The two recordings cover both extensions. The .temp and .txt files created next are
        // expected to be left out of the list.
        rec(folder, "older.mp3", 1, 0);
        rec(folder, "newer.wav", 1, 20);
        new File(folder, "part.temp").createNewFile();
        new File(folder, "notes.txt").createNewFile();
        File moved = new File(Environment.getExternalStorageDirectory(), "Moved");
        // Changing the save path adds a second folder; the list is expected to merge the host
        // folder and this one into a single list sorted by date.
        SoundRecorderPreferenceActivity.setChangSavePath(app, moved.getPath());
        rec(moved, "newest.mp3", 1, 40);

        openList();
        assertEquals(Arrays.asList("newest.mp3", "newer.wav", "older.mp3"), names());
        assertEquals(View.GONE, list.findViewById(R.id.ln_no_file).getVisibility());
        // A row shows the name without its extension in one view and the extension in another, for
        // example "newest" and "mp3".
        assertEquals("newest", text(row(0), R.id.tvFileNameRowMyFile));
        assertEquals("mp3", text(row(0), R.id.tvSpringView));
    }

    @Test
    public void emptyViewWhenThereAreNoRecordings() {
        openList();
        assertEquals(0, names().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ln_no_file).getVisibility());
    }

    @Test
    public void searchByNameAndClearWithTheIcon() throws Exception {
        meetingsAndALecture();
        openList();
        // Upper case matches the lower-case names, so the search ignores case.
        type("MEET");
        assertEquals(Arrays.asList("meeting one.mp3", "meeting two.mp3"), sortedNames());
        click(list, R.id.image_search);
        assertEquals("", ((EditText) list.findViewById(R.id.edt_search)).getText().toString());
        assertEquals(Arrays.asList("meeting two.mp3", "Lecture.wav", "meeting one.mp3"), names());
        // The query is typed again before the delete. The list reloaded after the delete must
        // still apply "meet", so the lecture stays out.
        type("meet"); // a delete during a search reloads under the same query
        deleteWithTheBar(0);
        assertFalse(names().contains("Lecture.wav"));
    }

    @Test
    public void sortByNameThenFlipAndChooseTheDirection() throws Exception {
        fourRecordings();
        openList();
        // With no stored sort, the order is by date, newest first: a (age 30), d (20), b (10), c
        // (0).
        assertEquals(Arrays.asList("a.mp3", "d.mp3", "b.wav", "c.mp3"), names()); // date, descending
        // Choosing a new sort key keeps the current direction, which is still descending here;
        // choosing the same key again flips it.
        sort(R.id.layout_sortby_name);
        assertEquals(Arrays.asList("d.mp3", "c.mp3", "b.wav", "a.mp3"), names());
        assertFalse(list.findViewById(R.id.layout_sort_option).isShown());
        sort(R.id.layout_sortby_name);
        assertEquals(Arrays.asList("a.mp3", "b.wav", "c.mp3", "d.mp3"), names());
        sort(R.id.layout_sort_descending);
        assertEquals(Arrays.asList("d.mp3", "c.mp3", "b.wav", "a.mp3"), names());
        sort(R.id.layout_sort_ascending);
        assertEquals(Arrays.asList("a.mp3", "b.wav", "c.mp3", "d.mp3"), names());
        // After the name sort, the stored preferences hold sort type 2 and ascending, so a later
        // opening of the list restores that order.
        assertEquals(2, SoundRecorderPreferenceActivity.getSortType(app));
        assertTrue(SoundRecorderPreferenceActivity.getSortAscending(app));
    }

    @Test
    public void tickRowsAndShareThemInOneIntent() throws Exception {
        File[] abc = threeRecordings();
        openList();
        click(list, R.id.btn_menu_option_list);
        // The option bar shows a checkbox on every row, and a row tap then ticks the row instead
        // of opening the single-row bar.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.chbRowMyfileCheck).getVisibility());
        row(0).performClick();
        row(2).performClick();
        assertTrue(((CheckBox) row(2).findViewById(R.id.chbRowMyfileCheck)).isChecked());
        click(list, R.id.lnShare);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Only the ticked rows 0 and 2, which are a and c, are sent, in list order, as file URIs
        // in one multiple-send intent.
        assertEquals(Arrays.asList(Uri.fromFile(abc[0]), Uri.fromFile(abc[2])), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // After the share, the rows are back to normal with their checkboxes hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.chbRowMyfileCheck).getVisibility());

        click(list, R.id.btn_menu_option_list); // the option bar stays open after a share: this closes it
        click(list, R.id.btn_menu_option_list);
        click(list, R.id.lnShare);
        // With nothing ticked, share only shows a toast and starts no activity.
        assertEquals(app.getString(R.string.files_not_selected), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void selectARowAndUseItsBar() throws Exception {
        File[] abc = threeRecordings();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a finger's tap leaves it
        openList();
        row(1).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_menu_a_file).getVisibility());
        click(list, R.id.iv_share_a_file);
        Intent chooser = started();
        // The single-file share is wrapped in a chooser, so the file's URI is read from the inner
        // intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(abc[1]), stream((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        assertEquals(View.GONE, list.findViewById(R.id.ll_menu_a_file).getVisibility());

        row(0).performClick();
        click(list, R.id.iv_edit_a_file);
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename box is filled with the name without its extension.
        assertEquals("a", ((EditText) rename.findViewById(R.id.edt_rename_dialog)).getText().toString());
        click(rename, R.id.btn_cancel_dialog);

        row(2).performClick();
        click(list, R.id.iv_delete_a_file);
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("c.mp3", text(delete, R.id.tv_name_file_delete_dialog));
        click(delete, R.id.tvok_dialog);
        assertFalse(abc[2].exists());
        // The delete removes the file from disk and from the adapter, leaving the other two in
        // date order.
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), names());

        row(0).performClick();
        click(list, R.id.iv_cut_a_file);
        Intent cut = started();
        assertEquals(RingtoneEditActivity.class.getName(), cut.getComponent().getClassName());
        // The cut editor receives the file's plain path as the intent data, not a file URI.
        assertEquals(abc[0].getPath(), cut.getData().toString());

        row(1).performClick();
        click(list, R.id.iv_hide_menu_a_file);
        assertEquals(View.GONE, list.findViewById(R.id.ll_menu_a_file).getVisibility());
    }

    @Test
    public void rowMenuPlaysShowsInformationAndSetsTheRingtone() throws Exception {
        // a is older than b here and has a larger age, so a is row 0 and b is row 1, lasting 2 and
        // 1 seconds.
        rec(folder, "a.mp3", 2, 20);
        File b = rec(folder, "b.wav", 1, 10);
        openList();
        Dialog menu = menu(1);
        click(menu, R.id.dialog_play);
        Intent play = started();
        assertEquals(FilePlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the position of the chosen row in the list, here 1 for b, and the menu
        // closes once the player starts.
        assertEquals(1, play.getIntExtra(ListFileActivity.EXTRACT_FILE_INFO_POST, -1));
        assertFalse(menu.isShowing());

        click(menu(1), R.id.dialog_view_detail);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(text(info, R.id.textview_name_info).endsWith("b.wav"));
        assertTrue(text(info, R.id.textview_path_info).endsWith(b.getPath()));
        // The duration is shown as minutes and seconds after its label, so 1 second reads "00:01".
        assertEquals(app.getString(R.string.dialog_info_duration) + " 00:01", text(info, R.id.textview_duration_info));

        click(menu(0), R.id.ll_infomation_showItemInList);
        // The information alert shows the full file name and, on the next line, the duration, for
        // example "a.mp3" and "00:02".
        assertEquals("a.mp3\n00:02", alertMessage());
        click(menu(1), R.id.ll_show_poth_showItemInList);
        assertEquals(b.getPath(), alertMessage());

        // The host's part: the system's media store (Robolectric's fake refuses the _data column).
        List<ContentValues> inserted = Recordings.LegacyMediaStore.install().inserted;
        click(menu(1), R.id.dialog_view_set_ringtone);
        assertEquals(app.getString(R.string.set_as_ringtone_success), ShadowToast.getTextOfLatestToast());
        // The ringtone path inserts a media row for the file with its absolute path, the ringtone
        // flag and a duration in milliseconds.
        assertEquals(b.getAbsolutePath(), inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(Boolean.TRUE, inserted.get(0).getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        // The int arguments widen to the double overload of assertEquals, so any duration from 900
        // to 1100 ms passes.
        assertEquals(1000, (int) inserted.get(0).getAsInteger(MediaStore.Audio.AudioColumns.DURATION), 100);
        // The system default ringtone is expected to be the store's content URI for the file's
        // path, with row id 1 appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(b.getAbsolutePath()), 1),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void renameKeepsTheFolderAndExtensionAndResorts() throws Exception {
        for (String name : new String[]{"a.mp3", "b.wav", "c.mp3", "d.mp3", "e.wav"}) {
            // Each age is the letter's char code in seconds, so a later letter is a newer file;
            // the name order fixed below does not depend on this.
            rec(folder, name, 1, name.charAt(0));
        }
        // Sort type 2 is the name sort, as the earlier sort test shows, so the list opens in
        // ascending name order.
        SoundRecorderPreferenceActivity.setSortType(app, 2);
        SoundRecorderPreferenceActivity.setSortAscending(app, true);
        openList();
        assertEquals(Arrays.asList("a.mp3", "b.wav", "c.mp3", "d.mp3", "e.wav"), names());
        click(menu(0), R.id.tv_rename_showItemInList);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_rename_dialog)).setText("zz");
        click(rename, R.id.btn_renemefile_dialog);
        assertFalse(rename.isShowing());
        // The new name gets the old file's extension and stays in the same folder, and the old
        // file is gone.
        assertTrue(new File(folder, "zz.mp3").exists());
        assertFalse(new File(folder, "a.mp3").exists());
        // The renamed file is placed again under the current sort, so "zz.mp3" moves from first to
        // last.
        assertEquals(Arrays.asList("b.wav", "c.mp3", "d.mp3", "e.wav", "zz.mp3"), names());
    }

    @Test
    public void deleteSeveralFilesEachAfterConfirmation() throws Exception {
        File[] abc = threeRecordings();
        File a = abc[0];
        File b = abc[1];
        File c = abc[2];
        openList();
        click(list, R.id.btn_menu_option_list);
        row(0).performClick();
        row(2).performClick();
        click(list, R.id.lnDelete);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The warning's title ends with the number of ticked files, here 2.
        assertEquals(app.getString(R.string.dialog_warning_delete) + " 2", text(ask, R.id.tv_title_rate_dialog));
        click(ask, R.id.tv_delete_deleteMultiFile);
        List<Dialog> confirmations = new ArrayList<>();
        // Confirmations are picked out by their OK button among the dialogs still showing, so the
        // question dialog and closed dialogs are left out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvok_dialog) != null) {
                confirmations.add(d);
            }
        }
        assertEquals(2, confirmations.size());
        // No file is deleted until its own confirmation is accepted.
        assertTrue(a.exists() && c.exists());
        click(confirmations.get(0), R.id.tvok_dialog);
        click(confirmations.get(1), R.id.tvok_dialog);
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        assertEquals(Arrays.asList("b.mp3"), names());
        deleteWithTheBar(0);
        // Deleting the last file brings back the empty view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ln_no_file).getVisibility());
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
        // The player receives the whole list in display order, a then b, not just the tapped row,
        // with the tapped position next to it.
        assertEquals(Arrays.asList(a, b), sent);
        assertEquals(1, play.getIntExtra(ListFileActivity.EXTRACT_FILE_INFO_POST, -1));

        // The player is built from the intent the list sent, so the test also covers that the
        // player accepts those extras.
        FilePlayActivity player = Robolectric.buildActivity(FilePlayActivity.class, play).setup().get();
        idle();
        click(player, R.id.tab_filelist);
        assertEquals(ListFileActivity.class.getName(), startedClass(player));
    }

    @Test
    public void tabsAndBack() throws Exception {
        rec(folder, "a.mp3", 1, 0);
        openList();
        click(list, R.id.ln_tab_setting);
        assertEquals(SoundRecorderPreferenceActivity.class.getName(), startedClass(list));

        // Choosing a sort closes the sort panel; it is opened again below so the first back press
        // has a panel to close.
        sort(R.id.layout_sortby_date);
        click(list, R.id.btn_menu_option_list);
        click(list, R.id.lnSort);
        // With the sort panel open, back only closes the panel and starts nothing.
        list.onBackPressed();
        assertFalse(list.findViewById(R.id.layout_sort_option).isShown());
        assertNull(started());
        // A second back, with no panel open, goes to the main screen.
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), startedClass(list));

        click(list, R.id.iv_sub_tab_list_file);
        assertTrue(list.isFinishing());
    }

    @Test
    public void rowMenuMovesTheFileToTheSdCard() throws Exception {
        File a = rec(folder, "a.mp3", 1, 0);
        openList();
        Dialog menu = menu(0);
        // The move option is offered for a file in the host folder.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dialog_view_remove).getVisibility());
        click(menu, R.id.dialog_view_remove);
        File moved = new File(RecorderService.pathExtSDCard, "a.mp3");
        // The move finishes off the calling thread, so the test runs the loopers until the result
        // dialog with its message appears.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_inf_dialog_message) != null);
        assertEquals(app.getString(R.string.message_file_saved) + " " + moved.getPath(),
                text(ShadowDialog.getLatestDialog(), R.id.tv_inf_dialog_message));
        assertFalse(a.exists());
        assertTrue(moved.exists());
        // The adapter entry now points at the file in its new folder, and its menu no longer
        // offers the move.
        assertEquals(moved, list.arrayAdapter.getItem(0).getFile());
        assertEquals(View.GONE, menu(0).findViewById(R.id.dialog_view_remove).getVisibility());
    }

    // ---- rules and branches ----

    @Test
    public void moveFailsWithoutThrowingWhenTheFileCannotBeOpened() throws Exception {
        File a = rec(folder, "a.mp3", 1, 0);
        rec(folder, "b.mp3", 1, 10);
        openList();
        // b (age 10) is row 0 and a (age 0) is row 1, so this is a's menu.
        Dialog menu = menu(1);
        assertTrue(a.delete()); // removed by another app while the menu is open
        click(menu, R.id.dialog_view_remove);
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A progress dialog is shown while the move runs, so waiting skips it and stops at the
            // first other alert dialog.
            return d != null && !(d instanceof ProgressDialog);
        });
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_fail_title), shadowOf(failed).getTitle().toString());
        assertEquals(app.getString(R.string.message_remove_file_error), shadowOf(failed).getMessage().toString());
        assertFalse(new File(RecorderService.pathExtSDCard, "a.mp3").exists());
        // After the failure the list is reloaded from disk, so only b remains.
        assertEquals(Arrays.asList("b.mp3"), names());
    }

    @Test
    public void sortOrdersByDurationSizeAndDateInBothDirections() throws Exception {
        fourRecordings();
        openList();
        // The list opens date-descending, and a new key keeps that direction: c (4 s), a (3), d
        // (2), b (1).
        sort(R.id.layout_sortby_duration);
        assertEquals(Arrays.asList("c.mp3", "a.mp3", "d.mp3", "b.wav"), names());
        // The same key again flips to ascending: b, d, a, c.
        sort(R.id.layout_sortby_duration);
        assertEquals(Arrays.asList("b.wav", "d.mp3", "a.mp3", "c.mp3"), names());
        // Size keeps the ascending direction: d, a, c, b, with the wav file largest although it is
        // the shortest.
        sort(R.id.layout_sortby_size);
        assertEquals(Arrays.asList("d.mp3", "a.mp3", "c.mp3", "b.wav"), names());
        sort(R.id.layout_sortby_size);
        assertEquals(Arrays.asList("b.wav", "c.mp3", "a.mp3", "d.mp3"), names());
        // Date as a new key keeps the direction of the second size click, descending, so a (age
        // 30) comes first.
        sort(R.id.layout_sortby_date);
        assertEquals(Arrays.asList("a.mp3", "d.mp3", "b.wav", "c.mp3"), names());
        sort(R.id.layout_sortby_date);
        assertEquals(Arrays.asList("c.mp3", "b.wav", "d.mp3", "a.mp3"), names());
        // Choosing the direction that is already set leaves the order as it is.
        sort(R.id.layout_sort_ascending); // already ascending: nothing changes
        assertEquals(Arrays.asList("c.mp3", "b.wav", "d.mp3", "a.mp3"), names());
    }

    @Test
    public void sortByDurationWithFilesWhoseDurationCannotBeRead() throws Exception {
        // Seconds per file, oldest first; 0 is an empty file whose duration can't be read. So many make the sort merge.
        String seconds = "02200022222200001010200000002010";
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < seconds.length(); i++) {
            // Names run from "10.mp3" to "41.mp3", so every name is two digits and its first two
            // characters, minus 10, give the index into seconds.
            File f = new File(folder, (10 + i) + ".mp3");
            if (seconds.charAt(i) == '0') {
                // An empty file with the same modification-time rule as rec, so unreadable files
                // fall into the same date order as the others.
                assertTrue(f.createNewFile() && f.setLastModified(T + i * 1000L));
            } else {
                rec(folder, f.getName(), seconds.charAt(i) - '0', i);
            }
            expected.add(f.getName());
        }
        // Ascending and stable: the unreadable ones first, each length in date order.
        expected.sort(java.util.Comparator.comparing(name -> seconds.charAt(Integer.parseInt(name.substring(0, 2)) - 10)));
        // Ascending is stored before the list opens, and choosing duration as a new key keeps it.
        SoundRecorderPreferenceActivity.setSortAscending(app, true);
        openList();
        sort(R.id.layout_sortby_duration);
        assertEquals(expected, names());
    }

    @Test
    public void searchWidensAsCharactersAreDeletedAndClearingHidesTheEmptyView() throws Exception {
        meetingsAndALecture();
        openList();
        // "meeting o" matches only "meeting one".
        type("meeting o");
        assertEquals(Arrays.asList("meeting one.mp3"), names());
        // Back to "meeting", the matches widen again to both meetings.
        backspace(2);
        assertEquals(Arrays.asList("meeting one.mp3", "meeting two.mp3"), sortedNames());
        // Clearing the field and typing "zzz" leaves no match.
        backspace(7);
        type("zzz");
        assertEquals(0, names().size());
        backspace(3);
        // Removing the last three characters empties the query, which restores the full
        // date-sorted list and hides the empty view.
        assertEquals(Arrays.asList("meeting two.mp3", "Lecture.wav", "meeting one.mp3"), names());
        assertEquals(View.GONE, list.findViewById(R.id.ln_no_file).getVisibility());
    }

    @Test
    public void renameRefusesAnEmptyOrExistingName() throws Exception {
        // a (age 10) is newer than b (age 0), so row 0 is a.
        File a = rec(folder, "a.mp3", 1, 10);
        File b = rec(folder, "b.mp3", 2, 0);
        long sizeB = b.length();
        openList();
        click(menu(0), R.id.tv_rename_showItemInList);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.edt_rename_dialog);
        name.setText("");
        click(rename, R.id.btn_renemefile_dialog);
        assertEquals(app.getString(R.string.value_of_input_file_name), alertMessage());
        // After a refusal the rename dialog stays open, so the name can be corrected in place.
        assertTrue(rename.isShowing());
        name.setText("b");
        click(rename, R.id.btn_renemefile_dialog);
        assertEquals(app.getString(R.string.file_existed), alertMessage());
        assertTrue(a.exists());
        // b's length is unchanged, so the refused rename did not overwrite it.
        assertEquals(sizeB, b.length());
    }

    @Test
    public void theFileBeingRecordedIsNotListedAndCannotBeRenamedOrDeleted() throws Exception {
        File a = rec(folder, "a.mp3", 1, 0);
        File b = rec(folder, "b.mp3", 1, 10);
        RecorderService.setFilePath(a.getPath());
        RecorderService.setRecording(true);
        openList();
        // While a is the file being recorded, it is left out of the list.
        assertEquals(Arrays.asList("b.mp3"), names());
        RecorderService.setRecording(false);
        // The screen is finished and opened again so the next part starts from a fresh list that
        // shows both files.
        list.finish();

        openList();
        RecorderService.setFilePath(b.getPath()); // a recording goes on in a listed file
        RecorderService.setRecording(true);
        // Row 0 is b (age 10). It was listed before its recording started, so the guard is checked
        // when the action is chosen, not only when the list loads.
        click(menu(0), R.id.tv_delete_showItemInList);
        assertEquals(app.getString(R.string.warning_delete_recording_file), alertMessage());
        click(menu(0), R.id.tv_rename_showItemInList);
        assertEquals(app.getString(R.string.warning_edit_recording_file), alertMessage());
        // Both refusals leave b on disk.
        assertTrue(b.exists());
    }
}
