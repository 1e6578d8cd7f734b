// Stand-in for the FFmpeg Java bridge (Jni.FFmpegCmd): instead of a native FFmpeg library it runs
// Debian's ffmpeg program with the same arguments.
package Jni;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ffmpeg.CompressionListener;

public class FFmpegCmd {

    /** FFmpeg's status line, e.g. "time=00:01:02.50". */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private FFmpegCmd() {
    }

    /**
     * Runs one FFmpeg command on a background thread. cmd is FFmpeg's whole argument vector,
     * starting with "ffmpeg". Progress is the output time over durationMs; the run ends with
     * onComplete when FFmpeg exits with 0, else onError. All listener calls come on the main thread.
     */
    public static void exec(final String[] cmd, final long durationMs, final CompressionListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    ProcessBuilder builder = new ProcessBuilder(cmd);
                    builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
                    Process process = builder.start();
                    // No input: a question from FFmpeg (such as overwriting a file) reads end of
                    // input instead of waiting.
                    process.getOutputStream().close();
                    readProgress(process, durationMs, listener, handler);
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    success = false;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    success = false;
                }
                final boolean completed = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completed) {
                            listener.onComplete();
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads FFmpeg's log until it ends. Status lines end with a carriage return, so both '\r' and
     * '\n' end a line.
     */
    private static void readProgress(Process process, long durationMs, final CompressionListener listener,
                                     Handler handler) throws IOException {
        Reader reader = new InputStreamReader(process.getErrorStream());
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            Matcher matcher = TIME.matcher(line);
            if (matcher.find()) {
                double timeMs = (Integer.parseInt(matcher.group(1)) * 3600
                        + Integer.parseInt(matcher.group(2)) * 60
                        + Double.parseDouble(matcher.group(3))) * 1000;
                final float progress = (float) (timeMs / durationMs);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
            line.setLength(0);
        }
        reader.close();
    }
}
