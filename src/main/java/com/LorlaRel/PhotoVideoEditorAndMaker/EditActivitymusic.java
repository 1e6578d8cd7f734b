package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import Jni.FFmpegCmd;
import ffmpeg.CompressionListener;

/**
 * The MP3 cutter opened by SelectActivity with the audio file's path as the intent data. The user
 * picks a start and an end; Save writes that part as a new MP3 into the app's
 * VideoEditorSlide_Show_Music folder (the one AudioPlay lists) and returns RESULT_OK with the new
 * file's Uri as data.
 */
public class EditActivitymusic extends Activity {

    String sourcePath;
    int durationMs;
    SeekBar startBar;
    SeekBar endBar;
    TextView startText;
    TextView endText;
    TextView statusText;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_music);

        // SelectActivity sets Uri.parse(path) as the data, so the data string is the plain path.
        sourcePath = getIntent().getDataString();
        durationMs = getAudioDuration(sourcePath);

        TextView titleText = findViewById(R.id.edit_music_title);
        titleText.setText(new File(sourcePath).getName());
        startText = findViewById(R.id.edit_music_start_time);
        endText = findViewById(R.id.edit_music_end_time);
        statusText = findViewById(R.id.edit_music_status);
        startBar = findViewById(R.id.edit_music_start);
        endBar = findViewById(R.id.edit_music_end);
        saveButton = findViewById(R.id.edit_music_save);

        // Both bars count milliseconds; the selection starts as the whole file.
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        startBar.setProgress(0);
        endBar.setProgress(durationMs);
        startText.setText(formatTime(0));
        endText.setText(formatTime(durationMs));

        startBar.setOnSeekBarChangeListener(new TimeListener(startText));
        endBar.setOnSeekBarChangeListener(new TimeListener(endText));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
    }

    /**
     * Cuts start..end of the source into a new MP3. An end that is not after the start is refused.
     */
    void saveSelection() {
        final int startMs = startBar.getProgress();
        final int endMs = endBar.getProgress();
        if (endMs <= startMs) {
            Toast.makeText(this, "The end must be after the start", Toast.LENGTH_SHORT).show();
            return;
        }

        File musicDir = new File(StorageUtils.getMediaDirectory("audio", this) + "/VideoEditorSlide_Show_Music");
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        // Named like the other outputs from the date and a 24-hour time, e.g. Cut20240307-15-15-42.mp3.
        String name = "Cut" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-"
                + new SimpleDateFormat("HH-mm-ss").format(new Date()) + ".mp3";
        final File outputFile = new File(musicDir, name);

        String[] cmd = {"ffmpeg", "-y", "-ss", toSeconds(startMs), "-i", sourcePath, "-t", toSeconds(endMs - startMs),
                "-vn", "-ab", "256k", "-f", "mp3", outputFile.getPath()};

        saveButton.setEnabled(false);
        statusText.setText("Saving Music\nPlease Wait\n0%");
        FFmpegCmd.exec(cmd, endMs - startMs, new CompressionListener() {
            @Override
            public void onProgress(float progress) {
                statusText.setText("Saving Music\nPlease Wait\n" + Math.min((int) (progress * 100), 100) + "%");
            }

            @Override
            public void onError() {
                statusText.setText("");
                saveButton.setEnabled(true);
                Toast.makeText(EditActivitymusic.this, "Failed to save the music", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                statusText.setText("Saving Music\nPlease Wait\n100%");
                // The result carries the new file in the same form SelectActivity passed the source.
                Intent result = new Intent();
                result.setData(Uri.parse(outputFile.getPath()));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Length in milliseconds; a file without duration metadata makes parseLong throw.
     */
    int getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(time);
    }

    /**
     * Formats milliseconds as HH:MM:SS, as the other editors show times; 3725000 gives "01:02:05".
     */
    public String formatTime(int time) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    /**
     * Milliseconds as FFmpeg seconds, e.g. 1500 gives "1.500".
     */
    static String toSeconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /**
     * Shows a bar's position as a time in its label.
     */
    class TimeListener implements SeekBar.OnSeekBarChangeListener {
        final TextView label;

        TimeListener(TextView label) {
            this.label = label;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            label.setText(formatTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
