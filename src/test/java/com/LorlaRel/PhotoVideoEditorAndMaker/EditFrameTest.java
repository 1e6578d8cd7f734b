/*
 * Checks the per-frame edit round trip of the slideshow screen. setUp adds three coloured gallery
 * photos and builds NextActivity for theme2. editFrameTwo selects the second thumbnail and opens
 * Edit with the intent that NextActivity started. After Edit finishes, pausing and resuming
 * NextActivity applies the result. The tests then read pixels from the preview, the thumbnail and,
 * with a filter applied, the saved slideshow video. Native graphics mode gives bitmaps real
 * pixels, so their colours can be tested.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/** NextActivity (pick mode 2) → edit → Edit → back to NextActivity with the changed frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<NextActivity> slideshow;
    private NextActivity next;

    @Before
    public void setUp() throws Exception {
        FileMedia.install();
        // Each photo has its own colour and size. Frame 2 is the green portrait, so a grey or
        // green centre shows whether the filter reached it.
        Uri red = TestMedia.galleryPhoto(tmp.getRoot(), "red.jpg", 640, 480, "red");
        Uri green = TestMedia.galleryPhoto(tmp.getRoot(), "green.jpg", 360, 640, "green");
        Uri blue = TestMedia.galleryPhoto(tmp.getRoot(), "blue.jpg", 500, 500, "blue");
        slideshow = Robolectric.buildActivity(NextActivity.class, TestMedia.pickPhotos(R.id.theme2, red, green, blue)).setup();
        next = slideshow.get();
    }

    /** Taps frame 2's thumbnail and edit, and runs the Edit screen that opens. */
    private Edit editFrameTwo() {
        next.thumbnailViews[1].performClick();
        next.editLayout.performClick();
        Intent editing = shadowOf(next).getNextStartedActivity();
        assertEquals(Edit.class.getName(), editing.getComponent().getClassName());
        // Positions are zero-based: the second thumbnail is index 1.
        assertEquals(1, editing.getIntExtra("position", -1));
        return Robolectric.buildActivity(Edit.class, editing).setup().get();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int middle(Bitmap bitmap) {
        // Alpha is masked off to leave 0xRRGGBB; opaque green 0xFF00FF00 becomes 0x00FF00.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /** Grey (black and white) rather than the green photo: the three channels about equal. */
    private static boolean grey(int rgb) {
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        // A tolerance of 12 absorbs JPEG and encoder drift, and g > 40 excludes black, whose
        // channels are also equal. For example, 0x808080 counts as grey, but 0x00FF00 does not
        // because r and g differ by 255.
        return Math.abs(r - g) < 12 && Math.abs(g - b) < 12 && g > 40;
    }

    private static boolean green(int rgb) {
        // Green after JPEG: the green channel is above 100 while red and blue stay below 40.
        return (rgb >> 8 & 0xFF) > 100 && (rgb >> 16 & 0xFF) < 40 && (rgb & 0xFF) < 40;
    }

    @Test
    public void blackAndWhiteOnFrameTwoShowsInPreviewThumbnailAndSavedVideo() throws Exception {
        Edit edit = editFrameTwo();
        edit.findViewById(R.id.filter_bw).performClick();
        edit.findViewById(R.id.edit_done).performClick();
        assertTrue(edit.isFinishing());
        // Edit hands its result back through NextActivity.pendingEditPath, a file that
        // NextActivity takes in when it resumes.
        File edited = new File(NextActivity.pendingEditPath);

        slideshow.pause().resume();
        assertTrue(grey(middle(shown(next.previewImage))));
        Bitmap thumbnail = shown(next.thumbnailViews[1]);
        // The thumbnail is rebuilt from the edited frame at 200x200.
        assertEquals(200, thumbnail.getWidth());
        assertEquals(200, thumbnail.getHeight());
        assertTrue(grey(middle(thumbnail)));
        // The handoff file is deleted once NextActivity has read it.
        assertFalse(edited.exists());

        next.playButton.performClick();
        // Two seconds of looper time let the slideshow play before it is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        File video = TestMedia.saveSlideshow(next);
        // middleColour at 1 is grey while at 0, the red photo, it is not, so the filter reached
        // only the edited frame.
        assertTrue(grey(TestMedia.middleColour(video, 1)));
        assertFalse(grey(TestMedia.middleColour(video, 0)));
    }

    @Test
    public void backLeavesTheFrameAsItWas() throws Exception {
        Bitmap before = next.frameBitmaps[1];
        Edit edit = editFrameTwo();
        edit.findViewById(R.id.filter_sepia).performClick();
        edit.findViewById(R.id.edit_back).performClick();
        assertTrue(edit.isFinishing());

        slideshow.pause().resume();
        // assertSame: back must leave the very same Bitmap object in the frame array and the
        // preview, not a reloaded copy.
        assertSame(before, next.frameBitmaps[1]);
        assertSame(before, shown(next.previewImage));
        assertTrue(green(middle(shown(next.thumbnailViews[1]))));
    }
}
