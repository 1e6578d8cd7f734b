package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.zhihu.matisse.ui.MatisseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared test media: small files made with Debian's ffmpeg, and what ffprobe reads back from them. */
public final class TestMedia {

    private TestMedia() {
    }

    /** A 320x240 H.264 MP4 of the given seconds, with a 440 Hz AAC track when withAudio. */
    public static File video(File out, int seconds, boolean withAudio) throws IOException {
        String src = "testsrc=duration=" + seconds + ":size=320x240:rate=25";
        if (withAudio) {
            ffmpeg("-f", "lavfi", "-i", src, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                    "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", out.getPath());
        } else {
            ffmpeg("-f", "lavfi", "-i", src, "-c:v", "libx264", "-pix_fmt", "yuv420p", out.getPath());
        }
        return out;
    }

    /** A 440 Hz tone of the given seconds; the file's extension picks the format (e.g. .mp3). */
    public static File audio(File out, int seconds) throws IOException {
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, out.getPath());
        return out;
    }

    /** The file's stream types in order, e.g. "video,audio". */
    public static String streams(File file) throws IOException {
        return FileMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getPath()).trim().replace("\n", ",");
    }

    /** The file's length in seconds. */
    public static double seconds(File file) throws IOException {
        return Double.parseDouble(FileMedia.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    /** The length in seconds of one stream, e.g. "a:0". */
    public static double seconds(File file, String stream) throws IOException {
        return Double.parseDouble(FileMedia.run("ffprobe", "-v", "error", "-select_streams", stream,
                "-show_entries", "stream=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    /**
     * The user taps the home screen's button (trim, compress or mp3), then picks file in the
     * picker: file becomes a MediaStore video row, and its content URI comes back to
     * MainActivity.onActivityResult as MatisseActivity returns it. Gives the intent MainActivity
     * starts next, or null.
     */
    public static Intent pickVideo(MainActivity main, int button, File file) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }

        main.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(23, picker.requestCode);

        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(uri);
        Intent data = new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Forgets the roots FileProvider keeps in a static: they name the storage folders of the first
     * test that shared a file, and each test has its own folders.
     */
    public static void clearFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    private static void ffmpeg(String... args) throws IOException {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        cmd[3] = "-y";
        System.arraycopy(args, 0, cmd, 4, args.length);
        FileMedia.run(cmd);
        if (!new File(args[args.length - 1]).isFile()) {
            throw new IOException("ffmpeg made no " + args[args.length - 1]);
        }
    }

    /**
     * The device's part for a photo in the gallery: a one-colour JPEG of w x h made with ffmpeg and
     * its MediaStore images row (the store names the file; the photo is written there).
     */
    public static Uri galleryPhoto(File dir, String name, int w, int h, String colour) throws IOException {
        File photo = new File(dir, name);
        ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":size=" + w + "x" + h, "-frames:v", "1", photo.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Files.copy(photo.toPath(), rowFile(uri).toPath());
        return uri;
    }

    /** The file the media store named for a row it holds (its folder made), for the test to write. */
    public static File rowFile(Uri row) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            return file;
        }
    }

    /** Waits for background work (threads, FFmpeg), letting the main looper's clock run meanwhile. */
    public static void idleUntil(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * A user's slideshow start: on a new home screen taps the theme button (R.id.theme1 or theme2),
     * in the picker screen taps the photos in this order and applies; the picker's result goes back
     * to MainActivity, whose export ends by starting NextActivity. Returns that intent.
     */
    public static Intent pickPhotos(int themeButton, Uri... photos) throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(themeButton).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(23, picking.requestCode);
        shadowOf(home).getNextStartedActivity();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, picking.intent).setup().get();
        tapPhotos(picker, photos);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(home).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, "the photos' export");
        // temp.mp3, the default music, is copied on a thread of its own.
        idleUntil(() -> new File(home.getFilesDir(), "temp.mp3").length() > 0, "temp.mp3");
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps the picker's cells of these photos, in this order. */
    public static void tapPhotos(MatisseActivity picker, Uri... photos) {
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        for (Uri photo : photos) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (grid.getItemIdAtPosition(i) == ContentUris.parseId(photo)) {
                    grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                }
            }
        }
    }

    /** The first view of this type in the tree, depth first. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps NextActivity's save and waits for the VideoPlayer it opens on the new MP4, which it returns. */
    public static File saveSlideshow(NextActivity next) throws InterruptedException {
        next.saveButton.performClick();
        idleUntil(() -> shadowOf(next).peekNextStartedActivity() != null, "the saved video");
        Intent player = shadowOf(next).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("isVideo", false));
        File video = new File(player.getStringExtra("filenew"));
        assertEquals(new File(next.getExternalFilesDir("Movies"), "VideoEditorSlide_Show"), video.getParentFile());
        return video;
    }

    /** The colour (0xRRGGBB) at the middle of the video's picture number n (from 0). */
    public static int middleColour(File video, int n) throws IOException {
        File png = File.createTempFile("frame", ".png");
        ffmpeg("-i", video.getPath(), "-vf", "select=eq(n\\," + n + ")", "-vsync", "0", "-frames:v", "1", png.getPath());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        png.delete();
        return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) & 0xFFFFFF;
    }

    /** The number of pictures in the file's video stream. */
    public static int frames(File video) throws IOException {
        return Integer.parseInt(FileMedia.run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", video.getPath()).trim());
    }

    /** Whether two colours (0xRRGGBB) match within what JPEG and H.264 change. */
    public static boolean sameColour(int a, int b) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 24) {
                return false;
            }
        }
        return true;
    }
}
