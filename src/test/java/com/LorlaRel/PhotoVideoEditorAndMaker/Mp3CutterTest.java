/*
 * Checks the path from the home screen's camera button to a saved MP3 cut. Audio rows go into
 * Robolectric's media store, SelectActivity lists and filters them, a tapped row opens
 * EditActivitymusic, and the cut it saves is checked as a file and in AudioPlay's list. Every test
 * relies on setUp having marked external storage mounted before any activity starts; the last test
 * changes that state case by case. Rows must be added before openList, and the list's loaders read
 * the store on background threads, which is why assertShows and idle poll with real sleeps.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** Home's camera button opens SelectActivity, whose rows open EditActivitymusic, the MP3 cutter. */
@RunWith(RobolectricTestRunner.class)
public class Mp3CutterTest {

    /**
     * JUnit runs this before each test; the mounted state is what lets SelectActivity show its
     * list instead of the storage dialog checked in the last test.
     */
    @Before
    public void setUp() {
        FileMedia.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The device's part: an audio file of the given seconds and its media-store row with these values. */
    private static File addAudio(String name, String mime, int seconds, ContentValues values) throws Exception {
        // These puts change the caller's own values, so addMusic's title, artist and album and the
        // icon test's flag columns all end up in the one inserted row.
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return TestMedia.audio(TestMedia.rowFile(row), seconds);
    }

    private static File addMusic(String name, String mime, int seconds, String title, String artist, String album)
            throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        // IS_MUSIC alone does not decide what the default list shows: the first test adds a
        // flagged .aiff row and expects it to stay hidden until Show all.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return addAudio(name, mime, seconds, values);
    }

    /** Lets the main looper run a moment. */
    private static void idle() throws InterruptedException {
        // The sleep gives the loaders' background threads real time to run; the main looper is
        // paused under Robolectric, so idleFor then advances its clock by 30 ms and runs what they
        // posted.
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
    }

