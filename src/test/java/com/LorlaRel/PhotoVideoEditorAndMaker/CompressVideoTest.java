/*
 * Walks the compress flow from the home screen. setUp encodes a real high-bitrate clip with
 * ffmpeg, picks it from MainActivity's compress button and builds the CompressVideo screen that
 * the pick starts. The tests pick a level in its dialog, wait on the loading dialog, and follow
 * the VideoPlayer intent to the output file. Other tests cover a source deleted before
 * compressing, the handler's progress loop ending with the lifecycle, and the back-press snackbar.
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
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Home → compress → picker → CompressVideo → level → compressed copy. */
@RunWith(RobolectricTestRunner.class)
public class CompressVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<CompressVideo> controller;
    private CompressVideo screen;
    private File source;

    /** Picks a 5 s 640x480 moving test pattern at a high bitrate from the compress button and opens CompressVideo. */
    @Before
    public void setUp() throws Exception {
        FileMedia.install();
        source = new File(tmp.getRoot(), "big.mp4");
        // CRF 8 on a moving pattern gives a large file, which leaves a stronger compression level
        // room to come out visibly smaller.
        FileMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc2=duration=5:size=640x480:rate=25",
                "-c:v", "libx264", "-crf", "8", "-pix_fmt", "yuv420p", source.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = TestMedia.pickVideo(main, R.id.compress, source);
        assertEquals(CompressVideo.class.getName(), started.getComponent().getClassName());
        // The controller is kept so that a test can step the screen through pause, stop and
        // destroy.
        controller = Robolectric.buildActivity(CompressVideo.class, started).setup();
        screen = controller.get();
    }

    /** Taps "Compress Video", picks the level and waits until the loading dialog closes. */
    private AlertDialog compress(int level) throws Exception {
        TextView button = screen.findViewById(R.id.music);
        assertEquals("Compress Video", button.getText().toString());
        button.performClick();
        // Tests count levels from 1 while dialog items are indexed from 0, so level 1 clicks item
        // 0 and level 5 clicks item 4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(level - 1);
        // Read after the click, when the latest dialog is the loading dialog and no longer the
        // level list.
        AlertDialog loading = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TestMedia.idleUntil(() -> !loading.isShowing(), "FFmpeg");
        return loading;
    }

    /** The file of the VideoPlayer that CompressVideo opened. */
    private File played() {
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("isVideo", false));
        return new File(player.getStringExtra("filenew"));
    }

    @Test
    public void level5GivesASmallerPlayableFileThanLevel1() throws Exception {
        AlertDialog loading = compress(1);
        // The hint ending at 100% shows that the last progress update reached the dialog before it
        // closed.
        assertEquals("Compressing Video\nPlease Wait\n100%",
                ((TextView) loading.findViewById(R.id.tv_hint)).getText().toString());
        File level1 = played();
        long level1Size = level1.length();
        // Compressed copies go to VideoEditorSlide_Show under the public Movies folder.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "VideoEditorSlide_Show"), level1.getParentFile());
        assertTrue(level1.getName().startsWith("Compress"));
        // The test source has no sound, so the copy holds one video stream.
        assertEquals("video", TestMedia.streams(level1));
        assertEquals(5.0, TestMedia.seconds(level1), 0.3);

        Thread.sleep(1000); // the user comes back a moment later: the name carries the second
        compress(5);
        File level5 = played();
        // The first copy is still present after the second run.
        assertTrue(level1.exists());
        assertEquals("video", TestMedia.streams(level5));
        assertEquals(5.0, TestMedia.seconds(level5), 0.3);
        // Compared with the size saved before the second run started.
        assertTrue(level5.length() < level1Size);
    }

    @Test
    public void aSourceRemovedBeforeTheLevelClosesTheDialogAndOpensNothing() throws Exception {
        // videoPath is the path the screen took from its intent; deleting it leaves the run
        // nothing to read.
        assertTrue(new File(screen.videoPath).delete());

        compress(1);

        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenEndsItsProgressLoop() {
        // Setup has already queued the repeating progressUpdater on the screen's handler.
        assertTrue(screen.handler.hasCallbacks(screen.progressUpdater));

        controller.pause().stop().destroy();

        // Destroying the screen must remove the queued runnable, so no update stays pending for a
        // destroyed activity.
        assertFalse(screen.handler.hasCallbacks(screen.progressUpdater));
    }

    @Test
    public void backAsksBeforeLeaving() {
        screen.onBackPressed();
        // The snackbar is shown through the main looper, so the looper is idled before its views
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        View root = screen.getWindow().getDecorView();
        TextView question = root.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Do you want to exit?", question.getText().toString());

        // Tapping the snackbar's action confirms the exit and finishes the screen.
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(screen.isFinishing());
    }
}
