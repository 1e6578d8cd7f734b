/*
 * Turns a set of picked photos into a slideshow video. It previews the frames, lets the user
 * rotate, edit, retime and re-theme them, and plays an optional music track. Two modes share the
 * same methods, chosen by MainActivity.pickMode. In mode 1 each photo sits in a themed frame
 * template built by applySlides and addSlide; otherwise one preview image is shown over a blurred,
 * black or white backdrop. Saving runs prepareSave, then renderSlides writes image0.jpg onward
 * into a temporary folder, encodeVideo builds the video, and addMusicToVideo merges any chosen
 * track before VideoPlayer opens the result, while click handlers, animation listeners and encoder
 * callbacks share frameIndex, currentIndex, musicPlayer and renderProgress.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.PhotoVideoEditorAndMaker.Model.PhotoSlot;
import com.LorlaRel.PhotoVideoEditorAndMaker.Model.SlideTemplate;
import com.LorlaRel.PhotoVideoEditorAndMaker.Model.SlotImageView;
import com.LorlaRel.PhotoVideoEditorAndMaker.Model.VideoEncoder;
import ffmpeg.CompressionListener;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.ImageFileHelper;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.InterstitialAdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements View.OnClickListener only for the thumbnail strip; every other control in onCreate
 * gets its own anonymous listener.
 */
public class NextActivity extends Activity implements View.OnClickListener {

    ImageView stopButton;
    ImageView settingButton;
    ImageView backButton;
    /**
     * Static hand-off of the frame being edited. The edit button stores frameBitmaps[currentIndex]
     * here just before starting Edit, so it points at a bitmap this activity still holds and
     * recycles in onDestroy.
     */
    public static Bitmap editSourceBitmap;
    LinearLayout watermarkLayout;
    @BindView(R.id.adContainerView)
    RelativeLayout adContainerView;
    ImageView cancelButton;
    HorizontalScrollView themeScroll;
    /**
     * Tracks whether filterList is hidden. onBackPressed reads it first, so every control that
     * hides the list also sets this back to true to keep the two in step.
     */
    boolean filterHidden = true;
    LinearLayout saveLayout;
    Bitmap blurBitmap;
    /**
     * Static, so it outlives any instance. onActivityResult loads whatever path it holds when the
     * music screen returns RESULT_OK.
     */
    public static String pendingMusicPath;

    /**
     * Request code for the MusicDisplay launch. onActivityResult acts only when this code comes
     * back together with RESULT_OK.
     */
    private static final int REQUEST_MUSIC = 200;
    private boolean musicPending = false;
    boolean useBlurBackground;
    private boolean watermarkPending = false;
    ProgressDialog loadingDialog;

    ImageView previewImage, backgroundImage;
    RelativeLayout mainLayout, frameLayout;
    Intent launchIntent;
    ImageView playButton;
    ImageView saveButton;
    LinearLayout thumbnailContainer;
    Button permanentButton;
    View musicButton;
    AlertDialog backgroundDialog;
    View timeButton, editLayout, themeLayout;

    VideoEncoder videoEncoder;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String musicPath = null;
    String outputPath = null;
    /**
     * frameBitmaps holds what the plain preview shows and what gets captured. originalBitmaps
     * starts as the very same Bitmap objects and only diverges after a rotation or an edit.
     * thumbnailBitmaps is assigned the MainActivity.thumbnails array itself, so a write into it
     * also changes that array.
     */
    Bitmap[] frameBitmaps, originalBitmaps, thumbnailBitmaps;
    /**
     * One view per frame in the strip. Each view's id is its index, so onClick can map a tap back
     * to a frame.
     */
    ImageView[] thumbnailViews;

    View rotationButton;
    RecyclerView filterList;
    Bitmap cachedBitmap;

    File outputFile;
    Dialog timeDialog;

    Button saveWithWatermarkButton;
    private TextView progressText;
    /**
     * The slot views of the slide last passed to showSlide. showSlide rebuilds this array on every
     * call, so it belongs to the visible template slide.
     */
    private SlotImageView[] currentSlideViews;
    private String currentCaption;
    /**
     * Six themes, indexed as the theme buttons are: button i applies themes.get(i), and buttons 2
     * to 5 pass through the unlock check first.
     */
    ArrayList<ArrayList<SlideTemplate>> themes;

