/*
 * Shows the app's saved .mp4 videos in a two-column grid, newest first, and lets the user open,
 * share or delete them. onCreate shows the progress bar and scans the folder on a new thread with
 * loadVideosTask. That task fills videoFiles and posts updateUiTask to the UI thread, which hides
 * the progress bar and builds or refreshes the adapter. The adapter reports user actions through
 * adapterCallback. Its selectedFiles set controls whether the delete menu item is visible and
 * which files a bulk delete removes.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.PhotoVideoEditorAndMaker.adapter.MyVideoAdapter;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.ImageFileHelper;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.InterstitialAdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.VideoActionListener;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class MyVideoActivity extends AppCompatActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.txtEmpty)
    TextView txtEmpty;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * The same list object is handed to MyVideoAdapter, so removing from it and then calling
     * notifyDataSetChanged updates the grid.
     */
    private ArrayList<File> videoFiles;
    private MyVideoAdapter adapter;
    private MenuItem deleteMenuItem;
    private Runnable loadVideosTask = new Runnable() {

        @Override
        public void run() {
            // Clearing the list instead of replacing it keeps the reference the adapter may
            // already hold.
            if (MyVideoActivity.this.videoFiles == null) {
                MyVideoActivity.this.videoFiles = new ArrayList();
            } else {
                MyVideoActivity.this.videoFiles.clear();
            }
            // mkdir creates only the last folder level, under the app-specific Movies directory.
            File file = new File(MyVideoActivity.this.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/VideoEditorSlide_Show");
            if (!file.exists()) {
                file.mkdir();
            }

            File[] listFiles = file.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    // Keeps regular files with a non-zero length whose path ends in ".mp4"; the
                    // check is case-sensitive.
                    if (file != null && file.isFile() && file.length() > 0 && file.getPath().endsWith(".mp4")) {
                        return true;
                    }
                    return false;
                }
            });
            MyVideoActivity.this.videoFiles.addAll(Arrays.asList(listFiles));
            Collections.sort(MyVideoActivity.this.videoFiles, new NewestFirstComparator());
            // If the activity was destroyed during the scan, the UI is not updated. The check
            // exists only on API 17 and later; on older versions the update is always posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && MyVideoActivity.this.isDestroyed()) {
                return;
            }
            MyVideoActivity.this.runOnUiThread(MyVideoActivity.this.updateUiTask);
        }
    };
    private VideoActionListener adapterCallback = new VideoActionListener() {

        @Override
        public void onSelectionChanged(Object obj) {
            // The delete action is shown while at least one file is selected. This needs
            // onCreateOptionsMenu to have run first, because that is where deleteMenuItem is
            // assigned.
            MyVideoActivity.this.setDeleteMenuVisible(MyVideoActivity.this.adapter.selectedFiles != null && MyVideoActivity.this.adapter.selectedFiles.size() > 0);
        }

        @Override
        public void onShare(Object obj) {
            File file = (File) obj;
            // The content URI from the FileProvider replaces the file-path data on the next lines,
            // and the flag grants the viewer read permission on it.
            Uri uri = FileProvider.getUriForFile(MyVideoActivity.this, MyVideoActivity.this.getPackageName() + ".myfileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "video/mp4");
            MyVideoActivity.this.startActivity(intent);
        }

        @Override
        public void onDelete(Object obj) {
            File file = (File) obj;
            // A delete of a single file first drops any multi-selection and hides the delete
            // action, so the dialog that follows affects only this one file.
            if (!(MyVideoActivity.this.adapter.selectedFiles == null || MyVideoActivity.this.adapter.selectedFiles.size() == 0)) {
                MyVideoActivity.this.adapter.selectedFiles.clear();
                MyVideoActivity.this.adapterCallback.onSelectionChanged(null);
                MyVideoActivity.this.adapter.notifyDataSetChanged();
            }
            MyVideoActivity.this.showDeleteDialog(file);
        }

        @Override
        public void onOpen(Object obj) {
            File file = (File) obj;
            Intent intent = new Intent(MyVideoActivity.this, VideoPlayer.class);
            // VideoPlayer receives the file path under "filenew" and the flag "isVideo" set to
            // true.
            intent.putExtra("filenew", file.getPath());
            intent.putExtra("isVideo", true);
            MyVideoActivity.this.startActivity(intent);
        }
    };
    AdView adView;
    @BindView(R.id.adContainerView)
    RelativeLayout adContainerView;
    /**
     * This task is posted through runOnUiThread, so it may touch views.
     */
    private Runnable updateUiTask = new Runnable() {

        @Override
        public void run() {
            MyVideoActivity.this.progressBar.setVisibility(View.GONE);
            MyVideoActivity.this.updateVideoList();
        }
    };

    /**
     * Orders files by lastModified, newest first. It compares the sign of the long difference
     * instead of casting it to int, which avoids overflow. For example, times 2000 and 1000 give a
     * difference of 1000, which returns -1, so the 2000 file comes first.
     */
    private class NewestFirstComparator implements Comparator<File> {

        @Override
        public int compare(File file, File file2) {
            long difference = file.lastModified() - file2.lastModified();
            if (difference > 0) {
                return -1;
            }
            if (difference < 0) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * A null file deletes every selected file; any other value deletes only that file. Each
     * deletion removes the file from disk, from videoFiles and from MediaStore, and refreshes the
     * grid.
     */
    private void showDeleteDialog(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.do_you_want_to_delete));
        builder.setMessage(getString(R.string.this_photo_will_deleted_permanently));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (file == null) {
                    // The loop only removes from videoFiles, not from selectedFiles, so iterating
                    // the selection while deleting is sound. The selection is cleared after the
                    // loop.
                    for (File file : MyVideoActivity.this.adapter.selectedFiles) {
                        ImageFileHelper.getInstance().deleteFile(file.getPath());
                        MyVideoActivity.this.videoFiles.remove(file);
                        MyVideoActivity.this.adapter.notifyDataSetChanged();
                        ImageFileHelper.getInstance().deleteFromMediaStore(MyVideoActivity.this.getContentResolver(), new File(file.getPath()));
                    }
                    MyVideoActivity.this.adapter.selectedFiles.clear();
                    // Hides the delete action again now that nothing is selected.
                    MyVideoActivity.this.adapterCallback.onSelectionChanged(null);
                    return;
                }
                ImageFileHelper.getInstance().deleteFile(file.getPath());
                MyVideoActivity.this.videoFiles.remove(file);
                MyVideoActivity.this.adapter.notifyDataSetChanged();
                ImageFileHelper.getInstance().deleteFromMediaStore(MyVideoActivity.this.getContentResolver(), new File(file.getPath()));
            }
        });
        builder.show();
    }

    private void setDeleteMenuVisible(boolean visible) {
        this.deleteMenuItem.setVisible(visible);
    }

    private void updateVideoList() {
        // A null or empty list shows the empty-state text instead of the grid.
        if (this.videoFiles == null || this.videoFiles.size() <= 0) {
            this.txtEmpty.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            return;
        }
        this.txtEmpty.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        // The adapter is created once, on the first non-empty load, and attached to the
        // RecyclerView then. Later calls only refresh it.
        if (this.adapter == null) {
            this.adapter = new MyVideoAdapter(this, this.videoFiles, this.adapterCallback);
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void hideAdContainer(boolean hide) {
        // Always hides the container, whatever the argument is.
        adContainerView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back with an active selection only clears the selection. Pressing back again, with
        // nothing selected, closes the screen.
        if (this.adapter == null || this.adapter.selectedFiles == null || this.adapter.selectedFiles.size() == 0) {
            finish();
            return;
        }
        this.adapter.selectedFiles.clear();
        this.adapter.notifyDataSetChanged();
        this.adapterCallback.onSelectionChanged(null);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_video);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.add_id));
        adContainerView.addView(adView);
        InterstitialAdManager.getInstance(getApplicationContext());
        AdManager.getInstance().loadBanner(this, adView);
        hideAdContainer(true);
        // Two columns per row.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        this.progressBar.setVisibility(View.VISIBLE);
        // Scans the folder off the main thread; the progress bar stays visible until updateUiTask
        // runs.
        new Thread(this.loadVideosTask).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_video, menu);
        // Keeps the item so setDeleteMenuVisible can show or hide it later.
        this.deleteMenuItem = menu.findItem(R.id.actionDelete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar delete removes all selected files after confirmation. The home arrow
            // behaves like back, so it also clears the selection first.
            case R.id.actionDelete:
                confirmDeleteAll();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ids that no case handles.
        return true;
    }

    public void confirmDeleteAll() {
        // Null selects the "all selected files" branch of the dialog.
        showDeleteDialog(null);
    }

}
