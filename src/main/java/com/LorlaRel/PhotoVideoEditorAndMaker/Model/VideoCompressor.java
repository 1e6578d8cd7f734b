package com.LorlaRel.PhotoVideoEditorAndMaker.Model;

import android.content.Context;

import com.LorlaRel.PhotoVideoEditorAndMaker.listener.ProgressListener;

import Jni.FFmpegCmd;
import ffmpeg.CompressionListener;

/**
 * Re-encodes a video at a chosen quality and puts music under a video, with FFmpeg, reporting
 * through a ProgressListener.
 */
public class VideoCompressor {

    private static VideoCompressor instance;

    private VideoCompressor() {
    }

    public static VideoCompressor getInstance() {
        if (instance == null) {
            instance = new VideoCompressor();
        }
        return instance;
    }

    /**
     * Re-encodes in into out as H.264 at the given crf (FFmpeg's constant rate factor as text,
     * e.g. "20"; a higher value gives a smaller, softer file) with AAC audio.
     */
    public void compress(Context context, String in, String out, String crf, ProgressListener listener) {
        String[] cmd = {"ffmpeg", "-y", "-i", in, "-c:v", "libx264", "-crf", crf, "-pix_fmt", "yuv420p",
                "-c:a", "aac", out};
        long durationMs;
        try {
            durationMs = VideoEncoder.readDurationMs(in);
        } catch (RuntimeException e) {
            // A source that cannot be read (e.g. removed) fails the job as FFmpeg would.
            listener.onFailure();
            return;
        }
        FFmpegCmd.exec(cmd, durationMs, toCompressionListener(listener));
    }

    /**
     * Puts audio under video into out, cut to the video when audioLonger is true; the same job as
     * VideoEncoder.addAudio.
     */
    public void mergeAudio(String video, String audio, String out, boolean audioLonger, ProgressListener listener) {
        VideoEncoder.getInstance().addAudio(video, audio, out, audioLonger, toCompressionListener(listener));
    }

    private static CompressionListener toCompressionListener(final ProgressListener listener) {
        return new CompressionListener() {
            @Override
            public void onProgress(float progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onError() {
                listener.onFailure();
            }

            @Override
            public void onComplete() {
                listener.onSuccess();
            }
        };
    }
}
