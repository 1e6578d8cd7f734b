/*
 * Plays the video named by the "path" extra in a VideoView with a seek bar and an elapsed-time
 * label, and on a tap of the music label converts its audio track to an MP3 with FFmpeg. Playback
 * shares the playing flag, handler and progressUpdater: updateProgress reposts itself every 50 ms
 * while playing is true, and pausing for extraction, video completion and onDestroy clear the flag
 * and remove the pending callback. Extraction runs prepareExtraction first, which opens the
 * loading dialog and chooses outputFile, then extractMusic. The listener callbacks in extractMusic
 * update the dialog text, report failure, or open VideoPlayer with the new file.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import Jni.FFmpegCmd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ffmpeg.CompressionListener;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.ImageFileHelper;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.InterstitialAdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Extractmusic extends Activity implements View.OnClickListener {

    VideoView videoView;
    String videoPath;
    SeekBar seekBar;
    Handler handler;
    Runnable progressUpdater;
    TextView timeText;
    ImageView playButton;
    TextView musicLabel;
    /**
     * True while the progress loop should keep reposting itself; updateProgress reads it after
     * each tick.
     */
    boolean playing = false;
    /**
     * Set by prepareExtraction before extractMusic builds its command, and read again in
     * onComplete for the scan and the VideoPlayer extras.
     */
    File musicDir, outputFile;
    String[] ffmpegCommand;
    private AlertDialog loadingDialog;
    /**
     * The dialog's hint view returned by showLoadingDialog; the FFmpeg callbacks write progress
     * into it.
     */
    TextView progressText;
    AdView adView;

    @BindView(R.id.adContainerView)
    RelativeLayout adContainerView;

    /**
     * The seek bar's maximum is the duration in milliseconds, so the current position, also in
     * milliseconds, moves the thumb in proportion.
     */
    private void updateProgress() {

        if (videoView != null) {
            seekBar.setProgress(videoView.getCurrentPosition());

            try {
                timeText.setText(formatTime(videoView.getCurrentPosition()));

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // posting message again
        if (playing) {
            // Each tick schedules the next one, so the loop ends only when playing is false at a
            // tick or the pending callback is removed.
            handler.postDelayed(progressUpdater, 50);
        }
    }

    /**
     * Posted to the UI thread so FFmpeg callbacks on other threads can call it; errors from
     * dismiss are printed and ignored.
     */
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void extractMusic() {

        try {
            // -vn drops the video stream, and the audio is resampled to 44100 Hz stereo at 256
            // kbit/s in MP3 format, written to outputFile.
            ffmpegCommand = new String[]{"ffmpeg", "-y", "-i", videoPath, "-strict", "experimental", "-vn", "-ar", "44100", "-ac", "2", "-ab", "256k", "-f", "mp3", outputFile.getPath()};


            // The video duration in milliseconds is passed along with the command and the
            // listener.
            FFmpegCmd.exec(ffmpegCommand, getVideoDuration(videoPath), new CompressionListener() {
                @Override
                public void onProgress(float fraction) {
                    // isDestroyed exists only from API 17, so on older versions the check is
                    // skipped; callbacks arriving after the activity is destroyed are dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                        return;
                    }

                    // A fraction of 0.42 becomes 42; values above 100 are ignored, and the number
                    // is shown without a percent sign.
                    int progress = (int) (fraction * 100);
                    if (progress > 100) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressText != null) {
                                progressText.setText("Extracting Music\nPlease Wait\n" + progress);
                            }
                            System.out.println("Progress: " + progress);


                        }
                    });
                }

                @Override
                public void onError() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                        return;
                    }
                    // On failure the dialog is closed and a toast shown, while the activity stays
                    // on the video preview.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                Toast.makeText(Extractmusic.this, R.string.failedToExtractMusic, Toast.LENGTH_LONG).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void onComplete() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressText != null) {
                                progressText.setText("Extracting Music\nPlease Wait\n" + "100%");
                            }
                            dismissLoadingDialog();

                            // The new MP3 path is passed to ImageFileHelper.scanFile before it is
                            // handed to VideoPlayer.
                            ImageFileHelper.getInstance().scanFile(Extractmusic.this, outputFile.toString());

                            // VideoPlayer receives the output path under "filenew" with "value" 1
                            // and "isVideo" false; these keys must match what VideoPlayer reads.
                            Intent intent = new Intent(Extractmusic.this, VideoPlayer.class);
                            intent.putExtra("filenew", outputFile.toString());
                            intent.putExtra("value", 1);
                            intent.putExtra("isVideo", false);
                            startActivity(intent);

                        }
                    });


                }
            });


        } catch (Throwable t) {
            // A failure while starting extraction closes the loading dialog opened by
            // prepareExtraction and shows the same message as an FFmpeg error.
            t.printStackTrace();
            dismissLoadingDialog();
            Toast.makeText(this, R.string.failedToExtractMusic, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {

        // A back press only shows a snackbar; the default back behaviour runs only if OK is
        // pressed while it is visible, whereas the back view finishes at once.
        Snackbar snackbar = Snackbar.make(musicLabel, "Do you want to exit?", Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Extractmusic.super.onBackPressed();
            }
        });

        snackbar.setActionTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.orange));
        snackbar.show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotomp3);
        // Must run before adContainerView is used, since it fills that field through
        // Extractmusic_ViewBinding.
        ButterKnife.bind(this);

        adView = new AdView(this);

        adView.setAdUnitId(getString(R.string.add_id));

        adContainerView.addView(adView);
        AdManager.getInstance().loadBanner(this, adView);

        InterstitialAdManager.getInstance(getApplicationContext());

        // The container is hidden right after the banner is attached and requested, so the banner
        // is not shown on this screen.
        adContainerView.setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.timeText = findViewById(R.id.righttext);

        this.musicLabel = findViewById(R.id.music);

        musicLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playback is paused first so the progress loop stops and the play button shows;
                // extraction starts whether or not the video was playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playing = false;
                    handler.removeCallbacks(progressUpdater);

                }
                prepareExtraction();
            }
        });

        this.seekBar = findViewById(R.id.progress);

        // Created in onCreate on the main thread, so posted ticks run there and can touch the
        // views.
        this.handler = new Handler();

        this.playButton = findViewById(R.id.play);

        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {

                videoView.start();
                // playing is set before updateProgress so that its first tick reposts the loop.
                playing = true;
                playButton.setVisibility(View.GONE);
                updateProgress();

            }
        });
        this.videoView = findViewById(R.id.video);

        // getVideoDuration below opens this path with MediaMetadataRetriever, so a missing or
        // unreadable file makes onCreate throw.
        videoPath = getIntent().getStringExtra("path");

        // Created before the first updateProgress call, which posts this runnable to continue the
        // loop.
        progressUpdater = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                updateProgress();

            }
        };

        // For a video of 1 min 30.5 s the maximum becomes 90500, in the same units as
        // getCurrentPosition.
        seekBar.setMax(getVideoDuration(videoPath));

        videoView.setVideoPath(videoPath);
        videoView.start();
        playing = true;
        updateProgress();
        playButton.setVisibility(View.GONE);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override // android.media.MediaPlayer.OnCompletionListener
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When the video ends, the play button returns and the loop stops, so the seek bar
                // stays at the end.
                playButton.setVisibility(View.VISIBLE);
                playing = false;
                handler.removeCallbacks(progressUpdater);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts playback whenever the video is not playing on resume, including after it was
        // paused for extraction or finished.
        if (!videoView.isPlaying()) {
            videoView.start();
            playing = true;
            // One progress loop at a time: a loop still pending is replaced, not doubled.
            handler.removeCallbacks(progressUpdater);
            updateProgress();
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The progress loop ends with the screen.
        playing = false;
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    public void prepareExtraction() {
        // The dialog is opened before the output file is chosen, and extractMusic runs last
        // because it needs outputFile.
        progressText = showLoadingDialog();
        if (progressText != null) {
            progressText.setText("Extracting Music\nPlease Wait\n" + 0 + "%");
        }
        // Concatenating with "" keeps only the text of the Spanned, so the value is the plain
        // string "0% " without bold.
        String percentage = "" + Html.fromHtml("<b>" + 0 + "%</b> ");
        if (progressText != null) {
            progressText.setText("Extracting Music\nPlease Wait\n" + percentage);
        }

        String audioDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString();

        try {
            musicDir = new File(audioDir + "/VideoEditorSlide_Show_Music");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mkdir creates only the final folder, so the public Music directory must already exist.
        if (!musicDir.exists()) {
            musicDir.mkdir();
        }
        // The name uses the full date and a 24-hour clock, for example
        // Audio20240307-15-15-09.mp3, so the -y flag never overwrites an earlier extraction.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat time = new SimpleDateFormat("HH-mm-ss");

        String fileName = "Audio" + dateFormat.format(new Date()) + "-" + time.format(new Date()) + ".mp3";

        outputFile = new File(musicDir, fileName);

        extractMusic();
    }

    public String formatTime(int time) throws ParseException {

        // Example: 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so
        // "01:02:05"; hours above 99 widen the first field.
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time), TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)), TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    public int getVideoDuration(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        mediaMetadataRetriever.setDataSource(videoPath);
        // The duration is in milliseconds, returned as text. The value is narrowed to int, and a
        // missing value makes parseLong throw.
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release is declared to throw IOException here, so it is caught and printed before
            // the duration is parsed.
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(duration);
    }

    /**
     * Builds a non-cancelable dialog from the loading layout and returns its hint view at once,
     * while creating and showing the dialog is posted to the UI thread.
     */
    public TextView showLoadingDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View inflate = View.inflate(this, R.layout.dialog_loading, null);
        builder.setView(inflate);
        TextView textView = inflate.findViewById(R.id.tv_hint);
        textView.setText("Creating Video.");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // loadingDialog is assigned only here, so dismissLoadingDialog finds null until
                // this runnable has run.
                loadingDialog = builder.create();
                loadingDialog.show();
            }
        });
        return textView;
    }
}
