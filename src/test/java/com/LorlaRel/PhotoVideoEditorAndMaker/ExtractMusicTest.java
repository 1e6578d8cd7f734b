/*
 * Covers extracting a picked video's sound into an MP3. extract starts at MainActivity's mp3
 * button, builds Extractmusic from the started intent, taps its music view and waits for the
 * loading dialog to close. A good run is checked through the VideoPlayer intent and ffprobe on the
 * MP3. The failure cases, a deleted source and a video with no sound, expect the
 * failedToExtractMusic toast and no started screen. One test steps the lifecycle to check that the
 * handler's progress loop stops.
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Home → mp3 → picker → Extractmusic → music → MP3. */
@RunWith(RobolectricTestRunner.class)
public class ExtractMusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        FileMedia.install();
    }

    /** Picks video from the mp3 button, opens Extractmusic, taps its music view and waits until the loading dialog closes. */
    private Extractmusic extract(File video) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = TestMedia.pickVideo(main, R.id.mp3, video);
        assertEquals(Extractmusic.class.getName(), started.getComponent().getClassName());
        Extractmusic screen = Robolectric.buildActivity(Extractmusic.class, started).setup().get();
        screen.findViewById(R.id.music).performClick();
        AlertDialog loading = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog must be showing right after the tap, so the wait below covers a running job
        // rather than one that never began.
        assertTrue(loading.isShowing());
        TestMedia.idleUntil(() -> !loading.isShowing(), "FFmpeg");
        return screen;
    }

    @Test
    public void extractsTheSoundAsA44kStereoMp3AndPlaysItAsAudio() throws Exception {
        Extractmusic screen = extract(TestMedia.video(new File(tmp.getRoot(), "tone.mp4"), 4, true));

        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        // The default here is true, so a missing extra fails the check.
        assertFalse(player.getBooleanExtra("isVideo", true));
        File mp3 = new File(player.getStringExtra("filenew"));
        // MP3s go to VideoEditorSlide_Show_Music under the public Music folder, named Audio….mp3.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "VideoEditorSlide_Show_Music"), mp3.getParentFile());
        assertTrue(mp3.getName().startsWith("Audio") && mp3.getName().endsWith(".mp3"));
        // ffprobe prints codec, sample rate and channel count per stream as CSV. The single line
        // "mp3,44100,2" means exactly one stream, 44.1 kHz stereo.
        assertEquals("mp3,44100,2", FileMedia.run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,sample_rate,channels", "-of", "csv=p=0", mp3.getPath()).trim());
        // The MP3 keeps the 4 s length of the source.
        assertEquals(4.0, TestMedia.seconds(mp3), 0.3);
    }

    @Test
    public void aSourceRemovedBeforeExtractingClosesTheDialogWithTheToast() throws Exception {
        File video = TestMedia.video(new File(tmp.getRoot(), "tone.mp4"), 2, true);
        // Built straight from an intent with the path extra, skipping the home screen, so the file
        // can be deleted after the screen holds its path.
        Extractmusic screen = Robolectric.buildActivity(Extractmusic.class,
                new Intent(RuntimeEnvironment.getApplication(), Extractmusic.class).putExtra("path", video.getPath())).setup().get();
        assertTrue(video.delete());

        screen.findViewById(R.id.music).performClick();

        // No idling happens first: with the file gone, the dialog is already closed and the toast
        // already shown when the tap returns.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.failedToExtractMusic), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenEndsItsProgressLoop() throws Exception {
        File video = TestMedia.video(new File(tmp.getRoot(), "tone.mp4"), 2, true);
        ActivityController<Extractmusic> screen = Robolectric.buildActivity(Extractmusic.class,
                new Intent(RuntimeEnvironment.getApplication(), Extractmusic.class).putExtra("path", video.getPath())).setup();
        // progressUpdater is queued on the handler during setup.
        assertTrue(screen.get().handler.hasCallbacks(screen.get().progressUpdater));

        screen.pause().stop().destroy();

        assertFalse(screen.get().handler.hasCallbacks(screen.get().progressUpdater));
    }

    @Test
    public void aVideoWithoutSoundGivesTheToastAndNoPlayer() throws Exception {
        // The silent video has no audio stream to extract, so the run ends with the toast instead
        // of a player.
        Extractmusic screen = extract(TestMedia.video(new File(tmp.getRoot(), "mute.mp4"), 2, false));

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failedToExtractMusic),
                ShadowToast.getTextOfLatestToast());
    }
}
