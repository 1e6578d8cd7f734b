// Stand-in for the FFmpeg Java bridge's listener (ffmpeg.CompressionListener): the events of one
// FFmpeg run, each delivered on the main thread.
package ffmpeg;

public interface CompressionListener {

    /** Fraction of the run done: FFmpeg's output time over the duration given to exec. */
    void onProgress(float progress);

    void onError();

    void onComplete();
}
