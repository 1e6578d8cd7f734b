/*
 * Shows a list of AudioTrack items, one inflated song_list row per track, each giving the track's
 * title and duration text.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {
    /**
     * The list is kept as given rather than copied. Any change to it must be followed by a notify
     * call on this adapter before the list is drawn again.
     */
    private List<AudioTrack> songs;

    public SongListAdapter(List<AudioTrack> songList) {
        songs = songList;
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int i) {
        // Position i indexes the list directly, and getItemCount keeps i below songs.size().
        AudioTrack currentSong = songs.get(i);
        holder.titleView.setText(currentSong.getTitle());

        holder.durationView.setText(currentSong.getDuration());
    }

    @Override
    public SongListAdapter.SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_list, parent, false);
        return new SongViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Holds the row views that are looked up once at creation, so that each bind only sets text.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView durationView;
        RelativeLayout background;

        public SongViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tittle);
            durationView = view.findViewById(R.id.duration);
            background = view.findViewById(R.id.background);
        }
    }
}
