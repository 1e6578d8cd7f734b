/*
 * A Robolectric shadow of MediaMetadataRetriever that answers from real files by running ffprobe
 * and ffmpeg as separate processes; install gives MediaPlayer the same answers. probe turns
 * ffprobe output into a map keyed by the METADATA_KEY constants, which setDataSource stores and
 * extractMetadata reads back. getFrameAtTime has ffmpeg write one frame to a temporary PNG and
 * decodes it. pathOf maps plain paths, file URIs and content URIs to one file path, so every entry
 * point reaches the same probe. Until a data source is set, metadata and frames come back null.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The tests' stand-in for the device's media framework: MediaMetadataRetriever and MediaPlayer read
 * durations, tracks, sizes and frames of the real file with Debian's ffprobe and ffmpeg, so every
 * screen works on any file a test makes. Registered for all tests in robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class FileMedia extends ShadowMediaMetadataRetriever {

    /**
     * Set only after a successful probe; getFrameAtTime uses it as the ffmpeg input.
     */
    private String path;
    /**
     * Starts empty, so extractMetadata returns null for every key until a data source is set.
     */
    private Map<Integer, String> metadata = new HashMap<>();

    /** Answers MediaPlayer's data sources from the files; tests call it before a screen plays. */
    public static void install() {
        // The provider maps each player DataSource back to a file; it returns null when the path
        // is unknown or the file is not media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The source string is read through reflection from DataSource's dataSource field.
            String path = pathOf(ReflectionHelpers.getField(source, "dataSource"));
            Map<Integer, String> info = path == null ? null : probe(path);
            // The duration passed on is in milliseconds, as probe stores it, with 0 as the second
            // MediaInfo argument.
            return info == null ? null : new ShadowMediaPlayer.MediaInfo(
                    Integer.parseInt(info.get(MediaMetadataRetriever.METADATA_KEY_DURATION)), 0);
        });
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        Map<Integer, String> info = probe(path);
        // A failed probe throws before any field changes, so an earlier source stays in effect.
        if (info == null) {
            throw new IllegalArgumentException("not a media file: " + path);
        }
        this.path = path;
        this.metadata = info;
        // The parent shadow is given the same source so that its own bookkeeping stays in step.
        setDataSource(DataSource.toDataSource(path));
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        // The URI is resolved to a path first. An unresolvable one yields null, which probe
        // rejects, so this throws as well.
        setDataSource(pathOf(uri.toString()));
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        return metadata.get(keyCode);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // Unset sources and audio-only files give no frame.
        if (path == null || !"yes".equals(metadata.get(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
            return null;
        }
        try {
            // createTempFile leaves an empty file behind, which is why ffmpeg gets -y to overwrite
            // it.
            File png = File.createTempFile("frame", ".png");
            // Microseconds become seconds with three decimals in the US locale, so the separator
            // is a dot. Negative times clamp to 0: 2,500,000 gives "2.500", and -1 gives "0.000".
            run("ffmpeg", "-v", "error", "-y", "-ss", String.format(java.util.Locale.US, "%.3f", Math.max(0, timeUs) / 1e6),
                    "-i", path, "-frames:v", "1", png.getPath());
            // If ffmpeg wrote nothing, for example after a seek past the end, the PNG stays empty
            // and no decode is tried.
            Bitmap frame = png.length() > 0 ? BitmapFactory.decodeFile(png.getPath()) : null;
            png.delete();
            return frame;
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        // The -1 is clamped to 0, so this returns the first frame.
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs) {
        return getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /** A file path for a data source string: a plain path, a file:// URI, or a content URI's _data. */
    static String pathOf(String source) {
        if (source == null) {
            return null;
        }
        Uri uri = Uri.parse(source);
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                // The resolver is asked for the _data column; a missing cursor or an empty result
                // gives null.
                return c != null && c.moveToFirst() ? c.getString(0) : null;
            }
        }
        // Any string that is neither a content nor a file URI is used as a path as it is.
        return "file".equals(uri.getScheme()) ? uri.getPath() : source;
    }

    /** Duration (ms), tracks and size of the file as ffprobe reads them; null when it is no media file. */
    static Map<Integer, String> probe(String path) {
        // Missing files and directories are rejected without starting ffprobe.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            String out = run("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type,width,height", "-of", "default=nw=1", path);
            Map<Integer, String> info = new HashMap<>();
            for (String line : out.split("\n")) {
                // The split stops at the first "=", and lines without one are skipped.
                String[] kv = line.trim().split("=", 2);
                if (kv.length < 2) continue;
                switch (kv[0]) {
                    case "duration":
                        if (!kv[1].equals("N/A"))
                            info.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(Double.parseDouble(kv[1]) * 1000)));
                        break;
                    case "codec_type":
                        if (kv[1].equals("video")) info.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                        if (kv[1].equals("audio")) info.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                        break;
                    case "width":
                        // putIfAbsent keeps the first width and height printed, which come from
                        // the first stream that has them.
                        info.putIfAbsent(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, kv[1]);
                        break;
                    case "height":
                        info.putIfAbsent(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, kv[1]);
                        break;
                }
            }
            // A file without a known duration counts as not media, which install turns into null
            // and setDataSource into an exception.
            return info.containsKey(MediaMetadataRetriever.METADATA_KEY_DURATION) ? info : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Runs a command and returns its standard output (errors go to the test log). */
    static String run(String... cmd) throws IOException {
        Process p = new ProcessBuilder(new ArrayList<>(Arrays.asList(cmd))).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // stdin is closed at once, so a tool that reads input sees end of file instead of waiting.
        p.getOutputStream().close();
        // stdout is read to the end before waitFor, so a large output cannot fill the pipe and
        // stall the process; stderr goes to the test log and needs no reading.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            // The exit status is not checked. probe judges success by the duration key and
            // getFrameAtTime by the PNG size, and both turn this IOException into null.
            throw new IOException(e);
        }
        return out;
    }
}
