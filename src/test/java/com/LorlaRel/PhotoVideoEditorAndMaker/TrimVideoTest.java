/*
 * Robolectric tests of the trim path. setUp builds a fresh MainActivity. openTrim picks a file
 * through its trim button, builds Trimonly from the intent it started and fires the texture
 * callback by hand. drag moves the timeline handles with synthetic touches, and confirm taps
 * confirm and advances the clock. Source videos are made by running ffmpeg through FileMedia.run;
 * the results are checked with TestMedia helpers and ffprobe. Calls must come in order: openTrim
 * lays out the timeline, drag reads its width and current progress, and confirm comes last.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorlaRel.PhotoVideoEditorAndMaker.Model.VideoTimelineView;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** Home → trim → picker → Trimonly → handles → confirm. */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Rebuilt before each test; openTrim and the refusal test pick files through it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        FileMedia.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks the file from the trim button and opens the Trimonly that MainActivity starts, its surface ready. */
    private Trimonly openTrim(File video) throws Exception {
        // pickVideo hands back the intent MainActivity started, or null when it started none (see
        // the last test).
        Intent started = TestMedia.pickVideo(main, R.id.trim, video);
        assertEquals(Trimonly.class.getName(), started.getComponent().getClassName());
        Trimonly trim = Robolectric.buildActivity(Trimonly.class, started).setup().get();
        TextureView texture = trim.findViewById(R.id.mTextureView);
        // The texture never becomes available by itself here, so the callback is invoked directly
        // with a 320x240 size. The idle then runs whatever it posted.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        return trim;
    }

    /** Drags the left or right handle of the timeline to the given place (0..1) along the video. */
    private static void drag(VideoTimelineView timeline, boolean left, float to) {
        // The handle is 12 dp wide, and the track is the view width minus both handles. The left
        // handle is grabbed half a handle left of its edge and the right one half a handle right.
        // For example, at density 1 with a 312 px view, the handle is 12 and the track 288; a left
        // handle at 0 is grabbed at x 6, and dragging it to 0.25 ends at 12 + 72 − 6 = 78.
        float handle = 12 * timeline.getResources().getDisplayMetrics().density;
        float track = timeline.getWidth() - 2 * handle;
        float from = left ? handle + timeline.getLeftProgress() * track - handle / 2
                : handle + timeline.getRightProgress() * track + handle / 2;
        float target = handle + to * track + (left ? -handle / 2 : handle / 2);
        long t = SystemClock.uptimeMillis();
        float y = timeline.getHeight() / 2f;
        // All four events share down time t and are spaced 50 ms apart. The halfway move gives the
        // view an intermediate step before the final position.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + target) / 2, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, target, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, target, y, 0));
    }

    /** Taps confirm and lets its 300 ms delay pass. */
    private static void confirm(Trimonly trim) {
        trim.findViewById(R.id.correct).performClick();
        // 100 ms of slack over the confirm delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Whether a TextView under root shows text (a snackbar's message, for one). */
    private static boolean shows(View root, String text) {
        // Depth-first search over the view tree; a substring match is enough.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An 8 s 320x240 MP4 with a 440 Hz tone and a key frame every second, as a phone camera
     * records: mp4parser cuts at samples and needs a key frame inside the selection.
     */
    private File cameraVideo() throws Exception {
        // At 25 fps, -g 25 puts a key frame every second. Both inputs last 8 s, so -shortest cuts
        // nothing off.
        File out = new File(tmp.getRoot(), "clip.mp4");
        FileMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=8:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=8", "-shortest", "-c:v", "libx264", "-g", "25",
                "-pix_fmt", "yuv420p", "-c:a", "aac", out.getPath());
        return out;
    }

    @Test
    public void trimsTheSelectionBetweenTheHandles() throws Exception {
        Trimonly trim = openTrim(cameraVideo());
        VideoTimelineView timeline = trim.findViewById(R.id.video_timeline_view);
        // With zero width the track in drag would be negative and the touch positions meaningless.
        assertTrue(timeline.getWidth() > 0);

        drag(timeline, true, 0.25f);
        drag(timeline, false, 0.75f);
        // 0.25 and 0.75 of 8 s are 2 s and 6 s, so the cut should be about 4 s long.
        assertEquals("00:00:02", ((TextView) trim.findViewById(R.id.lefttext)).getText().toString());
        assertEquals("00:00:06", ((TextView) trim.findViewById(R.id.righttext)).getText().toString());
        confirm(trim);
        // The trim finishes asynchronously; peek leaves the intent in place for
        // getNextStartedActivity below.
        TestMedia.idleUntil(() -> shadowOf(trim).peekNextStartedActivity() != null, "the trim");

        Intent player = shadowOf(trim).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        File out = new File(player.getStringExtra("filenew"));
        // The output goes to the VideoEditorSlide_Show folder in the app's external Movies
        // directory and is named with a Trim prefix.
        assertEquals(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Movies"), "VideoEditorSlide_Show"),
                out.getParentFile());
        assertTrue(out.getName().startsWith("Trim"));
        // The cut keeps both streams, in this order.
        assertEquals("video,audio", TestMedia.streams(out));
        assertEquals(4.0, TestMedia.seconds(out), 0.5);
    }

    @Test
    public void refusesTheWholeClipAndASelectionOfTwoSecondsOrLess() throws Exception {
        Trimonly trim = openTrim(cameraVideo());
        VideoTimelineView timeline = trim.findViewById(R.id.video_timeline_view);
        View screen = trim.getWindow().getDecorView();

        // With the handles untouched, the selection is the whole clip.
        confirm(trim);
        assertTrue(shows(screen, "Size of original video is selected, no need to trim!"));

        drag(timeline, true, 0.25f);
        // 0.25 to 0.4375 of 8 s is 2 s to 3.5 s, a 1.5 s selection, under the length this test
        // expects to be refused.
        drag(timeline, false, 0.4375f);
        confirm(trim);
        // Runs a further second of posted work before searching for the message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(screen, "Length of range selected is too small!"));
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void aCutStartingBetweenKeyFramesStartsAtTheKeyFrameBefore() throws Exception {
        File out = new File(tmp.getRoot(), "sparse.mp4");
        // No audio track, and -g 50 puts key frames only at 0, 2, 4 and 6 s.
        FileMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=8:size=320x240:rate=25",
                "-c:v", "libx264", "-g", "50", "-pix_fmt", "yuv420p", out.getPath());
        Trimonly trim = openTrim(out);
        VideoTimelineView timeline = trim.findViewById(R.id.video_timeline_view);

        // From 3 s, between the key frames at 2 s and 4 s, to 7 s.
        drag(timeline, true, 0.375f);
        // 0.875 of 8 s is 7 s.
        drag(timeline, false, 0.875f);
        confirm(trim);
        TestMedia.idleUntil(() -> shadowOf(trim).peekNextStartedActivity() != null, "the trim");

        File cut = new File(shadowOf(trim).getNextStartedActivity().getStringExtra("filenew"));
        // Reads only the first video packet and prints its flags; a leading K means the cut opens
        // on a key frame.
        assertTrue(FileMedia.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "packet=flags",
                "-of", "csv=p=0", "-read_intervals", "%+#1", cut.getPath()).startsWith("K"));
        // Starting at the 2 s key frame and ending at 7 s gives about 5 s, within 0.3 s.
        assertEquals(5.0, TestMedia.seconds(cut), 0.3);
    }

    @Test
    public void aSourceThatCannotBeReadShowsTheErrorAndOpensNothing() throws Exception {
        Trimonly trim = openTrim(cameraVideo());
        drag(trim.findViewById(R.id.video_timeline_view), true, 0.25f);
        // The file is removed after the timeline has loaded, so only the trim itself fails to read
        // it.
        assertTrue(new File(trim.videoPath).delete());

        confirm(trim);
        // No activity is started on failure, so the wait ends when the progress dialog closes
        // instead.
        TestMedia.idleUntil(() -> !trim.progressDialog.isShowing(), "the trim");

        assertTrue(shows(trim.getWindow().getDecorView(), "Error editingPosition trimming Video!"));
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void aPortraitVideoTallerThanTheScreenFitsItsHeight() throws Exception {
        File out = new File(tmp.getRoot(), "portrait.mp4");
        // A 480x640 portrait clip, 2 s long.
        FileMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=480x640:rate=25",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", out.getPath());
        Trimonly trim = openTrim(out);

        ViewGroup.LayoutParams size = trim.findViewById(R.id.mTextureView).getLayoutParams();
        // The height is capped at three quarters of the screen height, and the width keeps the 3:4
        // ratio. For example, a screen 800 high gives 600 by 450; the delta of 1 absorbs rounding.
        int maxHeight = MainActivity.screenHeight - MainActivity.screenHeight / 4;
        assertEquals(maxHeight, size.height);
        assertEquals(maxHeight * 3 / 4, size.width, 1);
    }

    @Test
    public void aPickedVideoReachesTheTrimmerAfterTheHomeScreenIsRecreated() throws Exception {
        // The controller is kept so the activity can be recreated mid-flow.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.trim).performClick();
        // The picker request is captured before recreation; its result is then delivered to the
        // new instance.
        ShadowActivity.IntentForResult picker = shadowOf(home.get()).getNextStartedActivityForResult();
        // Inserting a MediaStore row with a video MIME type gives a content Uri; the test clip is
        // copied into the file behind it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Files.copy(cameraVideo().toPath(), TestMedia.rowFile(row).toPath());

        // The screen is turned while the picker is open.
        home.recreate();
        // The picker's result carries the chosen Uris under
        // MatisseActivity.EXTRA_RESULT_SELECTION.
        ArrayList<Uri> picked = new ArrayList<>(Collections.singletonList(row));
        shadowOf(home.get()).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked));

        // The recreated home screen must still route this result to the trimmer.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Trimonly.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aPickedFileWithoutVideoIsRefused() throws Exception {
        // A 3 s audio-only file with no video stream.
        File tone = TestMedia.audio(new File(tmp.getRoot(), "tone.m4a"), 3);

        assertNull(TestMedia.pickVideo(main, R.id.trim, tone));
        // Runs the posted work so the refusal message is on screen before the search.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), "Corrupt Video, select another video!"));
    }
}
