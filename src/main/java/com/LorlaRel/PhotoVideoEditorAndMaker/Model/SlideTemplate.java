package com.LorlaRel.PhotoVideoEditorAndMaker.Model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A slide design: a frame drawable laid over photo slots. Sizes and slot rectangles are in
 * design units (450x450 for every theme); the slide is scaled to the screen when shown.
 */
public class SlideTemplate {

    public ArrayList<PhotoSlot> slots;
    /** The frame drawn over the photos; 0 for none. */
    public int frameRes;
    /** Space kept free around the slide on screen, in design units. */
    public int margin;
    /** The design's size. */
    public float width, height;
    /** How many of the picked photos one slide shows. */
    public int photoCount;
    /** The view that holds this slide's photos and frame, set by the caller. */
    public FrameLayout container;

    public SlideTemplate(ArrayList<PhotoSlot> slots, int frameRes, int margin, float width, float height, int photoCount) {
        this.slots = slots;
        this.frameRes = frameRes;
        this.margin = margin;
        this.width = width;
        this.height = height;
        this.photoCount = photoCount;
    }

    /**
     * Copies the design with a copy of each slot, so the copy shares no container, views or
     * bitmaps with the original.
     */
    public SlideTemplate(SlideTemplate other) {
        this(new ArrayList<PhotoSlot>(), other.frameRes, other.margin, other.width, other.height, other.photoCount);
        for (PhotoSlot slot : other.slots) {
            this.slots.add(new PhotoSlot(slot));
        }
    }

    /**
     * Returns the frame, or null when the template has none.
     */
    public Drawable getFrameDrawable(Resources resources) {
        if (frameRes == 0) {
            return null;
        }
        return resources.getDrawable(frameRes, null);
    }

    /**
     * The largest size of the design's shape that fits the screen less the margin on each side.
     * For example, a 450x450 design on a 1080x1920 screen with no margin gives 1080x1080.
     */
    public Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = Math.min(metrics.widthPixels / (width + 2 * margin), metrics.heightPixels / (height + 2 * margin));
        return new Point((int) (width * scale), (int) (height * scale));
    }

    /**
     * Sets the margin, scaled like the design, on the slide's layout params.
     */
    public void adjustLayoutParams(Context context, RelativeLayout.LayoutParams params) {
        int scaledMargin = (int) (margin * params.width / width);
        params.setMargins(scaledMargin, scaledMargin, scaledMargin, scaledMargin);
    }

    /**
     * Releases the photos of every slot and lets go of the container.
     */
    public void release() {
        for (PhotoSlot slot : slots) {
            slot.release();
        }
        container = null;
    }
}
