/*
 * Shows a grid of app entries, each an image resource with a title, in square cells whose side is
 * itemSize pixels. onCreateViewHolder inflates and sizes a row, and onBindViewHolder fills it and
 * stores the position as the cover's tag. A cover click hands that tag to the Callback and then
 * rebinds every row. Each new row's icon also starts a repeating pulse through the shared
 * AnimationHelper.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.PhotoVideoEditorAndMaker.R;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AnimationHelper;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.Callback;
import com.bumptech.glide.request.RequestOptions;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Callback listener;
    AnimationHelper animationHelper;
    int[] imageResIds;
    String[] titles;
    private  int itemSize;
    public AppListAdapter(Context context, int[] imageResIds, String[] titles, int itemSize , Callback listener) {

        this.imageResIds = imageResIds;
        this.listener = listener;
        this.titles = titles;
        this.itemSize =itemSize;
        animationHelper = AnimationHelper.getInstance();
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.color.colorAccent);
    }


    @Override
    public int getItemCount() {
        // The count comes from imageResIds alone, so titles needs at least as many entries or
        // onBindViewHolder fails on the title lookup.
        return imageResIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppListAdapter.IMAGE_ITEMS item = (AppListAdapter.IMAGE_ITEMS) holder;
        item.imageView.setImageResource(imageResIds[position]);
        item.text.setText(titles[position]);
        // The position is stored as an Integer tag so the click handler can report which entry was
        // chosen.
        item.ivFameCover.setTag(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_app_item, parent, false);
        IMAGE_ITEMS holder = new IMAGE_ITEMS(view);
        return holder;
    }
    public class IMAGE_ITEMS extends RecyclerView.ViewHolder {


        @BindView(R.id.iv_water_fame_item)
        ImageView imageView;

        @BindView(R.id.text)
        TextView text;
        @BindView(R.id.iv_frame_cover)
        LinearLayout ivFameCover;


        public IMAGE_ITEMS(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            ivFameCover.getLayoutParams().width = itemSize;
            ivFameCover.getLayoutParams().height = itemSize;

            // The icon takes one half plus one fifth of the cell, using integer division; with
            // itemSize 300 that is 150 + 60 = 210 pixels per side.
            imageView.getLayoutParams().width = (itemSize / 2)+(itemSize/5);
            imageView.getLayoutParams().height = (itemSize / 2)+(itemSize/5);

            // The pulse starts 100 ms later, posted on the icon's queue, and repeats without end.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdapter().animationHelper.playPulse(imageView,null);
                }
            },100);

        }



        final AppListAdapter getAdapter() {
            return AppListAdapter.this;
        }


        @OnClick(R.id.iv_frame_cover)
        void onClick(View view) {
            listener.onResult(view.getTag());
            // Every row is rebound after the listener has run.
            notifyDataSetChanged();
        }
    }
}
