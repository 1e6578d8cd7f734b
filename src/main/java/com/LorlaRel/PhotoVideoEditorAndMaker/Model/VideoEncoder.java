package com.LorlaRel.PhotoVideoEditorAndMaker.Model;

import android.media.MediaMetadataRetriever;

import java.io.File;

import Jni.FFmpegCmd;
import ffmpeg.CompressionListener;

/**
 * Builds slideshow videos from numbered frames and puts music under a video, both with FFmpeg.
 */
public class VideoEncoder {

    private static VideoEncoder instance;

    private VideoEncoder() {
    }

    public static VideoEncoder getInstance() {
        if (instance == null) {
            instance = new VideoEncoder();
        }
        return instance;
    }

    /**
     * Encodes the frames named by imagePattern (a printf pattern such as ".../image%d.jpg",
     * counted from 0 with no gaps) into an H.264 MP4 at out. fps is the frame rate as FFmpeg reads
     * it, a whole number or a fraction: "2" shows each frame for half a second, "1/4" for four
     * seconds. Odd frame sizes are cut down by one pixel, which H.264 in yuv420p needs.
     */
    public void createVideo(String imagePattern, String out, String fps, CompressionListener listener) {
        String[] cmd = {"ffmpeg", "-y", "-framerate", fps, "-i", imagePattern,
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-c:v", "libx264", "-pix_fmt", "yuv420p", out};
        int frames = 0;
        while (new File(String.format(imagePattern, frames)).exists()) {
            frames++;
        }
        FFmpegCmd.exec(cmd, (long) (frames * 1000 / parseRate(fps)), listener);
    }

    /**
     * Puts the audio file under the video into out; the video stream is copied and the audio
     * encoded as AAC. When videoShorter is true the result ends with the video, otherwise a
     * shorter track simply stops before the video does.
     */
    public void addAudio(String video, String audio, String out, boolean videoShorter, CompressionListener listener) {
        FFmpegCmd.exec(buildAudioMergeCommand(video, audio, out, videoShorter), readDurationMs(video), listener);
    }

    /**
     * The one audio-merge command, also used by VideoCompressor.mergeAudio: the first video stream
     * of video with the first audio stream of audio, cut at the end of the video when cutToVideo
     * is set.
     */
    static String[] buildAudioMergeCommand(String video, String audio, String out, boolean cutToVideo) {
        if (cutToVideo) {
            return new String[]{"ffmpeg", "-y", "-i", video, "-i", audio, "-map", "0:v:0", "-map", "1:a:0",
                    "-c:v", "copy", "-c:a", "aac", "-shortest", out};
        }
        return new String[]{"ffmpeg", "-y", "-i", video, "-i", audio, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", out};
    }

    /**
     * Length of a media file in milliseconds as the retriever reports it; a file without duration
     * metadata makes parseLong throw.
     */
    static long readDurationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Frames per second from "n" or "n/d", e.g. "1/4" gives 0.25.
     */
    private static double parseRate(String fps) {
        int slash = fps.indexOf('/');
        if (slash < 0) {
            return Double.parseDouble(fps);
        }
        return Double.parseDouble(fps.substring(0, slash)) / Double.parseDouble(fps.substring(slash + 1));
    }
}
