/*
 * Plays a chosen video with a seek bar and time label, then compresses it at one of five levels
 * into a new MP4 under the public Movies directory and opens the result. onCreate reads the "path"
 * extra and sizes the seek bar from the file's duration. It also starts a 50 ms progress loop run
 * by progressActive, handler and progressUpdater. The compress button pauses playback and asks for
 * a level; prepareCompression shows a loading dialog, resets progress and picks the output file
 * before startCompression hands both paths to VideoCompressor. Its callbacks update the dialog
 * text, and on success scan the new file and launch VideoPlayer.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.PhotoVideoEditorAndMaker.Model.VideoCompressor;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.ImageFileHelper;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.InterstitialAdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.listener.ProgressListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CompressVideo extends Activity implements View.OnClickListener {

    TextView timeLabel;
    TextView compressButton;

    ImageView playButton;
    SeekBar progressBar;
    Handler handler;
    String videoPath;
    /**
     * Gates the progress loop: updateProgress re-posts itself only while this is true, so stopping
     * the loop also needs removeCallbacks for a post already queued.
     */
    boolean progressActive=false;

    TextView progressText;
    VideoView videoView;
    Runnable progressUpdater;

    /**
     * Level handed to VideoCompressor; the size dialog sets it to "20" through "24" for items 0 to
     * 4 before each run.
     */
    String crf ="20";
    /**
     * Last shown compression fraction, shared by the progress callback and prepareCompression,
     * which resets it to 0 for each run.
     */
    float progress=0;

    @BindView(R.id.adContainerView)
    RelativeLayout adContainerView;
    private AlertDialog loadingDialog;
    AlertDialog sizeDialog;

    com.google.android.gms.ads.AdView adView;

    File outputDir;
    /**
     * Set by prepareCompression before startCompression reads it, and read again by onSuccess for
     * the media scan and the VideoPlayer extra.
     */
    File outputFile;

    /**
     * Moves the seek bar and time label to the playback position in milliseconds, then schedules
     * itself again through progressUpdater 50 ms later while progressActive holds.
     */
    private void updateProgress(){
        if(videoView!=null){
            progressBar.setProgress(videoView.getCurrentPosition());
            try {
                timeLabel.setText(formatTime(videoView.getCurrentPosition()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(progressActive){
            handler.postDelayed(progressUpdater,50);
        }
    }

    /**
     * Safe to call from any thread, since the dismiss is posted to the UI thread; does nothing if
     * no dialog has been created.
     */
    public void dismissLoading() {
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

    public void startCompression(){


        VideoCompressor.getInstance().compress(this, videoPath, outputFile.toString(), crf, new ProgressListener() {
            @Override
            public void onProgress(float percent) {
                // A percent whose hundredfold casts to Integer.MAX_VALUE, such as infinity,
                // carries no usable value, so the stored progress is nudged forward instead of
                // replaced.
                if (((int) (percent * 100)) == Integer.MAX_VALUE) {

                    if (progress >= 0.90f && progress < 1f) {
                        progress = progress + 0.01f;
                    } else if (progress < 0.90f) {
                        progress = progress + 0.10f;
                    }
                    if (progress >= 1f) {
                        progress = 0.99f;
                    }
                } else {
                    // The shown figure runs ahead of the reported one and stays below 100%: 0.5
                    // shows 60%, and 1.0 is capped at 0.99, shown as 99%, so only onSuccess shows
                    // 100%.
                    progress = percent;
                    if (progress >= 0.90f && progress < 1f) {
                        progress = progress + 0.01f;
                    } else if (progress < 0.90f) {
                        progress = progress + 0.10f;
                    }
                    if (progress >= 1f) {
                        progress = 0.99f;
                    }
                }
                final String percentText = "" + Html.fromHtml("<b>" + (int) (progress * 100) + "%</b> ");
                // The text change is posted to the UI thread, as in onSuccess.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressText != null) {
                            progressText.setText("Compressing Video\nPlease Wait\n" + percentText);
                        }
                    }
                });
            }
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressText != null)
                            progressText.setText("Compressing Video\nPlease Wait\n" + "100%");
                        dismissLoading();
                        // The new file is scanned so other apps can find it, then VideoPlayer
                        // opens it with the "filenew", "value" and "isVideo" extras.
                        ImageFileHelper.getInstance().scanFile(CompressVideo.this, outputFile.toString());
                        Intent i = new Intent(CompressVideo.this, VideoPlayer.class);
                        i.putExtra("filenew", outputFile.toString());
                        i.putExtra("value", 1);
                        i.putExtra("isVideo", true);
                        startActivity(i);
                    }
                });
            }
            @Override
            public void onFailure() {
                // Failure only closes the dialog; no message is shown and no player starts.
                dismissLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation: the activity closes only if OK is tapped before the snackbar
        // times out. The toolbar back view calls finish directly, without asking.
        Snackbar message = Snackbar.make(compressButton, "Do you want to exit?", Snackbar.LENGTH_LONG);
        message.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompressVideo.super.onBackPressed();
            }
        });
        message.setActionTextColor(ContextCompat.getColor(this, R.color.orange));
        message.show();
    }

    /**
     * Required by the interface but empty; every view here uses its own anonymous listener.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotomp3);
        // Binding must come first, since adContainerView is filled by it and used just below.
        ButterKnife.bind(this);

        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId(getString(R.string.add_id));

        adContainerView.addView(adView);
        AdManager.getInstance().loadBanner(this, adView);
        InterstitialAdManager.getInstance(getApplicationContext());
        // The banner is loaded into the container, but the container is then hidden.
        adContainerView.setVisibility(View.GONE);

        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timeLabel = this.findViewById(R.id.righttext);


        compressButton = this.findViewById(R.id.music);
        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused and the loop stopped before the dialog, so the video does not
                // run behind it.
                if(videoView.isPlaying()){
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    progressActive= false;
                    handler.removeCallbacks(progressUpdater);
                }
                CharSequence[] options = { "Level 1", "Level 2", "Level 3", "Level 4", "Level 5"};
                AlertDialog.Builder builder = new AlertDialog.Builder(CompressVideo.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("Select Size of Video");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            crf="20";
                            prepareCompression();
                        } else if (item == 1) {
                            crf="21";
                            prepareCompression();
                        } else if (item == 2) {
                            crf="22";
                            prepareCompression();
                        } else if (item == 3) {
                            crf="23";
                            prepareCompression();
                        } else if (item == 4) {
                            crf="24";
                            prepareCompression();
                        }
                        // The dialog closes after every choice, once prepareCompression has
                        // started the run.
                        sizeDialog.dismiss();
                    }
                });

                sizeDialog = builder.create();
                sizeDialog.show();
            }
        });
        compressButton.setText("Compress Video");
        compressButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.compress), null, null);
        progressBar = this.findViewById(R.id.progress);
        // Created on the main thread, so the progress loop runs there.
        handler = new Handler();

        playButton = this.findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                progressActive= true;
                playButton.setVisibility(View.GONE);
                updateProgress();
            }
        });
        videoView = this.findViewById(R.id.video);

        videoPath = getIntent().getStringExtra("path");
        // Assigned before the first updateProgress call, so the first reschedule posts this loop
        // rather than null.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };
        // Duration and getCurrentPosition are both in milliseconds, so the bar fills exactly at
        // the end of the video.
        progressBar.setMax(getVideoDuration(videoPath));
        videoView.setVideoPath(videoPath);
        videoView.start();
        progressActive= true;
        updateProgress();
        playButton.setVisibility(View.GONE);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // At the end of the video the play button returns and the loop stops until the
                // user plays again.
                playButton.setVisibility(View.VISIBLE);
                progressActive= false;
                handler.removeCallbacks(progressUpdater);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback whenever the video is not playing, including after the user paused it
        // or after it finished.
        if(!videoView.isPlaying()) {
            videoView.start();
            progressActive = true;
            // One progress loop at a time: a loop still pending is replaced, not doubled.
            handler.removeCallbacks(progressUpdater);
            updateProgress();
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The progress loop ends with the screen.
        progressActive = false;
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    public void prepareCompression(){

        // The dialog's text view is kept so the progress callbacks can write the percentage into
        // it.
        progressText = showLoadingDialog();
        if(progressText!=null){
            progressText.setText("Compressing Video\nPlease Wait\n0%");
        }
        final String percentText = ""+Html.fromHtml("<b>"+0+"%</b> ");
        if(progressText!=null){
            progressText.setText("Compressing Video\nPlease Wait\n" + percentText);
        }
        // Reset before the run so a second compression does not start from the previous run's
        // figure.
        progress=0;
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString();

        try {
            outputDir = new File(dirPath + "/VideoEditorSlide_Show");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!outputDir.exists()) {
            // mkdir creates only the last folder, and its result is not checked.
            outputDir.mkdir();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // The full date and a 24-hour clock, for example "Compress20240307-15-15-20.mp4", so a
        // later compression never reuses an earlier name.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");

        String dateString = dateFormat.format(new Date());
        String timeString = timeFormat.format(new Date());
        String fileName = "Compress"+dateString+"-"+timeString;
        if (timeString.endsWith(".")) {
            fileName += "mp4";
        } else {
            fileName += ".mp4";
        }
        // outputFile must be set here, before startCompression, which passes its path to the
        // compressor.
        outputFile =  new File(outputDir, fileName);

        startCompression();
    }

    public String formatTime(int time) throws ParseException {
        // Each field takes the remainder after the larger unit; for example 3,725,000 ms gives 1
        // hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so "01:02:05".
        return String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS
                        .toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        );
    }

    @SuppressLint({"NewApi", "InlinedApi"}) public int getVideoDuration(String videoPath){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Reads the duration metadata, a millisecond count as text, which is parsed as a long and
        // narrowed to int for the seek bar.
        retriever.setDataSource(videoPath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(time);
    }


    /**
     * Builds a non-cancelable loading dialog and returns its hint text view at once; the dialog is
     * created and shown on the UI thread, where loadingDialog is also assigned for dismissLoading.
     */
    public TextView showLoadingDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = View.inflate(this, R.layout.dialog_loading, null);
        builder.setView(view);
        TextView hintView = view.findViewById(R.id.tv_hint);
        hintView.setText("Creating Video.");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = builder.create();
                loadingDialog.show();
            }
        });
        return hintView;
    }

}
