package com.LorlaRel.PhotoVideoEditorAndMaker.Model;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows the photo of one {@link PhotoSlot}. By default the photo fills the slot and is cropped
 * at the edges.
 */
public class SlotImageView extends ImageView {

    public SlotImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
