/*
 * Runs the photo slideshow flow end to end under Robolectric and checks the MP4 it saves. Each
 * test puts real JPEGs and songs into the media store through TestMedia and addSong. It then
 * drives the home screen, the picker and NextActivity much as a user would. The saved file is read
 * back with TestMedia's ffprobe and ffmpeg helpers. The main test covers thumbnails, frame time,
 * rotation, the blurred background, choosing music, playback and saving. The others cover a silent
 * export, the confirmation on back, the picker refusing broken files, a small phone without a
 * mobile network, and file descriptors left open by decoding.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.LorlaRel.PhotoVideoEditorAndMaker.ads.ImageFileHelper;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** Home → theme 2 → picker → NextActivity (pick mode 2) → save as MP4. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {

    /**
     * Each test gets a fresh folder, which is deleted afterwards. galleryPhoto makes its JPEGs
     * here and then copies them into the file the media store names.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs before every test, so it comes ahead of any TestMedia helper the test calls.
     */
    @Before
    public void setUp() {
        FileMedia.install();
    }

    /** A song in the device's music store, of the given seconds. */
    private static void addSong(String title, int seconds) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        // DURATION is in milliseconds, so addSong("song", 2) stores 2000.
        values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
        // The row is inserted first so that the store names its file; rowFile then reads that path
        // and makes its folder, and only then is a real tone of the same length written there.
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        TestMedia.audio(TestMedia.rowFile(row), seconds);
    }

    /**
     * The list's row of this title. Robolectric's media store keeps one table for every kind, so
     * the list holds the photos' rows too.
     */
    private static View row(RecyclerView list, String title) {
        // Only the children currently laid out are searched. A row scrolled out of view is not
        // found, and the method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.tittle)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A finger's tap on a view inside the list. */
    private static void tap(RecyclerView list, View row) {
        // Aims at the row's centre in the list's coordinates. For example, a row with left 0,
        // width 360, top 120 and height 80 gives x 180 and y 160.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go to the list, not to the row, so RecyclerView's own touch handling sees a
        // down and then an up 50 ms later at the same point.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void threePhotosAtOneSecondWithAChosenSongBecomeAThreeSecondMp4() throws Exception {
        // Each photo has its own shape and colour. The colours let the final loop check the order
        // of the pictures in the video.
        Uri landscape = TestMedia.galleryPhoto(tmp.getRoot(), "landscape.jpg", 640, 480, "red");
        Uri portrait = TestMedia.galleryPhoto(tmp.getRoot(), "portrait.jpg", 360, 640, "green");
        Uri square = TestMedia.galleryPhoto(tmp.getRoot(), "square.jpg", 500, 500, "blue");
        // A 2 s song under a 3 s slideshow, so the audio and video lengths can be told apart in
        // the MP4.
        addSong("song", 2);

        // pickPhotos taps theme2, picks the photos in this order, waits for the export and for
        // temp.mp3, and returns the intent that starts NextActivity.
        Intent start = TestMedia.pickPhotos(R.id.theme2, landscape, portrait, square);
        NextActivity next = Robolectric.buildActivity(NextActivity.class, start).setup().get();
        assertEquals(3, next.frameCount);

        // A thumbnail shows its frame.
        next.thumbnailViews[1].performClick();
        // assertSame demands the very bitmap object of frame 1, so an equal copy in the preview
        // would fail.
        assertSame(next.frameBitmaps[1], ((BitmapDrawable) next.previewImage.getDrawable()).getBitmap());
        // Selects frame 0 again before the rotation step, which is checked on frameBitmaps[0].
        next.thumbnailViews[0].performClick();

        next.timeButton.performClick();
        // Picking style2 must store textstyle 1 and give slideAnimation 1000 ms, the one second
        // per frame in the test's name.
        next.timeDialog.findViewById(R.id.style2).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(next).getInt("textstyle", -1));
        assertEquals(1000, next.slideAnimation.getDuration());

        // The size is read before rotating, so the swap can be checked: a W x H frame must become
        // H x W.
        int width = next.frameBitmaps[0].getWidth();
        int height = next.frameBitmaps[0].getHeight();
        next.rotationButton.performClick();
        assertEquals(height, next.frameBitmaps[0].getWidth());
        assertEquals(width, next.frameBitmaps[0].getHeight());

        next.settingButton.performClick();
        // Item 1 of the settings dialog's list must put blurDrawable itself into backgroundImage.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertSame(next.blurDrawable, next.backgroundImage.getDrawable());

        next.musicButton.performClick();
        // The music button starts MusicDisplay for a result.
        ShadowActivity.IntentForResult choosing = shadowOf(next).getNextStartedActivityForResult();
        // The same start also sits in the plain started list, so it is taken off there too and
        // won't be mistaken for a later start.
        shadowOf(next).getNextStartedActivity();
        MusicDisplay music = Robolectric.buildActivity(MusicDisplay.class, choosing.intent).setup().get();
        // Idling lets the list load and lay out before row() searches its children.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = music.findViewById(R.id.recycler);
        // "song.mp3" is the DISPLAY_NAME that addSong gave. Tapping it must finish MusicDisplay.
        tap(list, row(list, "song.mp3"));
        assertTrue(music.isFinishing());
        // Hands MusicDisplay's result code and intent back to NextActivity, as the system would on
        // return.
        shadowOf(next).receiveResult(choosing.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        // The name may gain characters between "song" and ".mp3", but no folder separator.
        assertTrue(next.musicPath.matches(".*/song[^/]*\\.mp3"));

        // Play runs once over every frame with the music, which is rewound at the end. (Robolectric's
        // view animations run a pass at once, so the time per frame is not seen here.)
        MediaPlayer player = next.musicPlayer;
        // Kept so the test can check afterwards that a new MediaPlayer replaced it.
        next.playButton.performClick();
        // 3500 ms covers three frames at 1 s each, with 500 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertSame(next.frameBitmaps[2], ((BitmapDrawable) next.previewImage.getDrawable()).getBitmap());
        assertNotSame(player, next.musicPlayer);
        assertEquals(View.VISIBLE, next.playButton.getVisibility());

        // Returns the MP4 named in VideoPlayer's "filenew" extra, in Movies/VideoEditorSlide_Show.
        File video = TestMedia.saveSlideshow(next);
        assertEquals("video,audio", TestMedia.streams(video));
        // Three frames at 1 s give 3.0 s, within 0.1. The audio must stay near the song's 2 s
        // rather than fill the video.
        assertEquals(3.0, TestMedia.seconds(video), 0.1);
        assertEquals(2.0, TestMedia.seconds(video, "a:0"), 0.2);
        // The frames keep the order of picking.
        int[] colours = {0xFF0000, 0x008000, 0x0000FF};
        for (int n = 0; n < colours.length; n++) {
            // Picture n of the video is compared with photo n's colour, within sameColour's
            // tolerance of 24 per channel.
            assertTrue(TestMedia.sameColour(colours[n], TestMedia.middleColour(video, n)));
        }
    }

    @Test
    public void withoutAMusicFileTheMp4HasNoSound() throws Exception {
        Uri first = TestMedia.galleryPhoto(tmp.getRoot(), "first.jpg", 640, 480, "red");
        Uri second = TestMedia.galleryPhoto(tmp.getRoot(), "second.jpg", 480, 640, "green");

        Intent start = TestMedia.pickPhotos(R.id.theme2, first, second);
        // temp.mp3 is the default music that pickPhotos waited for. Deleting it before
        // NextActivity starts leaves no music at all, and assertTrue proves it existed.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp.mp3").delete());
        NextActivity next = Robolectric.buildActivity(NextActivity.class, start).setup().get();

        // The default time is 500 ms per frame.
        File video = TestMedia.saveSlideshow(next);
        assertEquals("video", TestMedia.streams(video));
        // Two frames at 500 ms give 1.0 s.
        assertEquals(1.0, TestMedia.seconds(video), 0.1);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Uri photo = TestMedia.galleryPhoto(tmp.getRoot(), "photo.jpg", 320, 240, "red");
        NextActivity next = Robolectric.buildActivity(NextActivity.class, TestMedia.pickPhotos(R.id.theme2, photo)).setup().get();

        // Back must not finish at once. Idling lets the snackbar appear.
        next.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isFinishing());
        // The snackbar's action view comes from the Material library. Pressing it is what finishes
        // the activity.
        TextView ok = next.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertTrue(next.isFinishing());
    }

    @Test
    public void thePickerRefusesAPhotoWhoseFileIsMissingOrEmpty() throws Exception {
        Uri good = TestMedia.galleryPhoto(tmp.getRoot(), "good.jpg", 320, 240, "red");
        Uri empty = TestMedia.galleryPhoto(tmp.getRoot(), "empty.jpg", 320, 240, "green");
        Uri missing = TestMedia.galleryPhoto(tmp.getRoot(), "missing.jpg", 320, 240, "blue");
        // Opening the file for writing truncates it to zero bytes. The missing photo's file is
        // deleted. Both media store rows stay.
        new FileOutputStream(path(empty)).close();
        assertTrue(path(missing).delete());

        // Drives the picker by hand rather than with pickPhotos, because selecting the bad rows
        // must fail without ever reaching the export.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.theme2).performClick();
        Intent picking = shadowOf(home).getNextStartedActivity();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, picking).setup().get();
        String refusal = picker.getString(R.string.fileNotFound);
        for (Uri bad : new Uri[]{empty, missing}) {
            // Cleared for each file, so the latest toast can only come from that file's tap.
            ShadowToast.reset();
            TestMedia.tapPhotos(picker, bad);
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        }
        TestMedia.tapPhotos(picker, good);
        // Depth first, the apply button is the window's first Button. The result must then hold
        // only the good photo.
        TestMedia.find(picker.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(Collections.singletonList(good), Matisse.obtainResult(shadowOf(picker).getResultIntent()));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void aSmallPhoneWithoutAMobileRadioOpensTheEditorAndItsMusicList() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null removes the mobile network's info, so the device reports no mobile radio.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Exported at the 320 px screen width, the first frame is 320x240.
        Uri photo = TestMedia.galleryPhoto(tmp.getRoot(), "photo.jpg", 640, 480, "red");

        NextActivity next = Robolectric.buildActivity(NextActivity.class, TestMedia.pickPhotos(R.id.theme2, photo)).setup().get();
        // The blurred background keeps the frame's shape at the screen width.
        assertEquals(320, next.blurBitmap.getWidth());
        assertEquals(240, next.blurBitmap.getHeight());

        next.musicButton.performClick();
        Intent choosing = shadowOf(next).getNextStartedActivity();
        MusicDisplay music = Robolectric.buildActivity(MusicDisplay.class, choosing).setup().get();
        // The music list must stay open on this screen and network setup.
        assertFalse(music.isFinishing());
    }

    @Test
    public void decodingAPhotoLeavesItClosed() throws Exception {
        File photo = path(TestMedia.galleryPhoto(tmp.getRoot(), "photo.jpg", 320, 240, "red"));
        // Twenty rounds of both decoders. A descriptor left open by any round would still show in
        // the count.
        for (int i = 0; i < 20; i++) {
            assertNotNull(ImageFileHelper.getInstance().getRotatedBitmap(photo.getPath()));
            assertNotNull(ImageFileHelper.getInstance().getRotatedBitmapWithOptions(photo.getPath(), new BitmapFactory.Options()));
        }
        int open = 0;
        // Each /proc/self/fd entry is a link to a file this process holds open. isSameFile follows
        // it, so a count above zero means the photo is still open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.isSameFile(fd.toPath(), photo.toPath()) ? 1 : 0;
            } catch (IOException closedMeanwhile) {
            }
        }
        assertEquals(0, open);
    }

    /**
     * Reads the row's _data column, as rowFile does but without making the folder.
     */
    private static File path(Uri photo) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(photo, new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }
}
