/*
 * Lists video files in square grid cells and keeps a multi-selection of them. Each row shows a
 * Glide thumbnail and the file name without its extension, and its container, share and delete
 * views carry the File as their tag. A tap on the container opens the file, unless a selection
 * exists, in which case it toggles selection like a long press. Share and delete go straight to
 * the VideoActionListener. selectedFiles is the shared state: rows read it on bind to show the
 * overlay, and the holder changes it and redraws only its own overlay.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.LorlaRel.PhotoVideoEditorAndMaker.R;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.VideoActionListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.ViewHolder> {

    /**
     * Public and read directly by getItemCount and onBindViewHolder on each call.
     */
    public ArrayList<File> videoFiles;
    public ArrayList<File> selectedFiles;
    private VideoActionListener listener;
    private Context context;

    public MyVideoAdapter(Context context, ArrayList<File> videoFiles, VideoActionListener listener) {
        this.context = context;
        this.videoFiles = videoFiles;
        this.listener = listener;
        // Half the display width in pixels, so two square cells fill a row; for example, 1080
        // gives 540. It must be set before any holder is created, because the holder constructor
        // reads it.
        itemSize = (AdManager.getInstance().getDisplayMetrics(context).widthPixels) / 2;
        selectedFiles = new ArrayList<File>();
    }

    /**
     * Matches by path string rather than by File identity, so a different File object for the same
     * path still counts as selected.
     */
    private boolean isSelected(String path) {
        for (File file : selectedFiles) {
            if (file.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    private void updateSelectionAlpha(File file, View viewAlpha) {
        int visibility = (isSelected(file.getPath())) ? View.VISIBLE : View.INVISIBLE;
        viewAlpha.setVisibility(visibility);
    }

    private int itemSize;

    @Override
    public MyVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_video, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyVideoAdapter.ViewHolder holder, int position) {
        File file = videoFiles.get(position);
        com.bumptech.glide.Glide.with(context).load(file.getPath()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);

        try {
            String text = file.getName();
            // A name with no dot gives lastIndexOf -1 and substring throws; the catch then shows
            // the whole name.
            text = text.substring(0, text.lastIndexOf("."));
            holder.tvName.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
            holder.tvName.setText(file.getName());
        }

        // The File tag lets the click handlers know which video a row holds without a position
        // lookup.
        holder.cont.setTag(file);
        holder.ivShare.setTag(file);
        holder.ivDelete.setTag(file);

        updateSelectionAlpha(file,holder.viewAlpha);

    }

    @Override
    public int getItemCount() {
        return videoFiles.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img)
        ImageView imageView;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.cont)
        View cont;
        @BindView(R.id.ivShare)
        View ivShare;
        @BindView(R.id.ivDelete)
        View ivDelete;
        @BindView(R.id.view_alpha)
        View viewAlpha;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            cont.getLayoutParams().height = itemSize;
            cont.getLayoutParams().width = itemSize;
        }

        @OnClick({R.id.cont, R.id.ivDelete, R.id.ivShare})
        protected void onClick(View view) {

            switch (view.getId()) {
                case R.id.cont:
                    // Once anything is selected, taps add to or remove from the selection instead
                    // of opening the file.
                    if(selectedFiles!=null && selectedFiles.size()>0){
                        onLongClick(view);
                    }else {
                        listener.onOpen(view.getTag());
                    }

                    break;
                case R.id.ivShare:
                    listener.onShare(view.getTag());
                    break;
                case R.id.ivDelete:
                    listener.onDelete(view.getTag());
                    break;
            }
        }

        @OnLongClick({R.id.cont})
        protected boolean onLongClick(View view) {
            File file = (File) view.getTag();
            if (!isSelected(file.getPath())) {
                selectedFiles.add(file);
            } else {
                // remove relies on File.equals, which compares paths, so it removes the entry that
                // isSelected matched.
                selectedFiles.remove(file);
            }
            listener.onSelectionChanged(view.getTag());
            // Only this row's overlay is refreshed; other rows update on their next bind.
            updateSelectionAlpha(file,viewAlpha);
            return true;
        }
    }
}
