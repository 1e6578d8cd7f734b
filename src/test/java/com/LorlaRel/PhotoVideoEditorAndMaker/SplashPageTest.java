/*
 * Checks how the app starts from its launcher intent. With the three media permissions granted,
 * SplashPage opens MainActivity after about 3 s and finishes. Home is then drawn to
 * target/home.png, and its six buttons must be shown. With one permission denied, the splash shows
 * the give_permission text and never starts MainActivity, even well past the delay.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start: the launcher opens SplashPage, which asks for the media permissions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SplashPageTest {

    /**
     * Granted or requested as a group. deniedStaysWithSnackbar answers for them in this order.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};

    private ActivityController<SplashPage> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent comes from the package manager, and setup() takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(SplashPage.class, launcher).setup();
    }

    /** Permissions granted: MainActivity opens after the 3 s splash; a picture of home goes to target/home.png. */
    @Test
    public void startsHomeAfterSplash() throws Exception {
        // Granted before launch, so SplashPage's check passes without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        SplashPage splash = launch().get();

        // Nothing has started at 2900 ms, and MainActivity has started by 3100 ms, which places
        // the delay between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView().getRootView();
        // The decor view's laid-out size sets the picture. target is relative to the working
        // folder.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int id : new int[]{R.id.theme1, R.id.theme2, R.id.camera, R.id.trim, R.id.compress, R.id.mp3}) {
            // isShown also needs every ancestor to be visible, so a hidden parent fails the check.
            assertTrue(home.findViewById(id).isShown());
        }
    }

    /** Permissions denied: the splash stays and says why. */
    @Test
    public void deniedStaysWithSnackbar() {
        SplashPage splash = launch().get();
        // The permissions were not granted here, so setup must have asked for them.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        // Answers as the user would: the first permission asked for is denied and the other two
        // are granted.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(hasText(splash.getWindow().getDecorView(), splash.getString(R.string.give_permission)));

        // Four more seconds passes the 3 s splash delay that the granted case waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Drains every started intent. Intents without a component are allowed, but none may open
        // MainActivity.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(MainActivity.class.getName()));
        }
    }

    private static boolean hasText(View view, String text) {
        // A matching TextView counts only if it is shown. A hidden match gives false, and the
        // search goes on through its siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
