/*
 * Robolectric tests of the first-theme slideshow path on a fixed xxhdpi screen. openThemed turns
 * up to four solid-colour gallery photos into a picker result, builds NextActivity from it and
 * waits out the render with finishRender. assertSlides then checks every slide's frame resource
 * and pixels. The first test switches themes, rotates a slot and saves an MP4. The second turns
 * the "theme" preference off first and checks which buttons show the lock badge. Slide i is
 * assumed to hold photo i, so COLOURS, the photo names and the slide order must stay aligned.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.LorlaRel.PhotoVideoEditorAndMaker.Model.PhotoSlot;
import com.LorlaRel.PhotoVideoEditorAndMaker.Model.SlideTemplate;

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

import java.io.File;
import java.time.Duration;

/** Home → theme 1 → picker → NextActivity (pick mode 1, theme frames) → save as MP4. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSlideshowTest {

    /**
     * RGB values with no alpha, in the same order as the photo names in openThemed; every pixel
     * compared against them is masked with 0xFFFFFF first.
     */
    private static final int[] COLOURS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        FileMedia.install();
    }

    /** Picks photos of the given count (red, lime, blue, yellow; different sizes) and opens their slideshow. */
    private NextActivity openThemed(int count) throws Exception {
        // The sizes differ so each photo is fitted into its slot differently. Both arrays have
        // four entries, so count above 4 would throw.
        int[][] sizes = {{640, 480}, {360, 640}, {500, 500}, {400, 300}};
        String[] names = {"red", "lime", "blue", "yellow"};
        Uri[] photos = new Uri[count];
        for (int i = 0; i < count; i++) {
            photos[i] = TestMedia.galleryPhoto(tmp.getRoot(), names[i] + ".jpg", sizes[i][0], sizes[i][1], names[i]);
        }
        // setup() runs the activity through to resumed; the render it starts is only finished by
        // the looper idling in finishRender.
        NextActivity next = Robolectric.buildActivity(NextActivity.class, TestMedia.pickPhotos(R.id.theme1, photos)).setup().get();
        finishRender(next);
        return next;
    }

    /** Lets the render pass over the slides run out; it closes the render dialog. */
    private static void finishRender(NextActivity next) {
        // Advances the main looper's fake clock by 3 s and runs every task due in that time. If
        // the render posts past 3 s, the dialog check below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(next.renderDialog.isShowing());
    }

    /**
     * Each slide uses the theme's frames in turn and shows its photo: the slide's middle (inside
     * the slot) has the photo's colour, its corner the frame's own colour there.
     */
    private static void assertSlides(NextActivity next, String theme) {
        for (int i = 0; i < next.currentSlides.size(); i++) {
            SlideTemplate slide = next.currentSlides.get(i);
            // Frames cycle in groups of five: slide 0 expects "<theme>1" and slide 3 "<theme>4";
            // slide 5 would wrap back to "<theme>1".
            assertEquals(theme + (i % 5 + 1), next.getResources().getResourceEntryName(slide.frameRes));
            Bitmap frame = BitmapFactory.decodeResource(next.getResources(), slide.frameRes);
            Bitmap shown = next.captureView(slide.container);
            // The centre of the captured slide lies inside the photo slot, so it must carry photo
            // i's colour.
            assertTrue(TestMedia.sameColour(COLOURS[i], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xFFFFFF));
            // Pixel (3,3) is taken to be frame, not photo, so the capture must match the decoded
            // frame bitmap there.
            assertTrue(TestMedia.sameColour(frame.getPixel(3, 3) & 0xFFFFFF, shown.getPixel(3, 3) & 0xFFFFFF));
        }
    }

    @Test
    public void fourPhotosInThemeFramesSwitchThemesAndSaveAsAFourFrameMp4() throws Exception {
        NextActivity next = openThemed(4);
        // The theme button on the home screen leaves the static pick mode at 1.
        assertEquals(1, MainActivity.pickMode);
        assertSlides(next, "birthday");
        // Child 1 of a theme button is its lock badge; it stays hidden here because the preference
        // is untouched.
        assertEquals(View.GONE, next.themeButtons[3].getChildAt(1).getVisibility());

        // Theme 3 (a premium theme, unlocked as the app starts) and back to the first theme.
        next.themeLayout.performClick();
        // Each theme switch re-renders, so finishRender must run before the slides are checked
        // again.
        next.themeButtons[3].performClick();
        finishRender(next);
        assertSlides(next, "friendship");
        next.themeButtons[0].performClick();
        finishRender(next);
        assertSlides(next, "birthday");

        // The first slot of the shown slide; the rotate button acts on it.
        PhotoSlot slot = next.currentSlides.get(next.currentIndex).slots.get(0);
        int width = slot.bitmap.getWidth();
        int height = slot.bitmap.getHeight();
        next.rotationButton.performClick();
        // Width and height swap, as after a quarter turn.
        assertEquals(height, slot.bitmap.getWidth());
        assertEquals(width, slot.bitmap.getHeight());

        File video = TestMedia.saveSlideshow(next);
        // One video frame per slide. The middle colour of frame n must still be COLOURS[n] after
        // the rotation above.
        assertEquals(4, TestMedia.frames(video));
        for (int n = 0; n < COLOURS.length; n++) {
            assertTrue(TestMedia.sameColour(COLOURS[n], TestMedia.middleColour(video, n)));
        }
    }

    @Test
    public void lockedPremiumThemesShowTheBadgeAndDoNotApply() throws Exception {
        // commit() writes synchronously, so the false value is in place before openThemed builds
        // the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("theme", false).commit();
        NextActivity next = openThemed(2);

        // Buttons 0 and 1 show no badge; buttons 2 to 5 show it.
        for (int i = 0; i < 6; i++) {
            assertEquals(i > 1 ? View.VISIBLE : View.GONE, next.themeButtons[i].getChildAt(1).getVisibility());
        }
        next.themeButtons[3].performClick();
        // A locked theme leaves the birthday frames as they are, so the slides are checked without
        // waiting for a render.
        assertSlides(next, "birthday");
        // Theme 1 is unlocked, so it applies and re-renders with christmas frames.
        next.themeButtons[1].performClick();
        finishRender(next);
        assertSlides(next, "christmas");
    }
}
