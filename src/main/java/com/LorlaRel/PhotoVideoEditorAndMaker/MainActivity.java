/*
 * Home screen that lets the user pick images or one video through a media picker and passes the
 * result on to another screen. A button click sets the static pickMode and action, then openPicker
 * starts the picker. onActivityResult turns the returned URIs into file paths. In modes 1 and 2 it
 * runs ImageExportTask; in modes 3 to 5 it checks the first video and opens Trimonly,
 * CompressVideo or Extractmusic. ImageExportTask writes downscaled JPEGs into a hidden folder and
 * fills the static thumbnails array before it opens NextActivity. onCreate also stores screen
 * metrics and density in static fields, copies a bundled audio file once, and sets up the banner,
 * drawer and app list.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.Callback;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.ImageFileHelper;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.InterstitialAdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    static int pendingCount = 0;
    public static float density = 0.0f;
    /**
     * Filled by ImageExportTask with one thumbnail per exported image, in selection order, each
     * scaled so one side is 200 pixels. Each export replaces it with a new array.
     */
    public static Bitmap[] thumbnails = null;
    public static int gridColumns;
    /**
     * Set in onCreate to the display width in pixels, the same value as screenWidth.
     */
    public static int displayWidth;
    /**
     * Meaning of each mode: 1 and 2 export images, 3 opens Trimonly, 4 CompressVideo and 5
     * Extractmusic. It is 0 until a button is pressed, is set by onClick before the picker opens,
     * and is read in onActivityResult.
     */
    public static int pickMode = 0;
    public static int screenHeight;
    @BindView(R.id.adContainerView)
    RelativeLayout adContainerView;
    int screenWidth;
    TextView cameraButton;
    TextView trimButton;
    TextView compressButton;
    TextView mp3Button;
    TextView icatButton;
    TextView selfieButton;
    TextView themeOneButton;
    TextView themeTwoButton;
    RecyclerView appList;
    RelativeLayout adPanel;
    ImageView previewImage;
    ImageView cancelButton;
    AdView adView;
    ImageFileHelper imageProcessor;
    String appUrl = "https://play.google.com/store/apps/details?id=com.LorlaRel.PhotoVideoEditorAndMaker";
    String catUrl = "https://play.google.com/store/apps/details?id=com.LorlaRel.CatFaceStickerCamera";
    String selfieUrl = "https://play.google.com/store/apps/details?id=com.LorlaRel.SelfieB620BestieCandyCamera";
    public String[] appNames;
    public String[] appPackages;
    // Static like pickMode, so a result that reaches a recreated screen still knows its action.
    private static String action;
    private ProgressDialog progressDialog;

    public Integer[] selectedItems = new Integer[0];

    /**
     * Copies the raw audio resource to temp.mp3 in the app's files directory so other code can use
     * it as a plain file.
     */
    private void copyTempAudio() {
        final File tempFile = new File(getFilesDir(), "/temp.mp3");
        // Skips the copy when temp.mp3 already exists, so it runs only the first time unless the
        // file is removed.
        if (tempFile.exists()) {
            return;
        }
        // The copy runs on its own thread so onCreate doesn't wait on disk writes. It reads in 1
        // KB chunks until read returns a value not above 0.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = getResources().openRawResource(R.raw.sunny);
                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile.getPath());
                    byte[] buffer = new byte[1024];
                    int length;
                    try {
                        while ((length = inputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, length);
                        }
                    } finally {
                        inputStream.close();
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    // A failed copy is only printed and the caller is not told.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Rounds density times dp up. For example, density 2.625 and 10 dp give 26.25, which returns
     * 27. density stays 0 until onCreate sets it, so earlier calls return 0.
     */
    public static int dpToPx(float dp) {
        if (dp == 0.0f) {
            return 0;
        }
        return (int) Math.ceil(density * dp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with a confirmed selection is handled. A cancelled pick
        // does nothing.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            ArrayList<String> paths = new ArrayList<String>();
            for (Uri uri : uris) {
                String path;
                // action chooses the extension passed to the helper for each URI: .mp4 for the
                // three video modes, .jpg for image picks.
                if (action.equals("action_video")) {
                    path = imageProcessor.resolveImagePath(this, uri, ".mp4");
                } else {
                    path = imageProcessor.resolveImagePath(this, uri, ".jpg");
                }
                paths.add(path);
            }
            if (paths.size() > 0) {
                if (pickMode == 1 || pickMode == 2) {
                    // Modes 1 and 2 follow the same export path here.
                    new ImageExportTask(paths).execute("");
                } else if (pickMode == 3 || pickMode == 4 || pickMode == 5) {
                    // Only the first path is used, because video picks allow a single item.
                    if (isVideoValid(paths.get(0))) {
                        Intent intent;
                        if (pickMode == 3) {
                            intent = new Intent(MainActivity.this, Trimonly.class);
                        } else if (pickMode == 4) {
                            intent = new Intent(MainActivity.this, CompressVideo.class);
                        } else if (pickMode == 5) {
                            intent = new Intent(MainActivity.this, Extractmusic.class);
                        } else {
                            return;
                        }
                        intent.putExtra("path", paths.get(0));
                        startActivity(intent);
                    } else {
                        // The snackbar is anchored to the theme1 button's view.
                        Snackbar.make(themeOneButton, "Corrupt Video, select another video!", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the ad panel first, then the drawer, and only then leaves the screen.
        if (adPanel.getVisibility() == View.VISIBLE) {
            adPanel.setVisibility(View.GONE);
            return;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icat:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(catUrl)));
                break;
            case R.id.iselfie:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selfieUrl)));
                break;
            case R.id.theme1:
                pickMode = 1;
                action = "action_image";
                // Image picks allow up to 20 items.
                openPicker(20, false, true, false);
                break;
            case R.id.theme2:
                pickMode = 2;
                action = "action_image";
                openPicker(20, false, true, false);
                break;
            case R.id.camera:
                Intent intent = new Intent(MainActivity.this, SelectActivity.class);
                startActivity(intent);
                break;
            case R.id.trim:
                pickMode = 3;
                action = "action_video";
                // Video picks allow one item.
                openPicker(1, true, false, true);
                break;
            case R.id.compress:
                pickMode = 4;
                action = "action_video";
                openPicker(1, true, false, true);
                break;
            case R.id.mp3:
                pickMode = 5;
                action = "action_video";
                openPicker(1, true, false, true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to come before any use of adContainerView, which ButterKnife fills here.
        ButterKnife.bind(this);
        copyTempAudio();
        imageProcessor = ImageFileHelper.getInstance();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = displayWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        appNames = getResources().getStringArray(R.array.appsname2);
        appPackages = getResources().getStringArray(R.array.apppackage2);
        // Sets the static density that dpToPx reads.
        density = getResources().getDisplayMetrics().density;
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.add_id));
        // The ad view is placed in the container before the banner is loaded into it.
        adContainerView.addView(adView);

        AdManager.getInstance().loadBanner(this, adView);
        // Hides the ad container when neither mobile data nor Wi-Fi is connected.
        updateAdVisibility();

        InterstitialAdManager.getInstance(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        icatButton = findViewById(R.id.icat);
        icatButton.setOnClickListener(this);

        selfieButton = findViewById(R.id.iselfie);
        selfieButton.setOnClickListener(this);

        themeOneButton = findViewById(R.id.theme1);
        themeOneButton.setOnClickListener(this);

        themeTwoButton = findViewById(R.id.theme2);
        themeTwoButton.setOnClickListener(this);

        cameraButton = findViewById(R.id.camera);
        cameraButton.setOnClickListener(this);

        trimButton = findViewById(R.id.trim);
        trimButton.setOnClickListener(this);

        compressButton = findViewById(R.id.compress);
        compressButton.setOnClickListener(this);

        mp3Button = findViewById(R.id.mp3);
        mp3Button.setOnClickListener(this);

        appList = findViewById(R.id.recyclerView);
        appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        int defaultColor = ContextCompat.getColor(this, R.color.black);
        AppListAdapter2 adapter = new AppListAdapter2(this, selectedItems, appNames, screenWidth, false, defaultColor, new Callback() {
            @Override
            public void onResult(Object value) {
                // The adapter reports a position, which indexes appPackages, so that array lines
                // up by index with appNames shown in the list.
                int id = (int) value;
                AdManager.getInstance().openStoreLink(MainActivity.this, appPackages[id]);
            }
        });
        appList.setAdapter(adapter);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Passing null keeps each menu icon's own colours instead of applying a tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // These views are looked up last; onBackPressed depends on adPanel being set here.
        adPanel = findViewById(R.id.adViewmain);
        cancelButton = findViewById(R.id.cancel);
        previewImage = findViewById(R.id.image);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.yourvideo) {
            action = "action_video_folder";
            Intent intent = new Intent(MainActivity.this, MyVideoActivity.class);
            startActivity(intent);
        }

        if (id == R.id.youraudio) {
            action = "action_audio_folder";
            Intent intent = new Intent(MainActivity.this, AudioPlay.class);
            startActivity(intent);
        } else if (id == R.id.rate) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            startActivity(intent);
        } else if (id == R.id.more) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy-policy/"));
            // The link opens only when some installed app can handle it.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (id == R.id.share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Photo Video Editor (Open it editingPosition Google Play Store to Download the Application)");
            intent.putExtra(Intent.EXTRA_TEXT, "Please try this amazing app\n" + appUrl + "");
            // The share text goes through a chooser so the user picks the target app.
            startActivity(Intent.createChooser(intent, "Share via"));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed after every item, including items that match none of the branches.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * True when either the mobile or the Wi-Fi network is in state CONNECTED. Other network types
     * are not checked.
     */
    public boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Returns true only when the metadata reports a video track ("yes"). Any exception while
     * reading, such as an unreadable path, gives false.
     */
    public boolean isVideoValid(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String hasVideo = retriever
                    .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            boolean isVideo = "yes".equals(hasVideo);
            retriever.release();
            if (isVideo) return true;
        } catch (Exception e) {
        }
        return false;
    }

    // Opens the media picker; the chosen items come back in onActivityResult with request code 23.
    public void openPicker(int limit, boolean onlyVideos, boolean chooseMultiple, final boolean isVideo) {
        // isVideo chooses the MIME set, and true makes the selection exclusive to that one media
        // type.
        SelectionCreator creator = Matisse.from(this)
                .choose(isVideo ? MimeType.ofVideo() : MimeType.ofImage(), true);
        creator.theme(R.style.Matisse_Zhihu);
        creator.addFilter(new Filter() {
            @Override
            protected Set<MimeType> constraintTypes() {
                // Returning the same set as the picker means needFiltering applies this filter to
                // every item of the chosen kind.
                if (isVideo) {
                    return MimeType.ofVideo();
                }
                return MimeType.ofImage();
            }

            // Rejects items whose file is missing or empty.
            @Override
            public IncapableCause filter(Context context, Item item) {
                if (!needFiltering(context, item)) {
                    return null;
                }

                String path = PhotoMetadataUtils.getPath(context.getContentResolver(), item.getContentUri());
                File file = new File(path);
                // Accepts the item (null) when the file exists and has bytes. Otherwise control
                // falls through to the rejection.
                if (!(!file.exists() || file.length() == 0)) {
                    return null;
                }
                return new IncapableCause(0, context.getString(R.string.fileNotFound));
            }
        });
        creator.countable(true);
        // chooseMultiple is passed here as the showSingleMediaType flag: true for image picks,
        // false for video picks.
        creator.showSingleMediaType(chooseMultiple);
        creator.capture(false);
        creator.maxSelectable(limit);
        creator.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size));
        creator.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        creator.thumbnailScale(0.85f);
        creator.imageEngine(new GlideEngine());
        creator.originalEnable(false);
        creator.maxOriginalSize(10);
        creator.autoHideToolbarOnSingleTap(true);
        creator.forResult(23);

        // The slide transition is applied right after the picker is launched.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Scales to maxWidth keeping the aspect ratio, unless only the height is too big; then scales to maxHeight.
    public Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float originalWidth = width;
        float originalHeight = height;
        float scaledWidth = maxWidth;
        float scaledHeight = maxHeight;
        float widthRatio = originalWidth / originalHeight;
        float heightRatio = originalHeight / originalWidth;

        // Example with a 1080x1720 box: 4000x3000 has too wide a width, so it becomes 1080x810.
        // 800x2000 has only its height too big, so it becomes 688x1720. 500x400 also takes the
        // first branch and is enlarged to 1080x864.
        if (originalWidth > scaledWidth || originalHeight <= scaledHeight) {
            scaledHeight = scaledWidth * heightRatio;
        } else {
            scaledWidth = scaledHeight * widthRatio;
        }

        // Casting truncates fractional sizes. A filter value of false skips bilinear filtering.
        return Bitmap.createScaledBitmap(bm, (int) scaledWidth, (int) scaledHeight, false);
    }

    public void updateAdVisibility() {
        // Called once from onCreate, so the container keeps the visibility from that moment.
        if (hasNetwork()) {
            adContainerView.setVisibility(View.VISIBLE);
        } else {
            adContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the main thread to decode, downscale and save each chosen image, then opens
     * NextActivity with the folder that holds them.
     */
    private class ImageExportTask extends AsyncTask<String, String, Void> {

        private File outputDir;
        private ArrayList<String> imagePaths;

        public ImageExportTask(ArrayList<String> paths) {
            this.imagePaths = paths;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused by later exports. Making it not cancelable
            // keeps it up until onPostExecute dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(MainActivity.this, R.style.AppCompatAlertDialogStyle);
                progressDialog.setMessage(getResources().getString(R.string.loading));
            }
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(String... params) {

            int pathLength = imagePaths.size();
            // A fresh array each run, with one slot per path.
            thumbnails = new Bitmap[pathLength];
            String path = StorageUtils.getMediaDirectory("image", MainActivity.this);

            // The dot prefix makes the folder hidden. It sits under the image media directory from
            // StorageUtils.
            outputDir = new File(path + "/.TestVideoImages");
            if (!outputDir.exists()) {
                outputDir.mkdir();
            } else {
                // Deletes files left from an earlier export so the folder holds only this run's
                // images. Subfolders are kept.
                if (outputDir.listFiles().length > 0) {
                    File[] listFiles = outputDir.listFiles();
                    for (File file : listFiles) {
                        if (!file.isDirectory()) {
                            file.delete();
                        }
                    }
                }
            }

            BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            // imageOptions decodes at half the width and height. thumbOptions samples more
            // coarsely, since thumbnails end up 200 pixels on one side.
            imageOptions.inSampleSize = 2;
            thumbOptions.inSampleSize = 6;
            Bitmap[] image = new Bitmap[pathLength];
            for (int x = 0; x <= pathLength - 1; x++) {
                File file = new File(imagePaths.get(x));
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The full image is fitted to the screen width and to the screen height minus 200
                // pixels.
                int height = displayMetrics.heightPixels - 200;
                int width = displayMetrics.widthPixels;
                Bitmap b = ImageFileHelper.getInstance().getRotatedBitmapWithOptions(file.getAbsolutePath(), imageOptions);
                image[x] = scaleBitmap(b, width, height);
                Bitmap thumb = ImageFileHelper.getInstance().getRotatedBitmapWithOptions(file.getAbsolutePath(), thumbOptions);
                thumbnails[x] = scaleBitmap(thumb, 200, 200);
                // Names follow selection order: image0.jpg, image1.jpg and so on.
                String filename = "image" + x + ".jpg";

                File f = new File(outputDir, filename);
                // A failure while writing one image is swallowed, so the loop moves on and that
                // index has no file.
                try {
                    FileOutputStream outputStream = new FileOutputStream(f);
                    try {
                        // Written as JPEG at quality 90.
                        image[x].compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    // The full-size bitmap is recycled once written. Thumbnails stay in the static
                    // array for the next screen.
                    if (image[x] != null && !image[x].isRecycled()) {
                        image[x].recycle();
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // isDestroyed exists only from API 17, so older devices skip the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }

            // The path list is cleared once the export has finished.
            if (!imagePaths.isEmpty())
                imagePaths.clear();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Intent intent = new Intent(MainActivity.this, NextActivity.class);
            // NextActivity receives the folder path under the key filenew.
            intent.putExtra("filenew", outputDir.getPath());
            startActivity(intent);
        }
    }
}
