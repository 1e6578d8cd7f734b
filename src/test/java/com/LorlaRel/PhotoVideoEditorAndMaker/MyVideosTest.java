/*
 * Checks MyVideoActivity, reached from the home drawer's Your videos item: a background scan of
 * the app's movies folder fills a grid, newest first, and each tile opens, shares or deletes its
 * video. A long press starts a multi-select that the action bar's delete item acts on. Deletes
 * must also remove the file's media-store row, so setUp swaps in MediaRows, a provider keyed by
 * canonical path, and video() records each file there. The click, ok and waitForScan helpers idle
 * the main looper so each tap's posted work runs before the next check.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The drawer's Your videos opens MyVideoActivity, a grid of the saved videos. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    /** Waits for the folder scan (a background thread) to hide the progress bar, idling the main looper. */
    private static void waitForScan(MyVideoActivity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.progressBar);
        // Each pass sleeps so the scan thread can run, then advances the paused main looper by 30
        // ms; past the 10-second cap the loop just ends and the callers' assertions report the
        // state.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            if (progress.getVisibility() == View.GONE) {
                break;
            }
        }
        // One more frame lays out the grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
    }

    private static File folder() {
        // The directory the grid shows, as the share Uri in the first test bears out: the app's
        // own external movies directory plus this subfolder.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                "VideoEditorSlide_Show");
        dir.mkdirs();
        return dir;
    }

    /**
     * The device's media store as this screen uses it: the rows the media scanner keeps for files,
     * by canonical path. (Robolectric's own store deletes only by row id and throws when nothing
     * matched; a device's store answers 0.)
     */
    public static class MediaRows extends ContentProvider {
        /**
         * Canonical paths of the files that still have a row; the test fills it through video()
         * and reads it through inMediaStore.
         */
        final Set<String> paths = new HashSet<>();

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The activity must delete by the DATA column with one argument, the path; any other
            // selection fails the test here.
            assertEquals(MediaStore.MediaColumns.DATA + "=?", selection);
            // Only args[0] is read, so a second delete of the same path answers 0.
            return paths.remove(args[0]) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The other operations return null or 0; these tests rely only on delete.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaRows mediaStore;

    @Before
    public void setUp() {
        // Registers MediaRows under the media store's authority so the app's resolver reaches it;
        // a fresh instance per test starts with no paths.
        mediaStore = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        TestMedia.clearFileProviderRoots();
        // ButterKnife's tap debouncer is a static that a tap at the end of an earlier test leaves shut.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** A saved video of that age, with its media-store row. */
    private File video(String name, long ageMs) throws Exception {
        File file = TestMedia.video(new File(folder(), name), 1, false);
        // Ages are set through the modification time, which orders the grid: ages of 1, 2 and 3
        // hours give newest, middle, oldest.
        file.setLastModified(System.currentTimeMillis() - ageMs);
        // Canonical, because MediaRows compares strings and the activity's delete must match this
        // one exactly.
        mediaStore.paths.add(file.getCanonicalPath());
        return file;
    }

    private boolean inMediaStore(File file) throws Exception {
        return mediaStore.paths.contains(file.getCanonicalPath());
    }

    private static MyVideoActivity openFromDrawer() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.yourvideo, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class, started).setup().get();
        waitForScan(activity);
        return activity;
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // tvName shows a name without its extension: newest.mp4 appears as newest.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /** A tap; ButterKnife takes the next tap only after the main looper has run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 100 ms lets the delete and the grid's update run after OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The action bar's delete item as the user sees it; null while it is hidden. */
    private static View deleteItem(MyVideoActivity activity) {
        View item = activity.getWindow().getDecorView().findViewById(R.id.actionDelete);
        // The item's view can be in the hierarchy while hidden, so isShown decides whether the
        // user would see it.
        return item != null && item.isShown() ? item : null;
    }

    private static int overlay(RecyclerView grid, int tile) {
        // VISIBLE marks the tile as selected and INVISIBLE as not, as the selection tests use it.
        return grid.getChildAt(tile).findViewById(R.id.view_alpha).getVisibility();
    }

    @Test
    public void openShareDeleteThenSelectTwoAndDelete() throws Exception {
        File middle = video("middle.mp4", 2 * 3600_000L);
        File newest = video("newest.mp4", 3600_000L);
        File oldest = video("oldest.mp4", 3 * 3600_000L);
        // A zero-length file in the folder, which the grid must leave out.
        new File(folder(), "empty.mp4").createNewFile();

        MyVideoActivity activity = openFromDrawer();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("newest", "middle", "oldest"), names(grid));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmpty).getVisibility());

        // Tile 1 is middle, by the age order above.
        click(grid.getChildAt(1));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(middle.getPath(), open.getStringExtra("filenew"));
        // The default is false, so this passes only if the extra is set to true.
        assertTrue(open.getBooleanExtra("isVideo", false));

        // Share hands over oldest as a content Uri from the app's file provider, typed video/mp4,
        // with a read grant.
        click(grid.getChildAt(2).findViewById(R.id.ivShare));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.LorlaRel.PhotoVideoEditorAndMaker.myfileprovider/app_files/Movies/VideoEditorSlide_Show/oldest.mp4",
                share.getData().toString());
        assertEquals("video/mp4", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Deleting newest removes the file and its media-store row, and the grid closes up.
        click(grid.getChildAt(0).findViewById(R.id.ivDelete));
        ok();
        assertFalse(newest.exists());
        assertFalse(inMediaStore(newest));
        assertEquals(Arrays.asList("middle", "oldest"), names(grid));

        assertNull(deleteItem(activity));
        // A long press on tile 0 selects it and shows the delete item; taps then add tiles, here
        // tile 1.
        assertTrue(grid.getChildAt(0).performLongClick());
        click(grid.getChildAt(1));
        assertEquals(View.VISIBLE, overlay(grid, 0));
        assertEquals(View.VISIBLE, overlay(grid, 1));
        // The action bar item deletes every selected tile after one confirmation, rows included,
        // and with the grid empty the item hides again.
        click(deleteItem(activity));
        ok();
        assertFalse(middle.exists());
        assertFalse(oldest.exists());
        assertFalse(inMediaStore(middle));
        assertFalse(inMediaStore(oldest));
        assertEquals(0, grid.getChildCount());
        assertNull(deleteItem(activity));
    }

    @Test
    public void tapsToggleTheSelectionAndBackClearsItFirst() throws Exception {
        video("clip.mp4", 0);
        MyVideoActivity activity = openFromDrawer();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);

        grid.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay(grid, 0));
        // In selection mode a tap on a selected tile clears it rather than opening the video; with
        // nothing selected the delete item hides.
        click(grid.getChildAt(0));
        assertEquals(View.INVISIBLE, overlay(grid, 0));
        assertNull(deleteItem(activity));

        grid.getChildAt(0).performLongClick();
        // Back first clears a selection and keeps the activity open; only a back with nothing
        // selected finishes it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, overlay(grid, 0));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyFileAloneShowsTheEmptyText() throws Exception {
        // The only file is empty, so nothing is listed and the empty text replaces the grid once
        // the scan ends.
        new File(folder(), "empty.mp4").createNewFile();
        MyVideoActivity activity = openFromDrawer();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
