/*
 * Lists the device's audio files from MediaStore and lets the user pick one as background music.
 * onCreate builds the adapter over audioList and attaches it before loadAudioFiles fills that same
 * list, so the final notifyDataSetChanged redraws the rows. GestureItemTouchListener turns a tap
 * on a row into onItemClick. A valid pick writes the track path to NextActivity.pendingMusicPath
 * and finishes with RESULT_OK and an empty intent. Back, or the back button, finishes with
 * RESULT_CANCELED.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicDisplay extends Activity {
    ImageView backButton;
    private RecyclerView recyclerView;
    private List<AudioTrack> audioList = new ArrayList<>();
    private SongListAdapter adapter;
    AdView adView;
    @BindView(R.id.adContainerView)
    RelativeLayout adContainerView;

    /**
     * Each field takes the total converted to that unit and subtracts the whole larger units
     * already shown. For example, 3,725,000 ms gives 1 hour; 62 minutes minus 60 gives 2; 3725
     * seconds minus 3720 gives 5; the result is "01:02:05". Hours are not capped, so 100 hours
     * prints as "100:00:00".
     */
    public static String formatDuration(long durationMillis) throws ParseException {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(durationMillis), TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis)), TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis)));
    }

    private void loadAudioFiles() {
        // Asks for the display name, file path and duration of every external audio item, sorted
        // by title without regard to case.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_display_name", "_data", "duration"}, null, null, "LOWER(title) ASC");
        // The arrays are sized to the row count, and i walks them in step with the cursor, one
        // slot per row.
        int count = cursor.getCount();
        String[] names = new String[count];
        String[] paths = new String[count];
        String[] durations = new String[count];
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                names[i] = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                paths[i] = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                durations[i] = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                // A null or empty duration is stored on the track unchanged. Any other value is
                // trimmed, read as milliseconds and replaced by its hh:mm:ss form.
                if (!(durations[i] == null || durations[i].isEmpty())) {
                    try {
                        durations[i] = formatDuration(Long.parseLong(durations[i].trim()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Constructor order is name, duration, path, which differs from the column order
                // of the query.
                this.audioList.add(new AudioTrack(names[i], durations[i], paths[i]));
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The adapter already holds audioList from onCreate, so this refresh is what shows the
        // rows that were just added.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports a cancel with an empty intent, the same as the on-screen back button.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.music_list);
        ButterKnife.bind(this);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.add_id));
        adContainerView.addView(adView);

        AdManager.getInstance().loadBanner(this, adView);
        // The container is hidden right after the banner load is requested, so the banner never
        // shows on this screen.
        adContainerView.setVisibility(View.GONE);
        this.recyclerView = findViewById(R.id.recycler);
        this.backButton = findViewById(R.id.back);
        this.adapter = new SongListAdapter(this.audioList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(20));
        this.recyclerView.setAdapter(this.adapter);

        // Row clicks come only through this touch listener; the adapter is given no click handling
        // here.
        this.recyclerView.addOnItemTouchListener(new GestureItemTouchListener(this, this.recyclerView, new RecyclerItemClickListener() {

            @Override
            @SuppressLint({"NewApi"})
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                AudioTrack audioTrack = MusicDisplay.this.audioList.get(position);
                String title = audioTrack.getTitle();
                // Tracks with a null or empty title are refused with a Snackbar, and the activity
                // stays open.
                if (title != null && !title.isEmpty()) {
                    // The result intent carries no extras; the chosen path reaches the caller only
                    // through this static field.
                    NextActivity.pendingMusicPath = audioTrack.getPath();
                    Intent intent = new Intent();
                    MusicDisplay.this.setResult(Activity.RESULT_OK, intent);
                    MusicDisplay.this.finish();
                } else {
                    Snackbar.make(MusicDisplay.this.recyclerView, "Select Another file", Snackbar.LENGTH_SHORT).show();
                }
            }
        }));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                MusicDisplay.this.setResult(Activity.RESULT_CANCELED, intent);
                MusicDisplay.this.finish();
            }
        });

        // Runs on the main thread, and only after setAdapter, because it calls
        // notifyDataSetChanged on the adapter when it finishes.
        loadAudioFiles();
    }

    /**
     * Feeds every intercepted touch to a GestureDetector. On a tap it reports the row under the
     * pointer to the listener's onItemClick; on a long press it calls onItemLongClick.
     */
    public static class GestureItemTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private RecyclerItemClickListener listener;

        public GestureItemTouchListener(Context context, final RecyclerView recyclerView, RecyclerItemClickListener recyclerItemClickListener) {
            this.listener = recyclerItemClickListener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    // Finds the row from the coordinates of the press, and skips the call if the
                    // press is over empty space.
                    View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (child != null && GestureItemTouchListener.this.listener != null) {
                        GestureItemTouchListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    // Returning true makes gestureDetector.onTouchEvent report true on the up
                    // event of a tap, which is the signal onInterceptTouchEvent checks for.
                    return true;
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // Fires only when there is a row under the pointer, a listener is set, and the
            // detector has just recognised a tap.
            if (!(child == null || this.listener == null || !this.gestureDetector.onTouchEvent(motionEvent))) {
                this.listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
            // Always returns false, so the RecyclerView keeps scrolling and handling touches
            // itself, and onTouchEvent here is never needed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        }
    }

    /**
     * Both callbacks receive the row view and its adapter position.
     */
    public interface RecyclerItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
