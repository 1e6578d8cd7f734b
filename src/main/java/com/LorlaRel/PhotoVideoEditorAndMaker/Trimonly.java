/*
 * Plays a chosen video in a TextureView, lets the user mark a start and end on a timeline, and
 * writes that range to a new MP4 with mp4parser. onCreate reads the path, duration and fitted size
 * and wires the controls. When the surface becomes available, prepareMediaPlayer creates the
 * player and startPlayback begins a 50 ms progress loop through handler and progressRunnable.
 * Timeline callbacks pause and seek the player and keep leftTrimMs and rightTrimMs current;
 * confirming runs TrimTask, whose trimVideo opens dataSource, outputStream and outputChannel,
 * closed again in onPostExecute.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.PhotoVideoEditorAndMaker.Model.VideoTimelineView;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.ImageFileHelper;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.InterstitialAdManager;
import com.coremedia.iso.boxes.Container;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Trimonly extends Activity implements TextureView.SurfaceTextureListener, View.OnClickListener {
    /**
     * Set whenever playback is paused by a timeline handle, the confirm button or onPause, and
     * cleared when playback restarts; onResume reads it.
     */
    boolean pausedByUser = false;
    String videoPath;
    TextureView textureView;
    MediaPlayer mediaPlayer;
    ImageView playButton, backButton, confirmButton;
    TextView leftTimeText, rightTimeText;
    /**
     * Selected range bounds in milliseconds, each a timeline fraction times durationMs; for 60000
     * ms and a left handle at 0.25, leftTrimMs is 15000.
     */
    float leftTrimMs, rightTrimMs;
    /**
     * Full length in milliseconds from the file's metadata, used to turn timeline fractions into
     * times.
     */
    int durationMs;
    int screenWidth, screenHeight;
    int sourceWidth, sourceHeight;
    /**
     * Display size for the TextureView, fitted by computeVideoSize inside the screen margins with
     * the source aspect ratio.
     */
    int videoWidth, videoHeight;
    VideoTimelineView timelineView;
    /**
     * Set by TrimTask to the file it writes, then handed to ImageFileHelper.scanFile and to
     * VideoPlayer.
     */
    String outputPath = null;
    boolean isPlaying = false;
    File outputDir;
    ProgressDialog progressDialog;
    Runnable progressRunnable;
    Handler handler;
    SeekBar seekBar;
    @BindView(R.id.adContainerView)
    RelativeLayout adContainerView;
    InterstitialAdManager adHelper;
    /**
     * These three are opened by trimVideo and left open; TrimTask.onPostExecute closes them after
     * the output is written.
     */
    private com.googlecode.mp4parser.FileDataSourceImpl dataSource = null;
    private FileOutputStream outputStream = null;
    private WritableByteChannel outputChannel = null;
    AdView adView;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.trimonly);
    ButterKnife.bind(this);
    adView = new AdView(this);
    adView.setAdUnitId(getString(R.string.add_id));
    adContainerView.addView(adView);
    AdManager.getInstance().loadBanner(this, adView);

    adHelper = InterstitialAdManager.getInstance(getApplicationContext());

    adContainerView.setVisibility(View.GONE);

    videoPath = getIntent().getStringExtra("path");
    screenWidth = MainActivity.displayWidth;
    screenHeight= MainActivity.screenHeight;

    // Runs before the views exist; it only fills videoWidth and videoHeight, which
    // prepareMediaPlayer applies later.
    computeVideoSize(videoPath);


    // Output directory under the app's video media directory, created on first use.
    String path = StorageUtils.getMediaDirectory("video", this);
    seekBar = findViewById(R.id.progress);
    outputDir = new File(path, "VideoEditorSlide_Show");
    if (!outputDir.exists()) {
        outputDir.mkdirs();
    }
    progressDialog = new ProgressDialog(this,R.style.AppCompatAlertDialogStyle);

    // Registers the surface listener, so the player is created only once the TextureView's surface
    // is available.
    initViews();
    // The range starts as the whole video, so confirming without moving a handle reports that no
    // trim is needed.
    rightTrimMs = getVideoDuration(videoPath);
    handler = new Handler();

    leftTimeText = findViewById(R.id.lefttext);
    rightTimeText = findViewById(R.id.righttext);

    leftTrimMs = 0;
    durationMs = getVideoDuration(videoPath);

    backButton=findViewById(R.id.back);
    try {
        rightTimeText.setText(formatTime(durationMs));
    } catch (ParseException e) {
        e.printStackTrace();
    }
    confirmButton = findViewById(R.id.correct);

    // Resumes from the current position and restarts the progress loop; it does nothing while the
    // player is missing or already playing.
    playButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                isPlaying = true;
                pausedByUser = false;
                playButton.setVisibility(View.GONE);
                updateProgress();
            }
        }
    });


    timelineView = findViewById(R.id.video_timeline_view);
    timelineView.setVideoPath(videoPath);
    timelineView.setDelegate(new VideoTimelineView.VideoTimelineDelegate() {
        @Override
        public void onLeftProgressChanged(float progress) {
            if (mediaPlayer == null) {
                return;
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pausedByUser = true;
                    isPlaying = false;
                    playButton.setVisibility(View.VISIBLE);
                }
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.seekTo((int) (durationMs * progress));
            } catch (Exception e) {
            }
            seekBar.setProgress((int) (timelineView.getLeftProgress() * durationMs));
            leftTrimMs = timelineView.getLeftProgress() * durationMs;
            try {
                leftTimeText.setText(formatTime((int) leftTrimMs));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRightProgressChanged(float progress) {
            if (mediaPlayer == null) {
                return;
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pausedByUser = true;
                    isPlaying = false;
                    playButton.setVisibility(View.VISIBLE);
                }
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.seekTo((int) (durationMs * progress));
            } catch (Exception e) {
            }
            seekBar.setProgress((int) (timelineView.getLeftProgress() * durationMs));
            rightTrimMs = timelineView.getRightProgress() * durationMs;
            try {
                rightTimeText.setText(formatTime((int) rightTrimMs));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Exits only when the snackbar's OK action is tapped; calling super.onBackPressed
            // skips this class's override, which would show the prompt again.
            final Snackbar snackbar = Snackbar.make(confirmButton, "Do you want to exit?", Snackbar.LENGTH_LONG);
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Trimonly.super.onBackPressed();
                }
            });
            snackbar.setActionTextColor(ContextCompat.getColor(Trimonly.this, R.color.orange));
            snackbar.show();
        }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reads the handles again so the check uses their latest positions even if no callback
            // updated the fields.
            leftTrimMs = timelineView.getLeftProgress() * durationMs;
            rightTrimMs = timelineView.getRightProgress() * durationMs;

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                pausedByUser = true;
                playButton.setVisibility(View.VISIBLE);
                isPlaying = false;
            }

            Handler handler = new Handler();
            // The range check runs 300 ms later on the main thread. A trim starts only when the
            // range differs from the whole video and is longer than 2000 ms; with durationMs 10000
            // and handles at 0.1 and 0.25 the range is 1500 ms and is rejected.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (leftTrimMs > 0 || rightTrimMs < durationMs) {
                        if ((rightTrimMs - leftTrimMs) > 2000) {
                            new TrimTask(videoPath).execute("");
                        } else {
                            Snackbar.make(confirmButton, "Length of range selected is too small!", Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(confirmButton, "Size of original video is selected, no need to trim!", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }, 300);
        }
    });

    // Re-posted by updateProgress every 50 ms while playing; removing it from handler ends the
    // loop.
    progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
}

    /**
     * Resets the seek bar and the range to the whole video, starts playback and the progress loop,
     * and on completion shows the play button and stops the loop.
     */
    private void startPlayback() {
        playButton.setVisibility(View.GONE);
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setProgress(0);
        leftTrimMs = 0;
        rightTrimMs = getVideoDuration(videoPath);
        mediaPlayer.start();
        isPlaying = true;
        updateProgress();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
                seekBar.setMax(mp.getDuration());
                isPlaying = false;
                handler.removeCallbacks(progressRunnable);
            }
        });
    }



    /**
     * Shows a non-cancelable progress dialog, trims on a background thread, then on the main
     * thread restarts the preview, closes what trimVideo opened and either opens the result or
     * shows an error. The constructor argument is not stored; doInBackground reads videoPath and
     * the range fields.
     */
    private class TrimTask extends AsyncTask<String, Void, Boolean> {
        public TrimTask(String path) {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
                    String formattedDate = dateFormat.format(new Date());
                    String time = timeFormat.format(new Date());

                    // "HH-mm-ss" yields only digits and dashes, so the ".mp4" branch is always
                    // taken.
                    if (!time.endsWith(".")) {
                        time += ".mp4";
                    } else {
                        time += "mp4";
                    }
                    // For example, 7 March 2024 at 15:15:42 gives ".../Trim20240307-15-15-42.mp4".
                    outputPath = outputDir.toString() + "/Trim" + formattedDate+"-"+time;

                    // Bounds go in as seconds: 2500 ms becomes 2.5.
                    trimVideo(videoPath, outputPath, leftTrimMs / 1000, rightTrimMs / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // The inner block catches every Exception from naming and trimming, so the task
                // returns true only after a trim that wrote its output.
                return true;
            } catch (Exception e) {
                Log.e("Log error", e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The preview restarts whether or not the trim succeeded.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                isPlaying = true;
                pausedByUser = false;
                playButton.setVisibility(View.GONE);
            }
            try {
                // finalise; a trim that failed early has opened neither file, or only the source
                if (outputChannel != null) {
                    outputChannel.close();
                    outputStream.close();
                }
                if (dataSource != null) {
                    dataSource.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                openVideoPlayer();
            } else {
                Snackbar.make(seekBar, "Error editingPosition trimming Video!", Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Trimming Video..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            try {
                if (outputChannel.isOpen()) {
                    outputChannel.close();
                    outputStream.close();
                }
            } catch (Exception e) {
                // outputChannel is still null before the first trim
            }
        }
    }



    /**
     * Cuts every track at sample boundaries between startTime, moved back to a key frame, and
     * endTime, both given in seconds. A failure to read the source or write the output is thrown.
     */
    private Void trimVideo(String path, String output, double startTime, double endTime) throws IOException {
        // mp4parser reads the source through dataSource, kept in a field so onPostExecute can
        // close it; read failures are printed and rethrown to TrimTask.
        Movie movie = null;
        try {
            dataSource = new com.googlecode.mp4parser.FileDataSourceImpl(path);
            movie = MovieCreator.build(dataSource);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // The original tracks stay in this list while the movie is emptied, so the second loop can
        // add one cropped copy of each.
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());
        // Tracks without sync samples leave the start unchanged; each track with sync samples may
        // move it back, and a later such track overwrites an earlier one's value.
        double cutStartTime = startTime;
        for (Track track : tracks) {
            if (track.getSyncSamples() != null) {
                int length = track.getSyncSamples().length;
                // A video track decodes only from a key frame on, so the cut starts at the last
                // key frame (sync samples are numbered from 1) at or before the start time.
                // ticks meet the start time exactly; time adds up as the loop below does, so that
                // loop lands on this same sample.
                long[] syncSamples = track.getSyncSamples();
                long[] durations = track.getSampleDurations();
                long timescale = track.getTrackMetaData().getTimescale();
                long ticks = 0;
                double time = 0;
                int next = 0;
                // Example: timescale 1000, samples of 500 ticks, sync samples 1 and 5, start 2.3
                // s. Sample 1 sets 0.0, sample 5 at 2000 ticks sets 2.0, and the loop stops at
                // 2500 ticks, so the cut starts at 2.0 s. The next index steps through syncSamples
                // in order, so it relies on ascending sample numbers.
                for (int i = 0; i < durations.length && ticks <= startTime * timescale; i++) {
                    if (next < length && syncSamples[next] == i + 1) {
                        cutStartTime = time;
                        next++;
                    }
                    ticks += durations[i];
                    time += (double) durations[i] / (double) timescale;
                }
            }
        }
        // 添加轨道
        for (Track track : tracks) {
            // Times are summed from each track's own durations and timescale, so audio and video
            // each find their own sample indices for the same cutStartTime and endTime.
            long currentSample = 0;
            double currentTime = 0;
            long startSample = -1;
            long endSample = -1;
            // startSample ends as the last sample starting at or before the start time, and
            // endSample as the last one starting at or before the end time. With 0.5 s samples,
            // start 0.7 and end 1.2 give 1 and 2, and the loop stops at the sample starting at
            // 1.5. If the end lies past the last sample, the loop runs out and endSample is the
            // last index.
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                if (currentTime <= cutStartTime) {
                    // current sample is still before the new starttime
                    startSample = currentSample;
                }
                if (currentTime <= endTime) {
                    // current sample is still before the new endtime
                    endSample = currentSample;
                } else {
                    // current sample is after the end of the cropped video
                    break;
                }
                currentTime += (double) track.getSampleDurations()[i] / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
            // 在此处理轨道信息（裁剪）
            movie.addTrack(new CroppedTrack(track, startSample, endSample));
        }
        // The cropped movie is built into an MP4 container and written through a file channel;
        // outputStream and outputChannel stay open for onPostExecute to close, and write failures
        // are printed and rethrown.
        Container out = new DefaultMp4Builder().build(movie);
        File videoFile = new File(output);
        try {
            outputStream = new FileOutputStream(videoFile);
            outputChannel = outputStream.getChannel();
            out.writeContainer(outputChannel);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return null;

    }

    /**
     * Sizes the TextureView to the fitted video dimensions and centres it in its parent.
     */
    private void applyVideoLayout(int videoWidth, int videoHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.END_OF);
        params.height = videoHeight;
        params.width = videoWidth;
        textureView.setLayoutParams(params);
    }

    /**
     * Pauses the preview, passes the new file to ImageFileHelper.scanFile, opens it in VideoPlayer
     * with its extras, then asks the interstitial manager to show an ad.
     */
    private void openVideoPlayer() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByUser = true;
            isPlaying = false;
            playButton.setVisibility(View.VISIBLE);
        }

        ImageFileHelper.getInstance().scanFile(this, outputPath);
        Intent intent = new Intent(this, VideoPlayer.class);
        intent.putExtra("filenew", outputPath);
        intent.putExtra("value", 1);
        intent.putExtra("isVideo", true);
        startActivity(intent);

        if (adHelper != null) {
            adHelper.showAd(this);
        }
    }


    private void initViews() {
        playButton = findViewById(R.id.play);
        textureView = findViewById(R.id.mTextureView);
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Moves the seek bar to the player's position and re-posts itself after 50 ms while playing;
     * once isPlaying is false or the player stops, no further post is made and the loop ends.
     */
    private void updateProgress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
        }
        if (isPlaying && mediaPlayer.isPlaying()) {
            handler.postDelayed(progressRunnable, 50);
        }
    }



    @Override
    public void onBackPressed() {
        final Snackbar snackbar = Snackbar.make( confirmButton, "Do you want to exit?", Snackbar.LENGTH_LONG);
        snackbar.setAction("OK",new View.OnClickListener() {
            @Override public void onClick(View v) {
                Trimonly.super.onBackPressed();
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(Trimonly.this,R.color.orange) );
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByUser = true;
            isPlaying = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        playButton.setVisibility(View.GONE);
        if (pausedByUser) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                isPlaying = true;
                pausedByUser = false;
                updateProgress();
                playButton.setVisibility(View.GONE);
            }
        } else {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                isPlaying = true;
                pausedByUser = false;
                updateProgress();
                playButton.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }


    /**
     * Prepares synchronously on the calling thread, sizes the TextureView, attaches a Surface
     * wrapping the texture and starts playback; any failure is printed and leaves playback
     * stopped.
     */
    public void prepareMediaPlayer(SurfaceTexture surfaceTexture) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            applyVideoLayout(videoWidth, videoHeight);
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            startPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the metadata duration in milliseconds, parsed from the retriever's string and
     * narrowed to int.
     */
    public int getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(time);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {
            prepareMediaPlayer(surfaceTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false leaves releasing the SurfaceTexture to the app rather than to the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
    @Override
    public void onClick(View v) {
    }

    /**
     * Stops the player if it is playing and ends the progress loop, then releases it and nulls the
     * field so the null checks elsewhere skip it.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isPlaying = false;
                handler.removeCallbacks(progressRunnable);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Splits milliseconds into hours, minutes within the hour and seconds within the minute;
     * 3725000 ms gives 01:02:05, and fractions of a second are dropped.
     */
    public String formatTime(int milliSeconds) throws ParseException {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
    }

    /**
     * Reads one frame to learn the source size, then fits it inside a box of the screen width less
     * an eighth and the screen height less a quarter, keeping the aspect ratio.
     */
    public void computeVideoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            sourceHeight = frame.getHeight();
            sourceWidth = frame.getWidth();
        } catch (Exception e) {
            // keep the previous source size when no frame can be read
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        float width = sourceWidth;
        float height = sourceHeight;
        float maxWidth = screenWidth -(screenWidth/8);
        float maxHeight = screenHeight -(screenHeight/4);
        float widthRatio = width / height;
        float heightRatio = height / width;
        // fit to the width when the height then fits, else to the height
        if (maxWidth * heightRatio <= maxHeight) {
            maxHeight = maxWidth * heightRatio;
        } else {
            maxWidth = maxHeight * widthRatio;
        }
        videoWidth = (int) maxWidth;
        videoHeight = (int) maxHeight;
    }


}
