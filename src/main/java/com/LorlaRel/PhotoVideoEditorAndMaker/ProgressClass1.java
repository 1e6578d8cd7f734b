/*
 * Takes a video path and an audio path from the launching intent, builds a timestamped output path
 * in a folder on external storage, and merges the audio into the video through the shared
 * VideoCompressor. onCreate must set sourceFile, audioPath and outputFile before it calls
 * addMusicToVideo, which reads all three. Progress callbacks update the text inside a loading
 * dialog that cannot be cancelled, always on the UI thread. On success the dialog closes, the
 * source video is deleted, the player activity opens with the output path, and an interstitial ad
 * is shown if the manager exists.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.LorlaRel.PhotoVideoEditorAndMaker.ads.InterstitialAdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.Model.VideoCompressor;
import com.LorlaRel.PhotoVideoEditorAndMaker.listener.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgressClass1 extends Activity {
  InterstitialAdManager adHelper;
  File outputFile;
  File sourceFile;
  float progress = 0;
  TextView statusText;
  private AlertDialog progressDialog;

  /**
   * Posts to the UI thread so merge callbacks from any thread can call it; does nothing while no
   * dialog exists yet, and an exception from dismissing is only printed.
   */
  public void dismissProgressDialog() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  String audioPath;
  Intent intent;

  public void addMusicToVideo() {
    statusText = showLoadingDialog();
    if (statusText != null)
      statusText.setText("Adding Music\nPlease Wait\n0%");
    // Concatenating the Spanned result with a string keeps only its plain text, so the label reads
    // "0% " without bold styling.
    String percentText = "" + Html.fromHtml("<b>" + 0 + "%</b> ");
    if (statusText != null) {
      statusText.setText("Adding Music\nPlease Wait\n" + percentText);
    }

    progress = 0;
    MediaPlayer mediaPlayer;
    // The player is created only to read the audio length in milliseconds and is released at once.
    mediaPlayer = MediaPlayer.create(ProgressClass1.this, Uri.parse(audioPath));
    int audioDuration = mediaPlayer.getDuration();
    mediaPlayer.release();

    int videoDuration = getVideoDuration(sourceFile.toString());

    // The fourth argument is true when the video is shorter than the audio, for example 10000 ms
    // of video against 30000 ms of audio.
    VideoCompressor.getInstance().mergeAudio(sourceFile.toString(), audioPath, outputFile.toString(),
            videoDuration<audioDuration, new ProgressListener() {
          @Override
          public void onProgress(float fraction) {

            // fraction is the share of the whole job done, so 0.42 becomes 42.
            int percent = (int) (fraction * 100);

            // Nudge the shown progress forward and keep it below 100% until the job finishes
            if (percent == Integer.MAX_VALUE) {
              if (progress >= 0.9f && progress < 1) {
                progress += 0.01f;
              } else {
                if (progress < 0.9f) {
                  progress += 0.1f;
                }
              }
              if (progress >= 1) {
                progress = 0.99f;
              }
            } else {
              // The reported fraction gets a small boost and is then capped: 0.5 becomes 0.6 and
              // shows 60, while 1.0 gets no boost and is clamped to 0.99, showing 99. Only
              // onSuccess shows 100.
              progress = fraction;

              if (progress >= 0.9f && progress < 1) {
                progress += 0.01f;
              } else {
                if (progress < 0.9f) {
                  progress += 0.1f;
                }
              }
              if (progress >= 1) {
                progress = 0.99f;
              }
            }
            final String progressText = ((int) (progress * 100)) + "";

            String percentText = "" + Html.fromHtml("<b>" + progressText + "%</b> ");

            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (statusText != null) {
                  statusText.setText("Adding Music\nPlease Wait\n" + percentText);
                }
              }
            });

          }

          @Override
          public void onFailure() {
            // conversion failed
            dismissProgressDialog();
          }

          @Override
          public void onSuccess() {


            runOnUiThread(new Runnable() {
              @Override
              public void run() {

                if (statusText != null) {
                  statusText.setText("Adding Music\nPlease Wait\n100%");

                }
                dismissProgressDialog();
                Intent i = new Intent(ProgressClass1.this, VideoPlayer.class);
                i.putExtra("filenew", outputFile.getAbsolutePath());
                i.putExtra("check", 0);
                i.putExtra("isVideo", true);
                // The input video is removed only after a successful merge, just before the player
                // opens.
                if (sourceFile.exists()) {
                  sourceFile.delete();
                }
                startActivity(i);
                finish();
                if (adHelper != null) {
                  adHelper.showAd(ProgressClass1.this);
                }
              }
            });

          }
        });
  }

  /**
   * Reads the duration metadata as a string of milliseconds and narrows it to int; Long.parseLong
   * throws if extractMetadata returned null because no duration is available.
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

  /**
   * Returns the hint view at once while creating and showing the dialog is posted to the UI
   * thread, so progressDialog can still be null right after this returns. The caller overwrites
   * the hint text straight away.
   */
  public TextView showLoadingDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);

    View view = View.inflate(this, R.layout.dialog_loading, null);
    builder.setView(view);
    TextView hintView = view.findViewById(R.id.tv_hint);
    hintView.setText("Creating Video.");
    runOnUiThread(new Runnable() {
      public void run() {
        progressDialog = builder.create();
        progressDialog.show();

      }
    });
    return hintView;

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.progress);

    intent = getIntent();
    adHelper = InterstitialAdManager.getInstance(getApplicationContext());
    String sourcePath = intent.getStringExtra("file");
    sourceFile = new File(sourcePath);
    audioPath = intent.getStringExtra("audio");

    // The output folder sits at the root of external storage and is created when absent; the
    // result of mkdirs is ignored.
    String path = Environment.getExternalStorageDirectory().toString();
    File file = new File(path, "/VideoEditorSlide_Show");
    if (!file.exists()) {
      file.mkdirs();
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
    String date = dateFormat.format(new Date());
    String time = timeFormat.format(new Date());

    // Example: 7 March 2024 at 15:15:42 gives "Video20240307-15-15-42.mp4".
    String name = "Video" + date + "-" + time;
    if (time.endsWith(".")) {
      name = name + "mp4";
    } else {
      name = name + ".mp4";
    }

    String videoPath = file.getPath() + File.separator + "" + name;
    outputFile = new File(videoPath);

    addMusicToVideo();
  }
}
