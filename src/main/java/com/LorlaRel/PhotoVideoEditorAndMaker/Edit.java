package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorlaRel.PhotoVideoEditorAndMaker.ads.ImageFileHelper;

import java.io.File;

/**
 * Shows the frame that NextActivity left in editSourceBitmap with a row of colour filters. Done
 * writes the filtered frame to a file and leaves its path in NextActivity.pendingEditPath for
 * NextActivity.onResume; back leaves the frame unchanged.
 */
public class Edit extends Activity {

    static final int FILTER_ORIGINAL = 0;
    static final int FILTER_BLACK_WHITE = 1;
    static final int FILTER_SEPIA = 2;

    /** Longest side of the filter previews, in pixels. */
    private static final int PREVIEW_SIZE = 200;

    private Bitmap source;
    /** The source with the chosen filter; null while the original is chosen. */
    private Bitmap filtered;
    private int filter = FILTER_ORIGINAL;
    private int position;
    private ImageView imageView;
    private View[] filterButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        source = NextActivity.editSourceBitmap;
        position = getIntent().getIntExtra("position", 0);
        ((TextView) findViewById(R.id.edit_title)).setText("Photo " + (position + 1));

        imageView = findViewById(R.id.edit_image);
        imageView.setImageBitmap(source);

        filterButtons = new View[]{findViewById(R.id.filter_original), findViewById(R.id.filter_bw), findViewById(R.id.filter_sepia)};
        ImageView[] previews = {findViewById(R.id.filter_original_image), findViewById(R.id.filter_bw_image), findViewById(R.id.filter_sepia_image)};

        // The previews are drawn from one small copy of the frame.
        Bitmap small = source;
        float scale = (float) PREVIEW_SIZE / Math.max(source.getWidth(), source.getHeight());
        if (scale < 1f) {
            small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
        }
        for (int i = 0; i < filterButtons.length; i++) {
            previews[i].setImageBitmap(i == FILTER_ORIGINAL ? small : applyFilter(small, i));
            final int chosen = i;
            filterButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(chosen);
                }
            });
        }
        highlightFilter();

        findViewById(R.id.edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void selectFilter(int newFilter) {
        if (newFilter == filter) {
            return;
        }
        filter = newFilter;
        Bitmap previous = filtered;
        filtered = filter == FILTER_ORIGINAL ? null : applyFilter(source, filter);
        imageView.setImageBitmap(filtered != null ? filtered : source);
        if (previous != null) {
            previous.recycle();
        }
        highlightFilter();
    }

    private void highlightFilter() {
        for (int i = 0; i < filterButtons.length; i++) {
            filterButtons[i].setBackgroundColor(i == filter ? 0x66FF9800 : Color.TRANSPARENT);
        }
    }

    /**
     * With the original chosen nothing changed and the screen just closes. Otherwise the filtered
     * frame is written as a JPEG to the cache folder; NextActivity deletes it once read.
     */
    private void save() {
        if (filtered == null) {
            finish();
            return;
        }
        File file = new File(getCacheDir(), "edit_" + position + ".jpg");
        String path = ImageFileHelper.getInstance().saveBitmap(filtered, file.getPath());
        if (path == null) {
            Toast.makeText(this, "The image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        NextActivity.pendingEditPath = path;
        NextActivity.pendingAction = 1;
        finish();
    }

    /**
     * Returns a new bitmap: the source in grey for black and white, grey tinted brown for sepia.
     */
    static Bitmap applyFilter(Bitmap src, int filter) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        if (filter == FILTER_SEPIA) {
            ColorMatrix tint = new ColorMatrix();
            tint.setScale(1f, 0.95f, 0.82f, 1f);
            matrix.postConcat(tint);
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }
}
