// Stand-in for the Matisse media picker's screen (com.zhihu.matisse.ui.MatisseActivity): a grid
// of the MediaStore images or videos of the chosen types; the user picks up to maxSelectable of
// them and applies. Views are built in code; the theme comes from the selection spec.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the items synchronously in onCreate and builds the grid in code, whereas Matisse's screen
 * loads media in the background through a loader and adds albums, a preview and the camera.
 */
public class MatisseActivity extends Activity implements AdapterView.OnItemClickListener {

    /** Result extra: the picked content URIs, in the order they were picked. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private final List<Item> items = new ArrayList<>();
    private final List<Item> selected = new ArrayList<>();
    private final Drawable placeholder = new ColorDrawable(Color.LTGRAY);
    private SelectionSpec spec;
    private BaseAdapter adapter;
    private Button applyButton;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = SelectionSpec.getInstance();
        setTheme(spec.themeId);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        loadItems();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The column count comes only from gridExpectedSize here, whereas Matisse falls back to
        // its spanCount setting when no grid size is set.
        int columns = Math.max(1, screenWidth / spec.gridExpectedSize);
        cellSize = screenWidth / columns;

        applyButton = new Button(this);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        bar.addView(applyButton);

        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        adapter = new ItemAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateApplyButton();
    }

    /**
     * Reads the rows of the chosen MIME types from MediaStore's images table (when only image
     * types are chosen) or videos table, newest first.
     */
    private void loadItems() {
        Uri collection = MimeType.ofImage().containsAll(spec.mimeTypeSet)
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        List<String> types = new ArrayList<>();
        for (MimeType type : spec.mimeTypeSet) {
            types.add(type.toString());
        }
        String selection = MediaStore.MediaColumns.MIME_TYPE + " IN ("
                + TextUtils.join(",", Collections.nCopies(types.size(), "?")) + ")";
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE};
        Cursor cursor = getContentResolver().query(collection, projection, selection,
                types.toArray(new String[0]), MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                items.add(new Item(collection, cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * A tap on a picked item unpicks it. Otherwise the item is picked unless maxSelectable is
     * reached or a filter gives a cause, whose message is shown instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = items.get(position);
        if (!selected.remove(item)) {
            if (selected.size() >= spec.maxSelectable) {
                Toast.makeText(this, "You can only select up to " + spec.maxSelectable + " media files",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            for (Filter filter : spec.filters) {
                IncapableCause cause = filter.filter(this, item);
                if (cause != null) {
                    Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
        updateApplyButton();
    }

    private void updateApplyButton() {
        applyButton.setEnabled(!selected.isEmpty());
        applyButton.setText(selected.isEmpty() ? "Apply" : "Apply (" + selected.size() + ")");
    }

    /** Returns the picked content URIs, read back by Matisse.obtainResult. */
    private void apply() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Item item : selected) {
            uris.add(item.getContentUri());
        }
        // Only the URI list is returned here, whereas Matisse's screen also returns the picked
        // file paths and the original-size flag.
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * One square cell per item: the thumbnail, with a mark in the top corner when picked (its
     * order number when the spec is countable, else a check mark).
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(MatisseActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                cell.setPadding(2, 2, 2, 2);
                ImageView thumbnail = new ImageView(MatisseActivity.this);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TextView mark = new TextView(MatisseActivity.this);
                mark.setGravity(Gravity.CENTER);
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(0xFF1E8AE8);
                int markSize = cellSize / 4;
                cell.addView(mark, new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END));
            }
            ImageView thumbnail = (ImageView) cell.getChildAt(0);
            TextView mark = (TextView) cell.getChildAt(1);

            Item item = items.get(position);
            spec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (cellSize * spec.thumbnailScale),
                    placeholder, thumbnail, item.getContentUri());
            int index = selected.indexOf(item);
            if (index < 0) {
                mark.setVisibility(View.GONE);
            } else {
                mark.setVisibility(View.VISIBLE);
                mark.setText(spec.countable ? String.valueOf(index + 1) : "\u2713");
            }
            return cell;
        }
    }
}
