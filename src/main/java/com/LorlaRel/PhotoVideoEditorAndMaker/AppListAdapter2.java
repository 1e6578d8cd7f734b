/*
 * Fills a RecyclerView with square tiles from two parallel arrays, where each tile is an icon with
 * a label, and reports the position of a tapped tile to the supplied Callback. The tile side is
 * computed once in the constructor and applied to each holder as it is created. On binding, each
 * tile is tagged with its position and given the adapter itself as its click listener, and that
 * listener reads the tag back.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.LorlaRel.PhotoVideoEditorAndMaker.ads.Callback;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class AppListAdapter2 extends RecyclerView.Adapter<AppListAdapter2.AppViewHolder> implements View.OnClickListener {
    private Callback clickListener;

    /**
     * Parallel to labels, so index i of each array belongs to the same tile. getItemCount uses
     * icons.length, which means labels must be at least that long.
     */
    public Integer[] icons;
    public String[] labels;
    private int itemSize;
    boolean animate;
    int textColor;

    public AppListAdapter2(final Context context, final Integer[] icons, final String[] labels, int viewSize, boolean animate, int textColor, Callback callback) {
        this.clickListener = callback;
        this.icons = icons;
        this.labels = labels;
        this.animate = animate;
        this.textColor = textColor;
        // The cast applies to the subtraction, before the integer division. For example, a
        // viewSize of 1080 with width1 resolving to 61.5 px gives (int) 1018.5 = 1018, and 1018 /
        // 3 = 339 px per side.
        this.itemSize = (int) (viewSize - context.getResources().getDimension(R.dimen.width1)) / 3;
    }

    @Override
    public void onBindViewHolder(AppViewHolder viewHolder, int i) {
        viewHolder.icon.setImageResource(icons[i]);
        if (animate) {
            // The pivot is the tile centre (339 / 2 = 169 for the example above). Each bind starts
            // a new 700 ms pulse that reverses and repeats forever.
            YoYo.with(Techniques.Pulse).duration(700).repeat(YoYo.INFINITE).pivotX(itemSize / 2).pivotY(itemSize / 2).repeatMode(ValueAnimator.REVERSE).playOn(viewHolder.icon);
        }
        viewHolder.title.setText(this.labels[i]);
        viewHolder.title.setTextColor(textColor);
        // The tag is rewritten on every bind because holders are recycled for other positions, and
        // onClick depends on it being current.
        viewHolder.container.setTag(Integer.valueOf(i));
        viewHolder.container.setOnClickListener(this);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_app, viewGroup, false);
        return new AppViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    @Override
    public void onClick(View v) {
        // Only the container view carries the position tag and this listener, so clicks from any
        // other view id are ignored.
        if (v.getId() == R.id.mainlayout) {
            int position = (Integer) v.getTag();
            clickListener.onResult(position);
        }
    }

    protected class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        LinearLayout container;

        AppViewHolder(View v) {
            super(v);
            this.icon = v.findViewById(R.id.imageView);
            this.title = v.findViewById(R.id.text);
            this.container = v.findViewById(R.id.mainlayout);
            this.container.getLayoutParams().height = itemSize;
            this.container.getLayoutParams().width = itemSize;
        }
    }

}
