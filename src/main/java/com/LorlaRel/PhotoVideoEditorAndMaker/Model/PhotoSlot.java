package com.LorlaRel.PhotoVideoEditorAndMaker.Model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One photo area of a {@link SlideTemplate}. The rectangle is in the template's design units
 * (a 450x450 design); the caller scales it to the screen.
 */
public class PhotoSlot {

    /** Left, top, width and height in design units. */
    public float x, y, width, height;
    /** True shows the whole photo inside the slot; false fills the slot and crops the edges. */
    public boolean fitInside;
    /** Degrees the slot is turned in the design. */
    public int rotation;

    /** The template's size on screen, set by the caller when the slot is laid out. */
    public int scaledWidth, scaledHeight;
    /** The photo shown in the slot; the rotate button replaces it with a turned copy. */
    public Bitmap bitmap;
    /** The file the photo came from. */
    public String path;
    /** Text that goes with the photo, null when there is none. */
    public String caption;
    /** The view that shows the photo, set by {@link #bind}. */
    public ImageView view;

    public PhotoSlot(float x, float y, float width, float height, boolean fitInside, int rotation) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fitInside = fitInside;
        this.rotation = rotation;
    }

    /**
     * Copies the design of another slot; the photo, its file and its view are not copied.
     */
    public PhotoSlot(PhotoSlot other) {
        this(other.x, other.y, other.width, other.height, other.fitInside, other.rotation);
        this.caption = other.caption;
    }

    /**
     * Ties the slot to the file and the view that shows it, and gives the view the slot's fit and
     * rotation.
     */
    public void bind(String path, ImageView view) {
        this.path = path;
        this.view = view;
        if (fitInside) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        view.setRotation(rotation);
    }

    /**
     * Clears the view and recycles the photo; the slot holds neither afterwards.
     */
    public void release() {
        if (view != null) {
            view.setImageDrawable(null);
            view = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