    ImageView musicIcon;
    private AlertDialog progressAlert;
    private Runnable updatePreviewTask = new Runnable() {
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (renderedBitmap != null) {
                frameBitmaps[currentIndex] = renderedBitmap.copy(renderedBitmap.getConfig(), true);
            }

            if (MainActivity.pickMode == 1) {
                for (int i = 0; i < currentSlideViews.length; i++) {
                    currentSlideViews[i].setImageBitmap(renderedBitmap);
                }
            } else {
                previewImage.setImageBitmap(frameBitmaps[currentIndex]);
                if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
                    renderedBitmap.recycle();
                }
            }
        }
    };

    /**
     * The next frame the running animation will show. It is reset to 0 at each start and pinned to
     * frameCount - 1 when a run reaches the end.
     */
    int frameIndex;
    SlideAnimation slideAnimation;
    int timeStyle;
    RelativeLayout[] themeButtons;
    boolean themeHidden;
    /**
     * Fixed per-step time for resetAnimation, the quick pass that beginRender runs. The user's
     * time choice changes only slideAnimation.
     */
    int animationDuration;
    /**
     * Set once in the constructor from MainActivity.thumbnails, so that array must be filled
     * before this activity is created. The per-frame arrays in onCreate are all sized from it.
     */
    int frameCount;
    Bitmap renderedBitmap;
    SlideAnimation resetAnimation;
    File slideshowDir;
    File tempVideoFile;
    /**
     * When true, the save button goes straight to prepareSave and renderSlides leaves the
     * watermark off. renderSlides then sets it back to false, so a skip covers one export.
     */
    boolean skipWatermark;
    boolean layoutAdjusted = false;
    /**
     * Fraction shown in the progress dialog, shared by the encode and music-merge callbacks. It is
     * kept below 1 until completion, and each stage resets it to 0 before the next one begins.
     */
    float renderProgress;
    String sourcePath;
    File tempImageDir;
    ProgressDialog renderDialog;
    MediaPlayer musicPlayer;
    ImageView[] slideViews;
    ArrayList<SlideTemplate> currentSlides;
    File[] imageFiles;
    File tempVideoDir;
    int currentIndex;
    Drawable blurDrawable;

    @Override
    public void onClick(View view) {
        // Thumbnail ids run from 0 to frameCount - 1, so the loop finds the tapped index. In
        // template mode showSlide also swaps the visible themed slide to match.
        for (int i = 0; i <= this.frameCount - 1; i++) {
            if (view.getId() == i) {
                this.currentIndex = i;
                this.previewImage.setImageBitmap(this.frameBitmaps[i]);
                if (MainActivity.pickMode == 1) {
                    this.currentIndex = i;
                    this.showSlide(i);
                }
            }
        }
    }

    /**
     * Runs before onCreate and reads MainActivity.thumbnails.length, so that array must already be
     * set when the activity is constructed.
     */
    public NextActivity() {
        this.frameCount = MainActivity.thumbnails.length;
        this.skipWatermark = false;
        this.musicPath = null;
        // 400 ms per step for resetAnimation. slideAnimation gets its duration in onCreate from
        // the saved time style.
        this.animationDuration = 400;

        // Six slots, one for each theme button that initThemeButtons looks up.
        this.themeButtons = new RelativeLayout[6];
        this.filterHidden = true;
        this.themeHidden = true;

        this.renderProgress = 0.0F;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed pick from the music screen loads a track, and the path is read from the
        // static pendingMusicPath.
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK) {
            this.loadMusic(pendingMusicPath);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost open panel first: the filter list, then the save choices. Only
        // after both are closed does it ask, by snackbar, whether to leave.
        if (!this.filterHidden) {
            this.filterHidden = true;
            this.filterList.setVisibility(View.GONE);
        } else {
            if (this.saveLayout.getVisibility() == View.VISIBLE) {
                this.saveLayout.setVisibility(View.GONE);
                this.saveWithWatermarkButton.setVisibility(View.VISIBLE);
            } else {
                Snackbar snackbar = Snackbar.make(this.rotationButton, "Do you want to exit?", Snackbar.LENGTH_LONG);
                snackbar.setAction("OK", new View.OnClickListener() {
                    public void onClick(View view) {
                        // Stops playback so the track does not keep going while the activity
                        // finishes. MainActivity.pendingCount is set to 1 on the way out.
                        if (musicPlayer != null) {
                            if (musicPlayer.isPlaying()) {
                                musicPlayer.stop();
                            }
                        }

                        MainActivity.pendingCount = 1;
                        // NextActivity.super calls Activity's own back handling and skips this
                        // override, so the activity finishes instead of running the panel checks
                        // again.
                        NextActivity.super.onBackPressed();
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.orange));
                snackbar.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nextactivity);

        // Fills the @BindView field adContainerView, which the ad setup below uses. It has to come
        // after setContentView, because the binding looks views up in that layout.
        ButterKnife.bind(this);

        // If temp.mp3 exists in the app's files storage it becomes the initial track. Without it
        // musicPath stays null, and encodeVideo then skips the music stage.
        File audioFile = new File(this.getFilesDir(), "/temp.mp3");
        if (audioFile.exists()) {
            this.loadMusic(audioFile.getPath());
        }

        // Built before the mode branch below, which applies theme 0 straight away in template
        // mode.
        this.themes = this.buildThemes();

        videoEncoder = VideoEncoder.getInstance();
        // The banner view is created in code, given the unit id from resources and loaded through
        // AdManager. The interstitial manager is set up with the application context.
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.add_id));
        this.adContainerView.addView(adView);
        AdManager.getInstance().loadBanner(this, adView);
        InterstitialAdManager.getInstance(this.getApplicationContext());

        this.adContainerView.setVisibility(View.GONE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // renderDialog covers the quick pass started by beginRender. The resetAnimation listener
        // dismisses it when that pass ends.
        renderDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        renderDialog.setMessage("Rendering");
        prefsEditor = prefs.edit();
        // timeStyle indexes the per-frame time from 0 to 4, stored under the same textstyle key
        // that showTimeDialog writes. It defaults to 0, which is 500 ms.
        timeStyle = prefs.getInt("textstyle", 0);
        mainLayout = findViewById(R.id.mainlayout);
        thumbnailContainer = findViewById(R.id.linear1);
        settingButton = findViewById(R.id.setting);
        backgroundImage = findViewById(R.id.imageback);
        stopButton = findViewById(R.id.stop);
        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.save);
        musicButton = findViewById(R.id.music);
        playButton = findViewById(R.id.play);
        timeButton = findViewById(R.id.time);
        rotationButton = findViewById(R.id.rotation);
        themeLayout = findViewById(R.id.theme);
        editLayout = findViewById(R.id.edit);
        frameLayout = findViewById(R.id.framelayout);

        filterList = findViewById(R.id.filterhorizontal);
        themeScroll = findViewById(R.id.themefilter);
        musicIcon = findViewById(R.id.music1);

        // All per-frame arrays take frameCount as their length. thumbnailBitmaps is replaced by
        // MainActivity.thumbnails a few lines down.
        frameBitmaps = new Bitmap[frameCount];
        originalBitmaps = new Bitmap[frameCount];
        thumbnailBitmaps = new Bitmap[frameCount];
        thumbnailViews = new ImageView[frameCount];
        slideViews = new SlotImageView[frameCount];

        previewImage = findViewById(R.id.imageori);

        launchIntent = getIntent();
        watermarkLayout = findViewById(R.id.watermark);
        cancelButton = findViewById(R.id.cancel);
        // The filenew extra names the folder that holds the exported frames read below.
        sourcePath = launchIntent.getStringExtra("filenew");

        // listFiles gives no order; the export named the frames image0.jpg, image1.jpg... in pick order.
        imageFiles = new File[frameCount];
        for (int i = 0; i < frameCount; i++) {
            imageFiles[i] = new File(sourcePath, "image" + i + ".jpg");
        }
        thumbnailBitmaps = MainActivity.thumbnails;

        // Template mode hides the plain preview and the backdrop, applies theme 0, wires the theme
        // buttons and hides the plain-only controls. Plain mode does the reverse.
        if (MainActivity.pickMode == 1) {
            // post defers this until after the first layout, when mainLayout has real sizes. For
            // example, a 1080 x 1600 layout gives (1600 - 1080) / 2 = 260 px, the top edge of a
            // width-sized square centred vertically.
            watermarkLayout.post(new Runnable() {
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watermarkLayout.getLayoutParams();
                    params.topMargin = (mainLayout.getHeight() - mainLayout.getWidth()) / 2;
                    watermarkLayout.setLayoutParams(params);
                }
            });

            previewImage.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.GONE);
            this.applySlides(this.themes.get(0), this.imageFiles);
            settingButton.setVisibility(View.GONE);
            this.initThemeButtons();
            editLayout.setVisibility(View.GONE);
        } else {
            settingButton.setVisibility(View.VISIBLE);
            themeLayout.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
        }

        int index;
        // Loads every frame with its rotation applied. frameBitmaps and originalBitmaps begin as
        // one shared Bitmap per index, and each thumbnail gets its index as id.
        for (index = 0; index <= frameCount - 1; ++index) {
            this.originalBitmaps[index] = this.frameBitmaps[index] = ImageFileHelper.getInstance().getRotatedBitmap(this.imageFiles[index].toString());
            this.thumbnailViews[index] = new ImageView(this);

            ActionBar.LayoutParams thumbParams = new ActionBar.LayoutParams((int) getResources().getDimension(R.dimen.height), (int) getResources().getDimension(R.dimen.height));
            thumbParams.setMargins(10, 5, 10, 5);
            this.thumbnailViews[index].setLayoutParams(thumbParams);
            this.thumbnailViews[index].setPadding(15, 0, 15, 0);
            this.thumbnailViews[index].setImageBitmap(this.thumbnailBitmaps[index]);
            this.thumbnailViews[index].setId(index);
            this.thumbnailContainer.addView(this.thumbnailViews[index]);

            // Looked up by id right after adding, which finds this same view because ids 0 upward
            // are unique within the strip.
            this.thumbnailContainer.findViewById(index).setOnClickListener(this);
        }

        // Only plain mode needs the blurred backdrop, made from the first frame. It is kept in
        // blurDrawable so the background dialog can switch back to it later.
        if (MainActivity.pickMode != 1) {
            this.blurBitmap = this.createBlurredBitmap(this, this.frameBitmaps[0]);
            this.blurDrawable = new BitmapDrawable(this.getResources(), this.blurBitmap);
            backgroundImage.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            this.backgroundImage.setImageDrawable(blurDrawable);
        }

        watermarkLayout = findViewById(R.id.watermark);
        cancelButton = findViewById(R.id.cancel);
        saveLayout = findViewById(R.id.savelayout);
        permanentButton = findViewById(R.id.permanent);
        // If the watermark is already removed, the overlay is hidden; otherwise only
        // watermarkPending is set. Either way the save panel closes without saving.
        permanentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NextActivity.this.isWatermarkRemoved()) {
                    NextActivity.this.watermarkLayout.setVisibility(View.GONE);
                } else {
                    NextActivity.this.watermarkPending = true;
                }
                NextActivity.this.saveLayout.setVisibility(View.GONE);
            }
        });

        saveWithWatermarkButton = findViewById(R.id.savewithwater);
        // Saves now with the watermark kept. skipWatermark is cleared before prepareSave so that
        // renderSlides keeps the watermark.
        this.saveWithWatermarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.saveLayout.setVisibility(View.GONE);
                NextActivity.this.skipWatermark = false;
                NextActivity.this.prepareSave();
            }
        });

        this.watermarkLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.watermarkPending = false;
            }
        });
        // Both animations start as SlideAnimation(0, 0, 0, 0). slideAnimation plays the user-timed
        // preview; resetAnimation plays the fixed 400 ms pass started by beginRender.
        slideAnimation = new SlideAnimation(0.0f, 0.0f, 0.0f, 0.0f);
        resetAnimation = new SlideAnimation(0.0f, 0.0f, 0.0f, 0.0f);
        resetAnimation.setDuration(animationDuration);

        // timeStyle 0 to 4 maps to 500, 1000, 2000, 3000 and 4000 ms per frame. Any other value
        // keeps the default duration.
        if (timeStyle == 0) {
            this.slideAnimation.setDuration(500);
        } else if (timeStyle == 1) {
            this.slideAnimation.setDuration(1000);
        } else if (timeStyle == 2) {
            this.slideAnimation.setDuration(2000);
        } else if (timeStyle == 3) {
            this.slideAnimation.setDuration(3000);
        } else if (timeStyle == 4) {
            this.slideAnimation.setDuration(4000);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.onBackPressed();
            }
        });

        // Closes both panels and stops any running preview first. It then saves at once when the
        // watermark is removed or skipped; otherwise it opens the save choices.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.filterList.setVisibility(View.GONE);
                NextActivity.this.filterHidden = true;
                NextActivity.this.themeScroll.setVisibility(View.GONE);
                NextActivity.this.themeHidden = true;
                if (NextActivity.this.slideAnimation.hasStarted()) {
                    NextActivity.this.playButton.setVisibility(View.VISIBLE);
                    NextActivity.this.stopButton.setVisibility(View.GONE);
                    NextActivity.this.mainLayout.clearAnimation();
                    if (musicPlayer != null) {
                        // A stopped MediaPlayer cannot start again until it is prepared. So the
                        // player is released and replaced by a fresh, prepared one on the same
                        // musicPath, and the next onAnimationStart plays from the beginning.
                        if (musicPlayer.isPlaying()) {
                            musicPlayer.stop();
                            musicPlayer.release();
                            musicPlayer = new MediaPlayer();
                            try {
                                musicPlayer.setDataSource(musicPath);
                                musicPlayer.prepare();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (isWatermarkRemoved()) {
                    NextActivity.this.prepareSave();
                } else {
                    if (skipWatermark) {
                        prepareSave();
                    } else {
                        NextActivity.this.saveLayout.setVisibility(View.VISIBLE);
                        NextActivity.this.saveWithWatermarkButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Opens the music screen only when music is unlocked, with the result coming back through
        // onActivityResult as REQUEST_MUSIC; otherwise only musicPending is set. A running preview
        // is stopped in either case.
        musicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.filterList.setVisibility(View.GONE);
                NextActivity.this.filterHidden = true;
                NextActivity.this.themeScroll.setVisibility(View.GONE);
                NextActivity.this.themeHidden = true;
                if (NextActivity.this.isMusicUnlocked()) {
                    Intent intent = new Intent(NextActivity.this, MusicDisplay.class);
                    NextActivity.this.startActivityForResult(intent, REQUEST_MUSIC);
                } else {
                    NextActivity.this.musicPending = true;
                }

                if (NextActivity.this.slideAnimation.hasStarted()) {
                    NextActivity.this.playButton.setVisibility(View.VISIBLE);
                    NextActivity.this.stopButton.setVisibility(View.GONE);
                    NextActivity.this.mainLayout.clearAnimation();
                    if (musicPlayer != null) {
                        if (musicPlayer.isPlaying()) {
                            musicPlayer.stop();
                            musicPlayer.release();
                            musicPlayer = new MediaPlayer();
                            try {
                                musicPlayer.setDataSource(musicPath);
                                musicPlayer.prepare();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    playButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            }
        });

        // restartSlideshow runs slideAnimation from frame 0 at the user's chosen duration.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.restartSlideshow();
            }
        });

        rotationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.filterList.setVisibility(View.GONE);
                NextActivity.this.filterHidden = true;
                NextActivity.this.themeScroll.setVisibility(View.GONE);
                NextActivity.this.themeHidden = true;
                // postRotate(90) turns the image clockwise on screen and swaps width and height,
                // so 800 x 600 becomes 600 x 800. Each press adds another quarter turn.
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                Matrix originalMatrix = new Matrix();
                originalMatrix.postRotate(90.0f);

                // Template mode rotates the first slot's bitmap of the current slide and shows it
                // in every slot view of the visible slide. It stores the result back on the slot,
                // so the next rotation starts from it.
                if (MainActivity.pickMode == 1) {
                    Bitmap rotated = currentSlides.get(currentIndex).slots.get(0).bitmap;
                    int i = 0;
                    rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, true);

                    while (i < currentSlideViews.length) {
                        currentSlideViews[i].setImageBitmap(rotated);
                        ++i;
                    }

                    currentSlides.get(currentIndex).slots.get(0).bitmap = rotated;
                } else {
                    // Plain mode rotates both the shown frame and its original so they keep the
                    // same orientation. createBitmap with a rotating matrix returns new bitmaps,
                    // so after this the two are separate objects even if they were shared before.
                    frameBitmaps[currentIndex] = Bitmap.createBitmap(frameBitmaps[currentIndex], 0, 0, frameBitmaps[currentIndex].getWidth(), frameBitmaps[currentIndex].getHeight(), matrix, true);

                    originalBitmaps[currentIndex] = Bitmap.createBitmap(originalBitmaps[currentIndex], 0, 0, originalBitmaps[currentIndex].getWidth(), originalBitmaps[currentIndex].getHeight(), originalMatrix, true);
                    previewImage.setImageBitmap(frameBitmaps[currentIndex]);
                }
            }
        });

        // Toggles the theme strip and closes the filter list, keeping themeHidden matched to the
        // strip's visibility.
        themeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NextActivity.this.filterList.setVisibility(View.GONE);
                NextActivity.this.filterHidden = true;
                if (NextActivity.this.themeHidden) {
                    NextActivity.this.themeScroll.setVisibility(View.VISIBLE);
                    NextActivity.this.themeHidden = false;
                } else {
                    NextActivity.this.themeScroll.setVisibility(View.GONE);
                    NextActivity.this.themeHidden = true;
                }
            }
        });
        // Stops the preview and swaps stop for play. A playing track is replaced by a fresh
        // prepared player so the next play starts it from the top.
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.filterList.setVisibility(View.GONE);
                NextActivity.this.filterHidden = true;
                NextActivity.this.themeScroll.setVisibility(View.GONE);
                NextActivity.this.themeHidden = true;
                NextActivity.this.playButton.setVisibility(View.VISIBLE);
                NextActivity.this.stopButton.setVisibility(View.GONE);
                NextActivity.this.mainLayout.clearAnimation();
                if (NextActivity.this.musicPlayer != null) {
                    if (NextActivity.this.musicPlayer.isPlaying()) {
                        NextActivity.this.musicPlayer.stop();
                        NextActivity.this.musicPlayer.release();
                        NextActivity.this.musicPlayer = new MediaPlayer();

                        try {
                            NextActivity.this.musicPlayer.setDataSource(NextActivity.this.musicPath);
                            NextActivity.this.musicPlayer.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        });

        // Closes both strips before opening the time dialog.
        timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NextActivity.this.filterList.setVisibility(View.GONE);
                NextActivity.this.filterHidden = true;
                NextActivity.this.themeScroll.setVisibility(View.GONE);
                NextActivity.this.themeHidden = true;
                NextActivity.this.showTimeDialog();
            }
        });

        // Choice 0 is black, 1 is the blurred first frame and 2 is white. The blur reuses
        // blurDrawable from onCreate, and the colour choices clear the image so the colour shows
        // through.
        this.settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence[] items = new CharSequence[]{"Black Background", "Blur Background", "White Background"};
                AlertDialog.Builder builder = new AlertDialog.Builder(NextActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("Select Size of Video");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            NextActivity.this.useBlurBackground = false;
                            NextActivity.this.backgroundImage.setBackgroundColor(ContextCompat.getColor(NextActivity.this, R.color.black));
                            NextActivity.this.backgroundImage.setImageBitmap(null);
                        } else if (which == 1) {
                            NextActivity.this.useBlurBackground = true;
                            NextActivity.this.backgroundImage.setBackgroundColor(ContextCompat.getColor(NextActivity.this, R.color.transparent));
                            NextActivity.this.backgroundImage.setImageDrawable(NextActivity.this.blurDrawable);
                        } else if (which == 2) {
                            NextActivity.this.useBlurBackground = false;
                            NextActivity.this.backgroundImage.setBackgroundColor(ContextCompat.getColor(NextActivity.this, R.color.white));
                            NextActivity.this.backgroundImage.setImageBitmap(null);
                        }

                        NextActivity.this.backgroundDialog.dismiss();
                    }
                });
                NextActivity.this.backgroundDialog = builder.create();
                NextActivity.this.backgroundDialog.show();
            }
        });

        // Stops playback, passes the current frame through the static editSourceBitmap and its
        // index as the position extra, then starts Edit. onResume later reads pendingAction and
        // pendingEditPath to take the result back.
        editLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.themeScroll.setVisibility(View.GONE);
                NextActivity.this.themeHidden = true;
                NextActivity.this.filterList.setVisibility(View.GONE);
                filterHidden = true;

                if (NextActivity.this.slideAnimation.hasStarted()) {
                    NextActivity.this.playButton.setVisibility(View.VISIBLE);
                    NextActivity.this.stopButton.setVisibility(View.GONE);
                    NextActivity.this.mainLayout.clearAnimation();
                    if (NextActivity.this.musicPlayer != null) {
                        if (NextActivity.this.musicPlayer.isPlaying()) {
                            NextActivity.this.musicPlayer.stop();
                            NextActivity.this.musicPlayer.release();
                            NextActivity.this.musicPlayer = new MediaPlayer();
                            try {
                                NextActivity.this.musicPlayer.setDataSource(NextActivity.this.musicPath);
                                NextActivity.this.musicPlayer.prepare();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    playButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
                editSourceBitmap = frameBitmaps[currentIndex];
                Intent intent = new Intent(NextActivity.this, Edit.class);
                intent.putExtra("position", currentIndex);
                NextActivity.this.startActivity(intent);
            }
        });

        // Drives the preview: each repeat shows the next frame and restarts the animation on
        // mainLayout, and the end of the run resets the track.
        this.slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                NextActivity.this.playButton.setVisibility(View.VISIBLE);
                NextActivity.this.stopButton.setVisibility(View.GONE);
                // Replaces a playing track with a fresh prepared one, so the next play starts the
                // music from the beginning.
                NextActivity.this.restartMusic();
            }

            public void onAnimationRepeat(Animation animation) {
                // Trace with frameCount 3: the repeats show frames 0, 1 and 2 as frameIndex climbs
                // to 3. That last step clears the animation and pins frameIndex and currentIndex
                // at 2.
                if (NextActivity.this.frameIndex < NextActivity.this.frameCount) {
                    if (MainActivity.pickMode == 1) {
                        NextActivity.this.showSlide(NextActivity.this.frameIndex);
                    } else {
                        NextActivity.this.previewImage.setImageBitmap(NextActivity.this.frameBitmaps[NextActivity.this.frameIndex]);
                    }

                    NextActivity.this.mainLayout.startAnimation(animation);
                    ++NextActivity.this.frameIndex;
                    NextActivity.this.currentIndex = NextActivity.this.frameIndex;
                    if (NextActivity.this.frameIndex == NextActivity.this.frameCount) {
                        NextActivity.this.mainLayout.clearAnimation();
                        NextActivity.this.currentIndex = NextActivity.this.frameIndex = NextActivity.this.frameCount - 1;
                        NextActivity.this.playButton.setVisibility(View.VISIBLE);
                        NextActivity.this.stopButton.setVisibility(View.GONE);
                        NextActivity.this.restartMusic();
                    }
                } else {
                    NextActivity.this.mainLayout.clearAnimation();
                }
            }

            // Starts the prepared track together with the animation and swaps play for stop.
            public void onAnimationStart(Animation animation) {
                if (NextActivity.this.musicPlayer != null) {
                    NextActivity.this.musicPlayer.start();
                }

                NextActivity.this.playButton.setVisibility(View.GONE);
                NextActivity.this.stopButton.setVisibility(View.VISIBLE);
            }
        });

        // Same stepping as slideAnimation but with no music. In template mode each step calls
        // showSlide, and the end of the pass dismisses renderDialog; play and stop both stay
        // hidden while it runs.
        this.resetAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                NextActivity.this.playButton.setVisibility(View.VISIBLE);
                NextActivity.this.stopButton.setVisibility(View.GONE);
                NextActivity.this.mainLayout.clearAnimation();
                if (NextActivity.this.renderDialog.isShowing()) {
                    NextActivity.this.renderDialog.dismiss();
                }
            }

            public void onAnimationRepeat(Animation animation) {
                if (NextActivity.this.frameIndex < NextActivity.this.frameCount) {
                    if (MainActivity.pickMode == 1) {
                        NextActivity.this.showSlide(NextActivity.this.frameIndex);
                    }

                    NextActivity.this.mainLayout.startAnimation(animation);
                    NextActivity.this.frameIndex = NextActivity.this.frameIndex + 1;
                    NextActivity.this.currentIndex = NextActivity.this.frameIndex;
                    if (NextActivity.this.frameIndex == NextActivity.this.frameCount) {
                        NextActivity.this.mainLayout.clearAnimation();
                        NextActivity.this.currentIndex = NextActivity.this.frameIndex = NextActivity.this.frameCount - 1;
                        NextActivity.this.playButton.setVisibility(View.VISIBLE);
                        NextActivity.this.stopButton.setVisibility(View.GONE);
                        if (NextActivity.this.renderDialog.isShowing()) {
                            NextActivity.this.renderDialog.dismiss();
                        }
                    }
                } else {
                    NextActivity.this.mainLayout.clearAnimation();
                }
            }

            public void onAnimationStart(Animation animation) {
                NextActivity.this.playButton.setVisibility(View.GONE);
                NextActivity.this.stopButton.setVisibility(View.GONE);
            }
        });

        // The filter list scrolls horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.filterList.setLayoutManager(layoutManager);

        // Template mode opens with a quick pass over the theme-0 slides that applySlides built
        // above.
        if (MainActivity.pickMode == 1) {
            this.beginRender();
        }
        // Shows the pro badge on the music control while music is locked.
        this.updateProBadge();
    }

    /**
     * Themes 2 to 5 are applied only when themes are unlocked; a tap while they are locked does
     * nothing.
     */
    private void selectPremiumTheme(int index) {
        if (isThemesUnlocked()) {
            applySlides(themes.get(index), imageFiles);
            beginRender();
        }
    }

    // Frame templates per theme; slot positions refer to a 450x450 design.
    private ArrayList<ArrayList<SlideTemplate>> buildThemes() {
        // Builds six themes, each with five templates of one slot and a 450 x 450 design size.
        // addSlide later scales slot positions from that design to the on-screen size.
        ArrayList<ArrayList<SlideTemplate>> allThemes = new ArrayList<>();

        ArrayList<SlideTemplate> birthday = new ArrayList<>();
        ArrayList<PhotoSlot> slots = new ArrayList<>();
        slots.add(new PhotoSlot(42.0f, 30.0f, 364.0f, 340.0f, false, 0));
        // Each template pairs its slot list with a frame drawable and the 450 x 450 design size.
        birthday.add(new SlideTemplate(slots, R.drawable.birthday1, 0, 450.0f, 450.0f, 1));
        // A fresh slot list for each template, so no two templates share a list.
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(42.0f, 32.0f, 364.0f, 340.0f, false, 0));
        birthday.add(new SlideTemplate(slots, R.drawable.birthday2, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(43.0f, 41.0f, 364.0f, 340.0f, false, 0));
        birthday.add(new SlideTemplate(slots, R.drawable.birthday3, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(43.0f, 37.0f, 364.0f, 340.0f, false, 0));
        birthday.add(new SlideTemplate(slots, R.drawable.birthday4, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(43.0f, 30.0f, 364.0f, 340.0f, false, 0));
        birthday.add(new SlideTemplate(slots, R.drawable.birthday5, 0, 450.0f, 450.0f, 1));
        allThemes.add(birthday);

        ArrayList<SlideTemplate> christmas = new ArrayList<>();
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(38.0f, 38.0f, 373.0f, 373.0f, false, 0));
        christmas.add(new SlideTemplate(slots, R.drawable.christmas1, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(38.0f, 37.0f, 373.0f, 373.0f, false, 0));
        christmas.add(new SlideTemplate(slots, R.drawable.christmas2, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(38.0f, 38.0f, 373.0f, 373.0f, false, 0));
        christmas.add(new SlideTemplate(slots, R.drawable.christmas3, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(38.0f, 38.0f, 373.0f, 373.0f, false, 0));
        christmas.add(new SlideTemplate(slots, R.drawable.christmas4, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(38.0f, 38.0f, 373.0f, 373.0f, false, 0));
        christmas.add(new SlideTemplate(slots, R.drawable.christmas5, 0, 450.0f, 450.0f, 1));
        allThemes.add(christmas);

        ArrayList<SlideTemplate> diwali = new ArrayList<>();
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(104.0f, 59.0f, 277.0f, 329.0f, false, 0));
        diwali.add(new SlideTemplate(slots, R.drawable.diwali1, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(84.0f, 96.0f, 267.0f, 274.0f, false, 0));
        diwali.add(new SlideTemplate(slots, R.drawable.diwali2, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(82.0f, 80.0f, 287.0f, 274.0f, false, 0));
        diwali.add(new SlideTemplate(slots, R.drawable.diwali3, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(80.0f, 69.0f, 296.0f, 265.0f, false, 0));
        diwali.add(new SlideTemplate(slots, R.drawable.diwali4, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(77.0f, 85.0f, 296.0f, 296.0f, false, 0));
        diwali.add(new SlideTemplate(slots, R.drawable.diwali5, 0, 450.0f, 450.0f, 1));
        allThemes.add(diwali);

        ArrayList<SlideTemplate> friendship = new ArrayList<>();
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(33.0f, 32.0f, 385.0f, 385.0f, false, 0));
        friendship.add(new SlideTemplate(slots, R.drawable.friendship1, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(33.0f, 33.0f, 385.0f, 385.0f, false, 0));
        friendship.add(new SlideTemplate(slots, R.drawable.friendship2, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(33.0f, 33.0f, 385.0f, 385.0f, false, 0));
        friendship.add(new SlideTemplate(slots, R.drawable.friendship3, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(33.0f, 33.0f, 385.0f, 385.0f, false, 0));
        friendship.add(new SlideTemplate(slots, R.drawable.friendship4, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(33.0f, 33.0f, 385.0f, 385.0f, false, 0));
        friendship.add(new SlideTemplate(slots, R.drawable.friendship5, 0, 450.0f, 450.0f, 1));
        allThemes.add(friendship);

        ArrayList<SlideTemplate> love = new ArrayList<>();
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(0.0f, 0.0f, 450.0f, 450.0f, false, 0));
        love.add(new SlideTemplate(slots, R.drawable.love1, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(0.0f, 0.0f, 450.0f, 450.0f, false, 0));
        love.add(new SlideTemplate(slots, R.drawable.love2, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(0.0f, 0.0f, 450.0f, 450.0f, false, 0));
        love.add(new SlideTemplate(slots, R.drawable.love3, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(0.0f, 0.0f, 450.0f, 450.0f, false, 0));
        love.add(new SlideTemplate(slots, R.drawable.love4, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(0.0f, 0.0f, 450.0f, 450.0f, false, 0));
        love.add(new SlideTemplate(slots, R.drawable.love5, 0, 450.0f, 450.0f, 1));
        allThemes.add(love);

        ArrayList<SlideTemplate> newYear = new ArrayList<>();
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(78.0f, 73.0f, 303.0f, 303.0f, false, 0));
        newYear.add(new SlideTemplate(slots, R.drawable.newyear1, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(0.0f, 0.0f, 450.0f, 450.0f, false, 0));
        newYear.add(new SlideTemplate(slots, R.drawable.newyear2, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(11.0f, 32.0f, 427.0f, 387.0f, false, 0));
        newYear.add(new SlideTemplate(slots, R.drawable.newyear3, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(0.0f, 0.0f, 450.0f, 440.0f, false, 0));
        newYear.add(new SlideTemplate(slots, R.drawable.newyear4, 0, 450.0f, 450.0f, 1));
        slots = new ArrayList<>();
        slots.add(new PhotoSlot(87.0f, 85.0f, 290.0f, 288.0f, false, 0));
        newYear.add(new SlideTemplate(slots, R.drawable.newyear5, 0, 450.0f, 450.0f, 1));
        allThemes.add(newYear);

        return allThemes;
    }

    /**
     * The pro badge stays visible while music is locked and is hidden once it unlocks.
     */
    private void updateProBadge() {
        findViewById(R.id.ivProMusic).setVisibility(!isMusicUnlocked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Child 1 of each theme button is shown for themes 2 to 5 while themes are locked, matching
     * the check in selectPremiumTheme. Themes 0 and 1 never show it.
     */
    private void updateThemeBadges() {
        for (int i = 0; i < themeButtons.length; i++) {
            RelativeLayout button = themeButtons[i];
            if (i > 1 && !isThemesUnlocked()) {
                button.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                button.getChildAt(1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The quick pass: resetAnimation at 400 ms per step. startAnimation only schedules the run, so
     * resetting frameIndex and the repeat count right after it still takes effect before the first
     * callback.
     */
    private void startSlideshow() {
        this.filterList.setVisibility(View.GONE);
        filterHidden = true;
        themeScroll.setVisibility(View.GONE);
        themeHidden = true;
        this.mainLayout.startAnimation(this.resetAnimation);
        this.frameIndex = 0;
        // frameCount - 1 repeats gives one step for each frame after the first; for example, 5
        // frames give 4 repeats.
        this.resetAnimation.setRepeatCount(this.frameCount - 1);
    }

    private void restartSlideshow() {
        this.filterList.setVisibility(View.GONE);
        this.filterHidden = true;
        this.themeScroll.setVisibility(View.GONE);
        this.themeHidden = true;
        this.mainLayout.startAnimation(this.slideAnimation);
        this.frameIndex = 0;
        // Same scheduling as startSlideshow, but with the user-timed slideAnimation and its music.
        this.slideAnimation.setRepeatCount(this.frameCount - 1);
    }

    /**
     * Stops any running preview and music, then starts rendering. Template mode renders at once;
     * plain mode first makes the preview layouts square and waits 200 ms.
     */
    private void prepareSave() {
        if (this.slideAnimation.hasStarted()) {
            this.playButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
            this.mainLayout.clearAnimation();
            if (this.musicPlayer != null) {
                if (this.musicPlayer.isPlaying()) {
                    this.musicPlayer.stop();
                    this.musicPlayer.release();
                    this.musicPlayer = new MediaPlayer();
                    try {
                        this.musicPlayer.setDataSource(this.musicPath);
                        this.musicPlayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        this.loadingDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        this.loadingDialog.setMessage(this.getResources().getString(R.string.loading));

        if (MainActivity.pickMode == 1) {
            this.renderSlides();
        } else {
            this.layoutAdjusted = true;
            RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) this.mainLayout.getLayoutParams();
            // The preview is forced to a square of MainActivity.displayWidth, so every captured frame
            // has the same dimensions for the encoder.
            mainParams.width = MainActivity.displayWidth;
            mainParams.height = MainActivity.displayWidth;
            // The backdrop and the preview get the same square as mainLayout, all centred, so the
            // image sits centred in every capture.
            mainParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.mainLayout.setLayoutParams(mainParams);

            RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) this.previewImage.getLayoutParams();
            previewParams.width = MainActivity.displayWidth;
            previewParams.height = MainActivity.displayWidth;
            previewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.previewImage.setLayoutParams(previewParams);

            RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) this.backgroundImage.getLayoutParams();
            backgroundParams.width = MainActivity.displayWidth;
            backgroundParams.height = MainActivity.displayWidth;
            backgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.backgroundImage.setLayoutParams(backgroundParams);
            // Shows the current frame in the resized preview; renderSlides then steps through
            // every frame itself.
            this.previewImage.setImageBitmap(this.frameBitmaps[this.currentIndex]);

            // The 200 ms delay lets the new layout sizes apply before captureView reads the views'
            // widths and heights.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    NextActivity.this.renderSlides();
                }
            }, 200);
        }
    }

    /**
     * Releases any previous player before creating a new one, then prepares the given path. On
     * failure the error is only printed, and musicPath stays set to that path.
     */
    private void loadMusic(String path) {
        this.musicPath = path;
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
        }
        this.musicPlayer = new MediaPlayer();

        try {
            this.musicPlayer.setDataSource(this.musicPath);
            this.musicPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the template views for a theme. It releases the old slides, clears frameLayout,
     * then gives each photo its own copy of a template by cycling through the theme: with 5
     * templates and 7 photos, photos 5 and 6 get templates 0 and 1.
     */
    private void applySlides(ArrayList<SlideTemplate> slides, File[] files) {
        if (slides == this.currentSlides) {
            return;
        }

        this.releaseSlides();
        this.frameLayout.removeAllViews();
        ArrayList<SlideTemplate> copies = new ArrayList<>();
        int i;
        for (i = 0; i < files.length; ++i) {
            // One copy per photo, so the container and slot views that addSlide stores on it are
            // not shared between photos that use the same template.
            copies.add(new SlideTemplate(slides.get(i % slides.size())));
        }

        for (i = 0; i < files.length; ++i) {
            this.addSlide(copies.get(i), files[i].getPath());
        }

        // currentSlides is set only after every slide is added, and then slide 0 is made visible.
        this.currentSlides = copies;
        this.showSlide(0);
    }

    /**
     * Makes one template slide the visible one and points currentSlideViews at its slot views. An
     * index past the list, or no slides yet, changes nothing.
     */
    private void showSlide(int index) {
        if (this.currentSlides == null || this.currentSlides.size() <= index) {
            return;
        }

        for (int i = 0; i < this.currentSlides.size(); i = i + 1) {
            this.currentSlides.get(i).container.setVisibility(View.GONE);
        }

        this.currentSlides.get(index).container.setVisibility(View.VISIBLE);
        this.currentCaption = this.currentSlides.get(index).slots.get(0).caption;
        this.currentSlideViews = new SlotImageView[this.currentSlides.get(index).slots.size()];
        for (int i = 0; i < this.currentSlides.get(index).slots.size(); i++) {
            this.currentSlideViews[i] = (SlotImageView) this.currentSlides.get(index).slots.get(i).view;
        }
    }

    /**
     * Captures each frame as image{i}.jpg in a hidden .test_image folder under the image media
     * directory, then calls encodeVideo. The names match the image%d.jpg pattern that encodeVideo
     * gives the encoder.
     */
    private void renderSlides() {
        String path = StorageUtils.getMediaDirectory("image", this);

        this.tempImageDir = new File(path + "/.test_image");
        if (!this.tempImageDir.exists()) {
            this.tempImageDir.mkdir();
        }

        // The dialog's hint view is returned at once and later updated by the encoder callbacks.
        // It is null-checked before every write.
        this.progressText = this.showLoadingDialog();
        if (progressText != null) {
            this.progressText.setText("Initializing Process\nPlease Wait");
        }

        if (MainActivity.pickMode == 1) {
            // With no slides built, the method returns before capturing or encoding.
            if (this.currentSlides == null) {
                return;
            }
            for (int i = 0; i < this.currentSlides.size(); i = i + 1) {
                // Each slide is made visible before it is drawn; view.draw paints its current
                // state straight into the bitmap.
                this.showSlide(i);
                Bitmap bitmap = this.captureView(this.currentSlides.get(i).container);

                // The watermark is stamped into the pixels only when it is neither removed nor
                // skipped for this export.
                if (!this.isWatermarkRemoved() && !this.skipWatermark) {
                    this.applyWatermark(bitmap);
                }

                String fileName = "image" + i + ".jpg";
                File imageFile = new File(this.tempImageDir, fileName);

                try {
                    FileOutputStream stream = new FileOutputStream(imageFile);
                    try {
                        // JPEG at quality 80. An exception while writing is caught, and the loop
                        // moves on to the next frame.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        stream.flush();
                    } finally {
                        stream.close();
                    }
                } catch (Exception ignored) {
                }
            }

            this.encodeVideo();
            // After encoding starts, the overlay is set. If the watermark stays, the overlay is
            // shown without cancel and the method returns; otherwise a one-time skip is cleared
            // and the overlay hides with cancel shown.
            if (!this.isWatermarkRemoved()) {
                if (!this.skipWatermark) {
                    this.watermarkLayout.setVisibility(View.VISIBLE);
                    this.cancelButton.setVisibility(View.GONE);
                    return;
                }
                this.skipWatermark = false;
            }
            this.watermarkLayout.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.VISIBLE);
        } else {
            // Plain mode settles the overlay first, because the capture loop below draws
            // mainLayout as it stands. A one-time skip is cleared here.
            if (!this.isWatermarkRemoved()) {
                if (!this.skipWatermark) {
                    this.watermarkLayout.setVisibility(View.VISIBLE);
                    this.cancelButton.setVisibility(View.GONE);
                } else {
                    this.skipWatermark = false;
                    this.watermarkLayout.setVisibility(View.GONE);
                    this.cancelButton.setVisibility(View.VISIBLE);
                }
            } else {
                this.watermarkLayout.setVisibility(View.GONE);
                this.cancelButton.setVisibility(View.VISIBLE);
            }

            // Each frame is set on the preview, and mainLayout is drawn into a new bitmap straight
            // away, giving one JPEG per frame.
            for (int i = 0; i < this.frameCount; ++i) {
                NextActivity.this.previewImage.setImageBitmap(this.frameBitmaps[i]);
                Bitmap bitmap = this.captureView(mainLayout);
                String fileName = "image" + i + ".jpg";
                File imageFile = new File(NextActivity.this.tempImageDir, fileName);
                try {
                    FileOutputStream stream = new FileOutputStream(imageFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        stream.flush();
                    } finally {
                        stream.close();
                    }
                } catch (Exception ignored) {
                }
            }

            if (!this.layoutAdjusted) {
                RelativeLayout.LayoutParams watermarkParams = (RelativeLayout.LayoutParams) this.watermarkLayout.getLayoutParams();
                watermarkParams.topMargin = (int) this.getResources().getDimension(R.dimen.marginTop);
                watermarkParams.leftMargin = (int) this.getResources().getDimension(R.dimen.marginLeft);
                this.watermarkLayout.setLayoutParams(watermarkParams);
            }
            this.encodeVideo();
        }
    }

    /**
     * Creates the output folders, names the files, picks a frame rate from timeStyle and starts
     * VideoEncoder.createVideo. On completion the listener either finishes up or hands over to
     * addMusicToVideo.
     */
    public void encodeVideo() {
        if (this.progressText != null) {
            this.progressText.setText("Creating Video\nPlease Wait\n0%");
        }

        String basePath = StorageUtils.getMediaDirectory("video", this);

        // Finished videos go to VideoEditorSlide_Show. A hidden .ImageVideoEditortest folder holds
        // the silent video while music is merged.
        slideshowDir = new File(basePath + "/" + "VideoEditorSlide_Show");
        if (!slideshowDir.exists()) {
            slideshowDir.mkdirs();
        }

        tempVideoDir = new File(basePath + "/" + ".ImageVideoEditortest");
        if (!tempVideoDir.exists()) {
            tempVideoDir.mkdirs();
        }

        // The name is built from the date plus a 24-hour time, for example
        // "Slide20240305-15-12-45.mp4". The format never ends in '.', so ".mp4" is always the
        // extension chosen.
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
        String format = date.format(new Date());
        String tempname = timeFormat.format(new Date());
        String outputName = timeFormat.format(new Date());
        String tempExt = tempname.endsWith(".") ? "mp4" : ".mp4";
        String outputExt = outputName.endsWith(".") ? "mp4" : ".mp4";
        tempname = "Slide" + format + "-" + tempname + tempExt;
        outputName = "Slide" + format + "-" + outputName + outputExt;
        tempVideoFile = new File(tempVideoDir, tempname);
        outputFile = new File(slideshowDir, outputName);
        // tempname is reused as the input pattern: %d stands for 0, 1, 2 and onward, matching the
        // image{i}.jpg names that renderSlides wrote.
        tempname = tempImageDir.toString() + "/image%d.jpg";

        try {
            // Frame rate per selected display time
            String fps;
            // Without music the encoder writes straight to the final file. With music it writes to
            // the temp file, and addMusicToVideo produces the final one.
            if (this.musicPath == null) {
                outputPath = outputFile.toString();

                // One image is shown per frame at this rate. "2" gives 0.5 s per image and "1/4"
                // gives 4 s, matching the 500 to 4000 ms preview durations chosen by timeStyle 0
                // to 4.
                if (timeStyle == 0) {
                    fps = "2";
                } else if (timeStyle == 1) {
                    fps = "1";
                } else if (timeStyle == 2) {
                    fps = "1/2";
                } else if (timeStyle == 3) {
                    fps = "1/3";
                } else if (timeStyle == 4) {
                    fps = "1/4";
                } else {
                    fps = "2";
                }
            } else {
                outputPath = tempVideoFile.toString();

                if (timeStyle == 0) {
                    fps = "2";
                } else if (timeStyle == 1) {
                    fps = "1";
                } else if (timeStyle == 2) {
                    fps = "1/2";
                } else if (timeStyle == 3) {
                    fps = "1/3";
                } else if (timeStyle == 4) {
                    fps = "1/4";
                } else {
                    fps = "2";
                }
            }

            this.videoEncoder.createVideo(tempname, this.outputPath, fps, new CompressionListener() {
                public void onProgress(float progress) {
                    // Each callback first checks isDestroyed so it does not touch a torn-down
                    // activity. isDestroyed needs API 17, hence the version guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (NextActivity.this.isDestroyed()) {
                            return;
                        }
                    }

                    // The cast saturates at Integer.MAX_VALUE when progress * 100 reaches it or is
                    // infinite, so such a report is not used. The last value steps up by 0.1, or
                    // by 0.01 from 0.9, and stays below 1.
                    if (((int) (progress * 100.0f)) == Integer.MAX_VALUE) {
                        if (renderProgress >= 0.9f && renderProgress < 1.0f) {
                            renderProgress = renderProgress + 0.01f;
                        } else {
                            if (renderProgress < 0.9f) {
                                renderProgress = renderProgress + 0.1f;
                            }
                        }

                        if (renderProgress >= 1.0f) {
                            renderProgress = 0.99f;
                        }
                    } else {
                        // A usable report is shown one step ahead: 0.3 shows 40% and 0.95 shows
                        // 96%. Anything of 1.0 or more is held at 99% until onComplete writes
                        // 100%.
                        renderProgress = progress;
                        if (progress >= 0.9f && progress < 1.0f) {
                            renderProgress = progress + 0.01f;
                        } else {
                            if (renderProgress < 0.9f) {
                                renderProgress = renderProgress + 0.1f;
                            }
                        }

                        if (renderProgress >= 1.0f) {
                            renderProgress = 0.99f;
                        }
                    }

                    // Concatenating with "" calls toString on the styled text, so the <b> styling
                    // is dropped and only the number and % remain.
                    final String percentText = "" + Html.fromHtml("<b>" + ((int) (renderProgress * 100.0f)) + "%</b> ");
                    // Posted to the UI thread, so the TextView is touched there whatever thread
                    // the encoder reports on.
                    NextActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (NextActivity.this.progressText != null) {
                                NextActivity.this.progressText.setText("Creating Video\nPlease Wait\n" + percentText);
                            }
                        }
                    });
                }

                public void onError() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (NextActivity.this.isDestroyed()) {
                            return;
                        }
                    }

                    // On an encoder error the progress dialog is closed and nothing else is done.
                    NextActivity.this.dismissAlert();
                }

                public void onComplete() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (NextActivity.this.isDestroyed()) {
                            return;
                        }
                    }

                    NextActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            String doneText = "" + Html.fromHtml("<b>100%</b> ");

                            if (NextActivity.this.progressText != null) {
                                NextActivity.this.progressText.setText("Creating video\nPlease Wait\n" + doneText);
                            }

                            // After 500 ms at 100%, the no-music path cleans up and opens the
                            // video, while the music path resets the counter and starts the merge.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        if (NextActivity.this.isDestroyed()) {
                                            return;
                                        }
                                    }
                                    if (NextActivity.this.musicPath == null) {
                                        NextActivity.this.dismissAlert();

                                        String zeroText = "" + Html.fromHtml("<b>0%</b> ");

                                        if (NextActivity.this.progressText != null) {
                                            NextActivity.this.progressText.setText("Creating Video\nPlease Wait\n" + zeroText);
                                        }

                                        renderProgress = 0.0f;
                                        // Deletes every file in the frame folder before the folder
                                        // itself, since File.delete removes only empty
                                        // directories.
                                        if (NextActivity.this.tempImageDir.isDirectory()) {
                                            String[] names = tempImageDir.list();
                                            int i = 0;
                                            while (i < names.length) {
                                                new File(tempImageDir, names[i]).delete();
                                                ++i;
                                            }
                                        }
                                        tempImageDir.delete();

                                        // The new file is handed to the media scanner both before
                                        // and after the player screen is started.
                                        ImageFileHelper.getInstance().scanFile(NextActivity.this, outputFile.toString());
                                        // VideoPlayer receives the output path as filenew, plus
                                        // value 1 and isVideo true.
                                        Intent intent = new Intent(NextActivity.this, VideoPlayer.class);
                                        intent.putExtra("filenew", NextActivity.this.outputFile.toString());
                                        intent.putExtra("value", 1);
                                        intent.putExtra("isVideo", true);
                                        startActivity(intent);
                                        ImageFileHelper.getInstance().scanFile(NextActivity.this, outputFile.toString());
                                    } else {
                                        String zeroText = "" + Html.fromHtml("<b>0%</b> ");

                                        if (progressText != null) {
                                            progressText.setText("Adding Music\nPlease Wait\n" + zeroText);
                                        }
                                        renderProgress = 0.0f;

                                        try {
                                            // An IOException from the merge setup is only printed,
                                            // and the dialog stays as it is.
                                            addMusicToVideo();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 500);
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Five choices map to timeStyle 0 to 4, which is 500 to 4000 ms. Each one saves the choice
     * under textstyle, updates slideAnimation at once and closes the dialog; the saved index also
     * sets the encoder frame rate in encodeVideo.
     */
    public void showTimeDialog() {
        this.timeDialog = new Dialog(this);
        this.timeDialog.setContentView(R.layout.styledialog);
        this.timeDialog.setTitle("Select time for each frame");
        this.timeDialog.setCancelable(true);

        RelativeLayout style1Layout = this.timeDialog.findViewById(R.id.style1);
        RelativeLayout style2Layout = this.timeDialog.findViewById(R.id.style2);
        RelativeLayout style3Layout = this.timeDialog.findViewById(R.id.style3);
        RelativeLayout style4Layout = this.timeDialog.findViewById(R.id.style4);
        RelativeLayout style5Layout = this.timeDialog.findViewById(R.id.style5);

        ImageView style1Icon = this.timeDialog.findViewById(R.id.style1icon);
        ImageView style2Icon = this.timeDialog.findViewById(R.id.style2icon);
        ImageView style3Icon = this.timeDialog.findViewById(R.id.style3icon);
        ImageView style4Icon = this.timeDialog.findViewById(R.id.style4icon);
        ImageView style5Icon = this.timeDialog.findViewById(R.id.style5icon);

        // Reread from preferences so the marked option matches what was last saved.
        this.timeStyle = this.prefs.getInt("textstyle", 0);

        if (this.timeStyle == 0) {
            style1Icon.setImageDrawable(this.getResources().getDrawable(R.mipmap.on));
        } else if (this.timeStyle == 1) {
            style2Icon.setImageDrawable(this.getResources().getDrawable(R.mipmap.on));
        } else if (this.timeStyle == 2) {
            style3Icon.setImageDrawable(this.getResources().getDrawable(R.mipmap.on));
        } else if (this.timeStyle == 3) {
            style4Icon.setImageDrawable(this.getResources().getDrawable(R.mipmap.on));
        } else if (this.timeStyle == 4) {
            style5Icon.setImageDrawable(this.getResources().getDrawable(R.mipmap.on));
        }

        style1Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing all five icons first leaves exactly one marked after the next line.
                NextActivity.this.resetStyleIcons(style1Icon, style2Icon, style3Icon, style4Icon, style5Icon);
                style1Icon.setImageDrawable(NextActivity.this.getResources().getDrawable(R.mipmap.on));
                // apply writes the preference in the background. timeStyle is also set directly,
                // so the next export uses the choice even before that write lands.
                NextActivity.this.prefsEditor.putInt("textstyle", 0);
                NextActivity.this.prefsEditor.apply();
                NextActivity.this.timeStyle = 0;
                NextActivity.this.slideAnimation.setDuration(500);

                NextActivity.this.timeDialog.dismiss();
                NextActivity.this.timeDialog = null;
            }
        });

        style2Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.resetStyleIcons(style1Icon, style2Icon, style3Icon, style4Icon, style5Icon);
                style2Icon.setImageDrawable(NextActivity.this.getResources().getDrawable(R.mipmap.on));
                NextActivity.this.prefsEditor.putInt("textstyle", 1);
                NextActivity.this.prefsEditor.apply();
                NextActivity.this.timeStyle = 1;
                NextActivity.this.slideAnimation.setDuration(1000);

                NextActivity.this.timeDialog.dismiss();
                NextActivity.this.timeDialog = null;
            }
        });

        style3Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.resetStyleIcons(style1Icon, style2Icon, style3Icon, style4Icon, style5Icon);
                style3Icon.setImageDrawable(NextActivity.this.getResources().getDrawable(R.mipmap.on));
                NextActivity.this.prefsEditor.putInt("textstyle", 2);
                NextActivity.this.prefsEditor.apply();
                NextActivity.this.timeStyle = 2;
                NextActivity.this.slideAnimation.setDuration(2000);
                NextActivity.this.timeDialog.dismiss();
                NextActivity.this.timeDialog = null;
            }
        });

        style4Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.resetStyleIcons(style1Icon, style2Icon, style3Icon, style4Icon, style5Icon);
                style4Icon.setImageDrawable(NextActivity.this.getResources().getDrawable(R.mipmap.on));
                NextActivity.this.prefsEditor.putInt("textstyle", 3);
                NextActivity.this.prefsEditor.apply();
                NextActivity.this.timeStyle = 3;
                NextActivity.this.slideAnimation.setDuration(3000);
                NextActivity.this.timeDialog.dismiss();
                NextActivity.this.timeDialog = null;
            }
        });

        style5Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.resetStyleIcons(style1Icon, style2Icon, style3Icon, style4Icon, style5Icon);
                style5Icon.setImageDrawable(NextActivity.this.getResources().getDrawable(R.mipmap.on));
                NextActivity.this.prefsEditor.putInt("textstyle", 4);
                NextActivity.this.prefsEditor.apply();
                NextActivity.this.timeStyle = 4;
                NextActivity.this.slideAnimation.setDuration(4000);
                NextActivity.this.timeDialog.dismiss();
                NextActivity.this.timeDialog = null;
            }
        });

        this.timeDialog.show();
    }

    @Override
    public void onPause() {
        // Pauses rather than stops, so the player stays prepared at its position.
        if (this.musicPlayer != null) {
            if (this.musicPlayer.isPlaying()) {
                this.musicPlayer.pause();
            }
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and every slide and recycles the bitmaps held here. The isRecycled
        // checks matter because frameBitmaps and originalBitmaps can hold the same object at an
        // index.
        if (this.musicPlayer != null) {
            if (this.musicPlayer.isPlaying()) {
                this.musicPlayer.stop();
            }
            this.musicPlayer.release();
        }

        this.releaseSlides();
        int i;
        for (i = 0; i < this.frameBitmaps.length; ++i) {
            if (this.frameBitmaps[i] != null) {
                if (!this.frameBitmaps[i].isRecycled()) {
                    this.frameBitmaps[i].recycle();
                }
            }

            // thumbnailBitmaps is the MainActivity.thumbnails array, so these recycles reach the
            // bitmaps that array still holds.
            if (this.thumbnailBitmaps[i] != null) {
                if (!this.thumbnailBitmaps[i].isRecycled()) {
                    this.thumbnailBitmaps[i].recycle();
                }
            }

            if (this.originalBitmaps[i] != null) {
                if (!this.originalBitmaps[i].isRecycled()) {
                    this.originalBitmaps[i].recycle();
                }
            }
        }

        if (this.blurBitmap != null) {
            if (!this.blurBitmap.isRecycled()) {
                this.blurBitmap.recycle();
            }
        }

        if (this.cachedBitmap != null) {
            if (!this.cachedBitmap.isRecycled()) {
                this.cachedBitmap.recycle();
            }
        }

        super.onDestroy();
    }

    /**
     * Lets each template slide free what it holds; with no slides built yet, nothing happens.
     */
    protected void releaseSlides() {
        if (this.currentSlides != null) {
            for (int i = 0; i < this.currentSlides.size(); i = i + 1) {
                this.currentSlides.get(i).release();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pendingAction 0 only redraws the current frame and thumbnail. A value of 1 means an edit
        // result is waiting.
        if (pendingAction == 0) {
            previewImage.setImageBitmap(this.frameBitmaps[currentIndex]);
            thumbnailViews[currentIndex].setImageBitmap(this.thumbnailBitmaps[currentIndex]);
        } else if (pendingAction == 1) {
            // Reset first so an edit result is applied once only.
            pendingAction = 0;
            if (pendingEditPath != null) {
                // The edited file replaces both the frame and its original as one shared bitmap. A
                // 200 x 200 thumbnail is made from it, and the file is deleted once it has been
                // loaded.
                Bitmap edited = BitmapFactory.decodeFile(pendingEditPath);
                this.frameBitmaps[currentIndex] = edited;
                this.originalBitmaps[currentIndex] = edited;
                // Writing thumbnailBitmaps[currentIndex] also writes into MainActivity.thumbnails,
                // since it is the same array.
                this.thumbnailBitmaps[currentIndex] = Bitmap.createScaledBitmap(this.frameBitmaps[currentIndex], 200, 200, true);
                previewImage.setImageBitmap(this.frameBitmaps[currentIndex]);
                thumbnailViews[currentIndex].setImageBitmap(this.thumbnailBitmaps[currentIndex]);
                File editedFile = new File(pendingEditPath);
                if (editedFile.exists()) {
                    editedFile.delete();
                }
            } else {
                this.previewImage.setImageBitmap(this.frameBitmaps[this.currentIndex]);
                this.thumbnailViews[this.currentIndex].setImageBitmap(this.thumbnailBitmaps[this.currentIndex]);
            }
        }

        if (this.musicPlayer != null) {
            // Both branches do the same thing: a track still playing on return is stopped and
            // replaced by a fresh prepared player, so the next preview starts it from the top.
            if (this.slideAnimation.hasEnded()) {
                if (this.musicPlayer.isPlaying()) {
                    this.musicPlayer.stop();
                    this.musicPlayer = new MediaPlayer();
                    try {
                        this.musicPlayer.setDataSource(this.musicPath);
                        this.musicPlayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (this.musicPlayer.isPlaying()) {
                this.musicPlayer.stop();
                this.musicPlayer = new MediaPlayer();
                try {
                    this.musicPlayer.setDataSource(this.musicPath);
                    this.musicPlayer.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The watermark overlay and its cancel button show again on every resume unless the
        // watermark is removed or skipped.
        if (!this.isWatermarkRemoved() && !this.skipWatermark) {
            this.watermarkLayout.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
        } else {
            this.watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Themes 0 and 1 apply directly, while 2 to 5 go through selectPremiumTheme's unlock check.
     * Each apply is followed by beginRender's quick pass over the new slides.
     */
    private void initThemeButtons() {
        themeButtons[0] = findViewById(R.id.theme0);
        themeButtons[1] = findViewById(R.id.theme1);
        themeButtons[2] = findViewById(R.id.theme2);
        themeButtons[3] = findViewById(R.id.theme3);
        themeButtons[4] = findViewById(R.id.theme4);
        themeButtons[5] = findViewById(R.id.theme5);
        themeButtons[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.applySlides(NextActivity.this.themes.get(0), NextActivity.this.imageFiles);
                NextActivity.this.beginRender();
            }
        });
        themeButtons[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.applySlides(NextActivity.this.themes.get(1), NextActivity.this.imageFiles);
                NextActivity.this.beginRender();
            }
        });
        themeButtons[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.selectPremiumTheme(2);
            }
        });
        themeButtons[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.selectPremiumTheme(3);
            }
        });
        themeButtons[4].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.selectPremiumTheme(4);
            }
        });
        themeButtons[5].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NextActivity.this.selectPremiumTheme(5);
            }
        });
        updateThemeBadges();
    }

    /**
     * Shows the non-cancelable renderDialog, stops a running preview and its music, then starts
     * the quick resetAnimation pass; the end of that pass dismisses the dialog.
     */
    public void beginRender() {
        this.renderDialog.show();
        this.renderDialog.setCancelable(false);
        // The play button is hidden while the slideshow plays.
        if (this.playButton.getVisibility() != View.VISIBLE) {
            this.playButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
            this.mainLayout.clearAnimation();
            if (this.musicPlayer != null) {
                if (this.musicPlayer.isPlaying()) {
                    this.musicPlayer.stop();
                    this.musicPlayer.release();
                    this.musicPlayer = new MediaPlayer();
                    try {
                        this.musicPlayer.setDataSource(this.musicPath);
                        this.musicPlayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            this.playButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
        }

        this.startSlideshow();
    }

    /**
     * All three unlock checks ask the App object at the moment of the call, so each use sees its
     * current flags.
     */
    public boolean isMusicUnlocked() {
        return ((App) getApplication()).isMusicEnabled();
    }

    public boolean isThemesUnlocked() {
        return ((App) getApplication()).isThemeEnabled();
    }

    public boolean isWatermarkRemoved() {
        return ((App) getApplication()).isWaterEnabled();
    }

    /**
     * Places one photo in a slot: the view gets the slot size times the scale and the slot's
     * scaled x and y. With scale 2, a slot at (42, 30) sized 364 x 340 lands at (84, 60) sized 728
     * x 680.
     */
    private void addSlideImage(SlideTemplate slide, PhotoSlot template, float scaleX, float scaleY, String path, FrameLayout frameLayout) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(((int) (template.width * scaleX)), (int) (template.height * scaleY));

        SlotImageView imageView = new SlotImageView(this);
        // scaledWidth and scaledHeight record the whole slide's scaled size, not the slot's.
        template.scaledWidth = ((int) (slide.width * scaleX));
        template.scaledHeight = ((int) (slide.height * scaleY));

        // The full file is decoded and kept on the slot, where rotation later reads it back.
        imageView.setImageBitmap(template.bitmap = BitmapFactory.decodeFile(path));
        template.bind(path, imageView);
        imageView.setX(template.x * scaleX);
        imageView.setY(template.y * scaleY);
        imageView.setLayoutParams(params);
        frameLayout.addView(imageView);
    }

    /**
     * Static hand-back from editing. onResume reads pendingEditPath only when pendingAction is 1,
     * and then resets pendingAction to 0.
     */
    public static String pendingEditPath;
    static int pendingAction = 0;

    /**
     * Posted to the UI thread because encoder callbacks call it; a dismiss that throws is caught
     * and printed.
     */
    public void dismissAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressAlert != null) {
                        progressAlert.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the file's duration in ms from its metadata. release is wrapped because it can
     * declare IOException, and a missing duration makes parseLong throw NumberFormatException.
     */
    public int getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(time);
    }

    /**
     * The view must already be laid out, because a zero width or height makes createBitmap throw.
     * The result is mutable ARGB_8888 at the view's current size.
     */
    public Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Draws the watermark resource into the top-right corner of the bitmap in place and returns
     * the same bitmap. A 1080-wide frame with a 300-wide mark puts it at x 780, y 0, and the
     * bitmap must be mutable, as captureView's are.
     */
    public Bitmap applyWatermark(Bitmap backgroundBitmap) {
        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.mipmap.watermark);
        Canvas canvas = new Canvas(backgroundBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int watermarkX = backgroundBitmap.getWidth() - watermark.getWidth();
        canvas.drawBitmap(watermark, watermarkX, 0, paint);
        return backgroundBitmap;
    }

    /**
     * Sets all five icons to off; callers then mark the chosen one.
     */
    public void resetStyleIcons(final ImageView style1Icon, final ImageView style2Icon, final ImageView style3Icon, final ImageView style4Icon, final ImageView style5Icon) {
        style1Icon.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style2Icon.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style3Icon.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style4Icon.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style5Icon.setImageDrawable(getResources().getDrawable(R.mipmap.off));
    }

    /**
     * Does nothing unless a track is playing. A playing track is replaced by a fresh prepared
     * player, so the next start begins at zero.
     */
    private void restartMusic() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = new MediaPlayer();
                try {
                    musicPlayer.setDataSource(musicPath);
                    musicPlayer.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares the track's length with the silent video's, then asks VideoEncoder.addAudio to
     * merge them into outputFile, passing whether the video is the shorter. On completion it
     * deletes the frames and the temp video, closes the dialog and opens the result.
     */
    protected void addMusicToVideo() throws IOException {
        // A short-lived player only reads the track length in ms and is then released.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(musicPath));
        int audioDuration = mediaPlayer.getDuration();
        mediaPlayer.release();
        int videoDuration = getVideoDuration(tempVideoFile.toString());
        try {
            // For example, a 10000 ms video with a 180000 ms track passes true; equal lengths pass
            // false.
            boolean videoShorter = videoDuration < audioDuration;

            this.videoEncoder.addAudio(this.tempVideoFile.toString(), this.musicPath, this.outputFile.toString(), videoShorter, new CompressionListener() {
                public void onProgress(float progress) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (NextActivity.this.isDestroyed()) {
                            return;
                        }
                    }

                    // Same progress shaping as in encodeVideo, so the shown figure stays below
                    // 100% until completion; the text reads Adding Music.
                    if (((int) (progress * 100.0f)) == Integer.MAX_VALUE) {
                        if (NextActivity.this.renderProgress >= 0.9f && NextActivity.this.renderProgress < 1.0f) {
                            NextActivity.this.renderProgress = NextActivity.this.renderProgress + 0.01f;
                        } else {
                            if (NextActivity.this.renderProgress < 0.9f) {
                                NextActivity.this.renderProgress = NextActivity.this.renderProgress + 0.1f;
                            }
                        }

                        if (NextActivity.this.renderProgress >= 1.0f) {
                            NextActivity.this.renderProgress = 0.99f;
                        }
                    } else {
                        NextActivity.this.renderProgress = progress;
                        if (progress >= 0.9f && progress < 1.0f) {
                            NextActivity.this.renderProgress = progress + 0.01f;
                        } else {
                            if (NextActivity.this.renderProgress < 0.9f) {
                                NextActivity.this.renderProgress = NextActivity.this.renderProgress + 0.1f;
                            }
                        }

                        if (NextActivity.this.renderProgress >= 1.0f) {
                            NextActivity.this.renderProgress = 0.99f;
                        }
                    }

                    final String percentText = "" + Html.fromHtml("<b>" + ((int) (NextActivity.this.renderProgress * 100.0f)) + "%</b> ");
                    NextActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (NextActivity.this.progressText != null) {
                                NextActivity.this.progressText.setText("Adding Music\nPlease Wait\n" + percentText);
                            }
                        }
                    });
                }

                public void onError() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (NextActivity.this.isDestroyed()) {
                            return;
                        }
                    }

                    NextActivity.this.dismissAlert();
                }

                public void onComplete() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (NextActivity.this.isDestroyed()) {
                            return;
                        }
                    }

                    NextActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (NextActivity.this.progressText != null) {
                                NextActivity.this.progressText.setText("Adding Music\nPlease Wait\n" + "100%");
                            }

                            // The frames are deleted file by file, then the empty folder itself.
                            if (NextActivity.this.tempImageDir.isDirectory()) {
                                String[] names = NextActivity.this.tempImageDir.list();
                                int i;
                                for (i = 0; i < names.length; i = i + 1) {
                                    new File(NextActivity.this.tempImageDir, names[i]).delete();
                                }
                            }

                            NextActivity.this.tempImageDir.delete();
                            // The silent intermediate video is removed once the merged file has
                            // been written.
                            if (NextActivity.this.tempVideoFile.exists()) {
                                NextActivity.this.tempVideoFile.delete();
                            }
                            NextActivity.this.dismissAlert();
                            ImageFileHelper.getInstance().scanFile(NextActivity.this, NextActivity.this.outputFile.toString());
                            Intent intent = new Intent(NextActivity.this, VideoPlayer.class);
                            intent.putExtra("filenew", NextActivity.this.outputFile.toString());
                            intent.putExtra("value", 1);
                            intent.putExtra("isVideo", true);
                            startActivity(intent);
                            ImageFileHelper.getInstance().scanFile(NextActivity.this, NextActivity.this.outputFile.toString());
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one hidden FrameLayout per slide with the template's frame as foreground, drawn over
     * the photo, then adds a photo view for each slot. showSlide later makes one container
     * visible.
     */
    protected void addSlide(final SlideTemplate slide, final String path) {
        FrameLayout slideLayout = new FrameLayout(this);
        RelativeLayout.LayoutParams params = this.createSlideParams(slideLayout, slide);
        Drawable foreground = slide.getFrameDrawable(this.getResources());
        if (foreground != null) {
            slideLayout.setForeground(foreground);
        }

        this.frameLayout.addView(slideLayout);
        slide.container = slideLayout;
        slideLayout.setVisibility(View.GONE);
        int i = 0;
        // params.width is an int and slide.width a float, so this is float division: a 900 px
        // slide on a 450 design gives 2.0.
        float scaleX = params.width / slide.width;
        float scaleY = params.height / slide.height;

        while (i < slide.slots.size()) {
            this.addSlideImage(slide, slide.slots.get(i), scaleX, scaleY, path, slideLayout);
            ++i;
        }

        // Setting a listener makes the container clickable, so taps on it are consumed here and do
        // nothing.
        slideLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
    }

    /**
     * Sizes a slide from the template's display size, centres it, lets the template adjust the
     * params and sets them on parent. The same object is returned, so addSlide scales from the
     * final size.
     */
    protected RelativeLayout.LayoutParams createSlideParams(ViewGroup parent, SlideTemplate slide) {
        Point size = slide.getDisplaySize(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x, size.y);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        slide.adjustLayoutParams(this, params);
        parent.setLayoutParams(params);
        return params;
    }

    /**
     * Shrinks the source to 20%, blurs it with RenderScript's intrinsic at radius 25, the top of
     * its allowed range, then scales it to the screen width while keeping the shape. A 1000 x 800
     * frame becomes 200 x 160, then 1080 x 864 on a 1080 px screen; sources under 3 px on a side
     * round to a zero size, which createScaledBitmap rejects.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Bitmap createBlurredBitmap(Context context, Bitmap source) {
        float scaleFactor = 0.2f;
        int width = Math.round(source.getWidth() * scaleFactor);
        int height = Math.round(source.getHeight() * scaleFactor);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, width, height, false);
        Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, blurredBitmap);
        float radius = 25f;
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(blurredBitmap);
        // The small copy is recycled once the blur output has been copied into blurredBitmap.
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }
        // Back up to the screen width, keeping the frame's shape.
        return Bitmap.createScaledBitmap(blurredBitmap, MainActivity.displayWidth, MainActivity.displayWidth * height / width, true);
    }

    /**
     * Builds a non-cancelable dialog, sets its hint and returns the hint view at once so callers
     * can update the text. Creation and show run on the UI thread, straight away when called from
     * it.
     */
    public TextView showLoadingDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View contentView = View.inflate(this, R.layout.dialog_loading, null);
        builder.setView(contentView);
        final TextView hintView = contentView.findViewById(R.id.tv_hint);
        hintView.setText("Creating Video.");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progressAlert is the dialog that dismissAlert later closes.
                progressAlert = builder.create();
                progressAlert.show();
            }
        });
        return hintView;
    }
}