    /**
     * Asserts the titles the list shows once its loaders (background threads) have delivered.
     * Robolectric's media store keeps one table for both volumes, so the internal and the external
     * query each return every row; the titles are compared as a set.
     */
    private static void assertShows(ListView list, String... expected) throws InterruptedException {
        Set<String> want = new TreeSet<>(Arrays.asList(expected));
        Set<String> titles = new TreeSet<>();
        // Polls for up to 10 seconds, rebuilding the set each pass so titles from an earlier
        // delivery don't linger; on timeout the loop just ends and the assertion below reports the
        // last titles seen.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            titles.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A fresh row view is built for each position rather than read from the laid-out
                // children, so rows off screen are counted too.
                titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title)).getText().toString());
            }
            if (titles.equals(want)) {
                break;
            }
        }
        assertEquals(want, titles);
    }

    /** The window's part: it builds the options menu through the activity's callbacks. */
    private static RoboMenu menu(SelectActivity select) {
        RoboMenu menu = new RoboMenu(select);
        // onCreateOptionsMenu must run before onPrepareOptionsMenu, which can only adjust items
        // that exist; the Show all test calls this again after selecting the item to see the
        // re-prepared, disabled state.
        select.onCreateOptionsMenu(menu);
        select.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static SelectActivity openList() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records but never launches a started activity, so the intent the click
        // produced is taken and used to build SelectActivity with the same extras home sends.
        home.findViewById(R.id.camera).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SelectActivity.class, started).setup().get();
    }

    /** A user's tap: AbsListView asks the adapter for the row's id, which moves its cursor there. */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    @Test
    public void searchThenCutOneToThreeSecondsIntoYourAudio() throws Exception {
        addMusic("morning.mp3", "audio/mpeg", 5, "Morning Song", "Anna", "Day");
        addMusic("evening.mp3", "audio/mpeg", 1, "Evening", "Ben", "Night");
        addMusic("storm.mp3", "audio/mpeg", 1, "Storm", "Cleo", "Weather");
        addMusic("bells.wav", "audio/x-wav", 1, "Bells", "Dan", "Sounds");
        addMusic("voice.aiff", "audio/x-aiff", 1, "Voice", "Eve", "Memo");

        SelectActivity select = openList();
        ListView list = select.getListView();
        // Voice, the only audio/x-aiff row, is left out of the default list.
        assertShows(list, "Bells", "Evening", "Morning Song", "Storm");

        SearchView search = (SearchView) menu(select).findItem(R.id.action_search_filter).getActionView();
        // Queries match more than the title: "ben" finds Evening by its artist and "weather" finds
        // Storm by its album, while "morn" is the start of a title. Passing false changes the text
        // without submitting it.
        search.setQuery("ben", false);
        assertShows(list, "Evening");
        search.setQuery("weather", false);
        assertShows(list, "Storm");
        search.setQuery("morn", false);
        assertShows(list, "Morning Song");

        // After the "morn" filter the only row is Morning Song, so position 0 is the five-second
        // file.
        tap(list, 0);
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(EditActivitymusic.class.getName(), edit.getComponent().getClassName());
        EditActivitymusic editor = Robolectric.buildActivity(EditActivitymusic.class, edit).setup().get();
        assertEquals("00:00:05", ((TextView) editor.findViewById(R.id.edit_music_end_time)).getText().toString());
        // The end time starts at the whole length, 00:00:05 for 5 seconds; progress is in
        // milliseconds, so 1000 reads 00:00:01 and 3000 reads 00:00:03.
        editor.startBar.setProgress(1000);
        editor.endBar.setProgress(3000);
        assertEquals("00:00:01", ((TextView) editor.findViewById(R.id.edit_music_start_time)).getText().toString());
        assertEquals("00:00:03", ((TextView) editor.findViewById(R.id.edit_music_end_time)).getText().toString());
        editor.findViewById(R.id.edit_music_save).performClick();
        // Saving finishes the editor once the cut is written, so the test waits on isFinishing.
        TestMedia.idleUntil(editor::isFinishing, "the cut");

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        File cut = new File(result.getData().getPath());
        // TestMedia.streams must report just audio for the cut, and its length is end minus start:
        // 3000 - 1000 ms = 2 s, within 0.2 s.
        assertEquals("audio", TestMedia.streams(cut));
        assertEquals(2.0, TestMedia.seconds(cut), 0.2);
        // Robolectric does not route the editor's result back by itself, so it is handed to
        // SelectActivity, which is expected to pass RESULT_OK on as its own result.
        shadowOf(select).receiveResult(edit, Activity.RESULT_OK, result);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        ListView yourAudio = Robolectric.buildActivity(AudioPlay.class).setup().get().findViewById(R.id.gridView1);
        assertEquals(1, yourAudio.getAdapter().getCount());
        assertEquals(cut.getName(), ((TextView) yourAudio.getAdapter().getView(0, null, yourAudio)
                .findViewById(R.id.textslide)).getText().toString());
    }

    @Test
    public void anEndNotAfterTheStartIsRefused() throws Exception {
        File song = addMusic("song.mp3", "audio/mpeg", 3, "Song", "Anna", "Day");
        // The editor is opened straight with an ACTION_EDIT intent whose data is the file's path,
        // bypassing the list.
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getPath()))
                .setClass(RuntimeEnvironment.getApplication(), EditActivitymusic.class);
        EditActivitymusic editor = Robolectric.buildActivity(EditActivitymusic.class, edit).setup().get();

        // Equal start and end, 2000 ms each, count as an end not after the start.
        editor.startBar.setProgress(2000);
        editor.endBar.setProgress(2000);
        editor.findViewById(R.id.edit_music_save).performClick();
        idle();

        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(editor.saveButton.isEnabled());
        // listFiles returns null when the output folder was never made, so both null and an empty
        // array mean nothing was saved.
        File[] saved = new File(StorageUtils.getMediaDirectory("audio", editor), "VideoEditorSlide_Show_Music").listFiles();
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void showAllListsEveryFileThenDisablesItself() throws Exception {
        addMusic("tune.mp3", "audio/mpeg", 1, "Tune", "Anna", "Day");
        addMusic("voice.aiff", "audio/x-aiff", 1, "Voice", "Eve", "Memo");
        SelectActivity select = openList();
        assertShows(select.getListView(), "Tune");

        RoboMenu menu = menu(select);
        assertTrue(menu.findItem(R.id.show).isEnabled());
        // Selecting goes straight through onOptionsItemSelected, as the framework would on a tap
        // of the item.
        select.onOptionsItemSelected(menu.findItem(R.id.show));

        assertShows(select.getListView(), "Tune", "Voice");
        // A new menu is built so onPrepareOptionsMenu sees the state after Show all.
        assertFalse(menu(select).findItem(R.id.show).isEnabled());
    }

    @Test
    public void eachRowsIconFollowsItsFirstFlagOfRingtoneAlarmNotificationMusic() throws Exception {
        String[] flags = {"is_ringtone", "is_alarm", "is_notification", "is_music"};
        for (int i = 0; i < flags.length; i++) {
            ContentValues values = new ContentValues();
            // Each title is the row's index as text, so a shown title picks its expected icon
            // below whatever order the list uses.
            values.put(MediaStore.Audio.Media.TITLE, "" + i);
            // Every row also carries the flags after its own, which its own outranks.
            for (int j = i; j < flags.length; j++) {
                // Row i gets flags i to 3: row 1, for example, is marked alarm, notification and
                // music and must still show the alarm icon.
                values.put(flags[j], 1);
            }
            addAudio("sound" + i + ".mp3", "audio/mpeg", 1, values);
        }
        ListView list = openList().getListView();
        assertShows(list, "0", "1", "2", "3");

        int[] icons = {R.drawable.type_ringtone, R.drawable.type_alarm, R.drawable.type_notification, R.drawable.type_music};
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            int title = Integer.parseInt(((TextView) row.findViewById(R.id.row_title)).getText().toString());
            ImageView icon = row.findViewById(R.id.row_icon);
            assertEquals("row " + title, icons[title], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void storageThatIsNotMountedShowsItsErrorAndOkFinishes() {
        String[][] cases = {{Environment.MEDIA_MOUNTED_READ_ONLY, "The storage is mounted read-only."},
                {Environment.MEDIA_SHARED, "The storage is busy being shared with a computer."},
                {Environment.MEDIA_REMOVED, "No storage found."}};
        for (String[] c : cases) {
            // Each state is set before the activity is built, since the dialog is already up right
            // after setup.
            ShadowEnvironment.setExternalStorageState(c[0]);
            SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(c[1], shadowOf(dialog).getMessage().toString());
            assertFalse(select.isFinishing());
            // OK finishes the activity; idle runs what the click posted before isFinishing is
            // read.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(c[0], select.isFinishing());
        }
    }
}
