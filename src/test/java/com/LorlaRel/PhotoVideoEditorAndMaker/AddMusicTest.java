/*
 * Runs ProgressClass1 end to end under Robolectric. Each test makes a real video and audio file
 * through TestMedia and starts the screen with their paths. It then waits for the progress dialog
 * to close and inspects what the screen started. The success cases read the merged file back to
 * check its streams and lengths, and the failure case checks that nothing opens and the source
 * survives.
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
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** ProgressClass1, started with a video ("file") and an audio ("audio"), puts the music under the video. */
@RunWith(RobolectricTestRunner.class)
public class AddMusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before any activity is built, so MediaPlayer sources that the screen sets are
        // answered from the files each test creates.
        FileMedia.install();
    }

    /** Starts ProgressClass1 as its intent does, then waits for FFmpeg until its dialog closes. */
    private ProgressClass1 addMusic(File video, File audio) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgressClass1.class)
                .putExtra("file", video.getPath()).putExtra("audio", audio.getPath());
        ProgressClass1 activity = Robolectric.buildActivity(ProgressClass1.class, intent).setup().get();
        // The dialog is captured right after setup so that the wait below watches this same
        // instance.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog closing is the only signal the test uses that the FFmpeg run ended, whether
        // it succeeded or failed.
        TestMedia.idleUntil(() -> !dialog.isShowing(), "the merge");
        return activity;
    }

    @Test
    public void longerMusicIsCutToTheVideoAndTheResultOpensAsAVideo() throws Exception {
        // A 3 s silent video under a 6 s song: the merged file must still last about 3 s, so the
        // extra music is cut rather than lengthening the video.
        File video = TestMedia.video(new File(tmp.getRoot(), "silent.mp4"), 3, false);
        File audio = TestMedia.audio(new File(tmp.getRoot(), "song.mp3"), 6);

        ProgressClass1 activity = addMusic(video, audio);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isVideo", false));
        File merged = new File(started.getStringExtra("filenew"));
        // The result goes to VideoEditorSlide_Show at the root of external storage, not into a
        // public media folder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoEditorSlide_Show"), merged.getParentFile());
        assertEquals("video,audio", TestMedia.streams(merged));
        assertEquals(3.0, TestMedia.seconds(merged), 0.3);
        // A successful merge removes the source video; the failure test below expects it to be
        // kept.
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());

        // Opening the started intent in VideoPlayer checks that isVideo=true shows the video view
        // and hides the image view.
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, started).setup().get();
        assertEquals(View.VISIBLE, player.videoview.getVisibility());
        assertEquals(View.GONE, player.imageview.getVisibility());
    }

    @Test
    public void shorterMusicKeepsTheWholeVideo() throws Exception {
        // A 6 s video with its own sound plus a 2 s clip: all 6 s of video remain, and the only
        // audio stream, a:0, lasts 2 s, so the clip's own sound is replaced and the music is not
        // looped.
        File video = TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 6, true);
        File audio = TestMedia.audio(new File(tmp.getRoot(), "short.mp3"), 2);

        ProgressClass1 activity = addMusic(video, audio);

        File merged = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("filenew"));
        assertEquals("video,audio", TestMedia.streams(merged));
        assertEquals(6.0, TestMedia.seconds(merged), 0.3);
        assertEquals(2.0, TestMedia.seconds(merged, "a:0"), 0.3);
    }

    @Test
    public void failedMergeKeepsTheSourceAndOpensNothing() throws Exception {
        // A file with no audio stream as the music: FFmpeg cannot map its audio and fails.
        File video = TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 2, false);
        File noAudio = TestMedia.video(new File(tmp.getRoot(), "mute.mp4"), 2, false);

        ProgressClass1 activity = addMusic(video, noAudio);

        // On failure nothing is started, the source stays, and the screen remains open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(video.exists());
        assertFalse(activity.isFinishing());
    }
}
