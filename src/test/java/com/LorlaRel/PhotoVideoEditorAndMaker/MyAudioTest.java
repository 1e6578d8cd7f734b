/*
 * Checks AudioPlay, reached from the home drawer's Your audio item: it lists the audio in the
 * app's music folder, and each row's icons play, open or delete a file. Files are written into
 * folder() before openFromDrawer, since the list is read when the activity starts. names reads
 * only the laid-out rows, and the helpers idle the main looper after each tap so dialogs and list
 * updates have run.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The drawer's Your audio opens AudioPlay, the list of the saved MP3s. */
@RunWith(RobolectricTestRunner.class)
public class MyAudioTest {

    @Before
    public void setUp() {
        TestMedia.clearFileProviderRoots();
    }

    private static File folder() {
        // The directory AudioPlay reads, as the play Uri below bears out: the app's own external
        // music directory plus this subfolder; mkdirs lets files be written before the activity
        // first runs.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC),
                "VideoEditorSlide_Show_Music");
        dir.mkdirs();
        return dir;
    }

    private static AudioPlay openFromDrawer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer item's handler as a tap would; Robolectric only
        // records the started intent, which is then used to build AudioPlay.
        drawer.getMenu().performIdentifierAction(R.id.youraudio, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        AudioPlay activity = Robolectric.buildActivity(AudioPlay.class, started).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // getChildCount counts only rows laid out on screen, enough for the few files these tests
        // write.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textslide)).getText().toString());
        }
        return names;
    }

    /** The snackbar's text now on screen, or null. */
    private static String snackbar(AudioPlay activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static void click(ListView list, int row, int icon) {
        list.getChildAt(row).findViewById(icon).performClick();
        idle();
    }

    /**
     * The positive button of the latest dialog confirms it; idling after runs the work its click
     * posted.
     */
    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void playOpenAndDeleteTheListedMp3s() throws Exception {
        File song = TestMedia.audio(new File(folder(), "song.mp3"), 1);
        TestMedia.audio(new File(folder(), "LOUD.MP3"), 1);
        TestMedia.audio(new File(folder(), "bells.wav"), 1);

        AudioPlay activity = openFromDrawer();
        ListView list = activity.findViewById(R.id.gridView1);
        List<String> names = names(list);
        // Only .mp3 names are listed, in either letter case, so bells.wav is left out; the names
        // are sorted before comparing because the test does not fix the list's order.
        assertEquals(Arrays.asList("LOUD.MP3", "song.mp3"), names.stream().sorted().collect(Collectors.toList()));
        assertNull(snackbar(activity));
        // The row is looked up by name so the taps below hit song.mp3 wherever it sits.
        int row = names.indexOf("song.mp3");

        click(list, row, R.id.play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content://com.LorlaRel.PhotoVideoEditorAndMaker.myfileprovider/app_files/Music/VideoEditorSlide_Show_Music/song.mp3",
                play.getData().toString());
        assertEquals("audio/*", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(list, row, R.id.share);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(song.getPath(), open.getStringExtra("filenew"));
        // The default of true makes this fail unless the extra was set to false, which opens
        // VideoPlayer in its image-view mode.
        assertFalse(open.getBooleanExtra("isVideo", true));

        click(list, row, R.id.delete);
        // Delete asks first; only the dialog's OK removes the file and its row.
        assertEquals(activity.getString(R.string.doYouWantToDelete),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();
        assertFalse(song.exists());
        assertEquals(Arrays.asList("LOUD.MP3"), names(list));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingAFileAlreadyGoneShowsNotExist() throws Exception {
        File song = TestMedia.audio(new File(folder(), "song.mp3"), 1);
        AudioPlay activity = openFromDrawer();
        ListView list = activity.findViewById(R.id.gridView1);

        // The file is removed behind the list's back, so its row is still listed when delete is
        // confirmed.
        song.delete();
        click(list, 0, R.id.delete);
        ok();

        assertEquals("not exist", snackbar(activity));
        assertEquals(Arrays.asList("song.mp3"), names(list));
    }

    @Test
    public void anEmptyFolderShowsNoAudioStore() {
        AudioPlay activity = openFromDrawer();

        // No file is written here; AudioPlay reports that nothing is stored and lists no rows.
        assertEquals("No Audio Store", snackbar(activity));
        assertEquals(0, ((ListView) activity.findViewById(R.id.gridView1)).getCount());
    }
}
