/*
 * Shows a media file after it has been saved: a looping VideoView when the intent's isVideo flag
 * is set, and an ImageView otherwise, together with the file path, share buttons and a rating
 * panel. Each share button checks that its target app is installed and then hands it the file as a
 * FileProvider content URI; the More button opens the system chooser instead. Tapping one of three
 * rating choices stores an index in rating, highlights that choice and fills the info texts. The
 * rate button then acts on that index and sets the RateCheck preference, which swaps the feedback
 * panel for a horizontal list of other apps. The @BindView fields and the @OnClick handler are
 * assigned by VideoPlayer_ViewBinding when onCreate calls ButterKnife.bind.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.PhotoVideoEditorAndMaker.Model.RatingContent;
import com.LorlaRel.PhotoVideoEditorAndMaker.adapter.AppListAdapter;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AnimationHelper;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.Callback;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class VideoPlayer extends Activity {
    /**
     * These fields stay null until ButterKnife.bind runs in onCreate, so no code may touch them
     * before that call.
     */
    @BindView(R.id.adContainerView)
    RelativeLayout adContainerView;
    @BindView(R.id.moreAppsLayout)
    LinearLayout moreAppsLayout;
    @BindView(R.id.feedbackLayout)
    LinearLayout feedbackLayout;
    @BindView(R.id.appList)
    RecyclerView appList;

    @BindView(R.id.badImage)
    ImageView badImage;
    @BindView(R.id.goodImage)
    ImageView goodImage;
    @BindView(R.id.excellentImage)
    ImageView excellentImage;

    @BindView(R.id.badText)
    TextView badText;
    @BindView(R.id.goodText)
    TextView goodText;
    @BindView(R.id.excellentText)
    TextView excellentText;

    @BindView(R.id.information1)
    TextView information1;
    @BindView(R.id.information2)
    TextView information2;

    @BindView(R.id.rateimage)
    ImageView rateImage;

    @BindView(R.id.rateText)
    TextView rateText;

    @BindView(R.id.rateClick)
    LinearLayout rateclick;
    /**
     * The display width in pixels, read in onCreate. One third of it is passed to the app list
     * adapter.
     */
    int screenWidth;

    @BindView(R.id.videoview)
    VideoView videoview;
    @BindView(R.id.imageview)
    ImageView imageview;

    /**
     * Read from the isVideo intent extra, which defaults to false. It chooses which media view is
     * visible, whether playback runs, and the MIME type used when sharing.
     */
    boolean isVideo;

    /**
     * The three choice ids set rating to 0, 1 or 2, and that number indexes the parallel
     * RatingContent arrays for texts, images and backgrounds. For example, tapping good sets 1,
     * highlights the good face and shows firstInfoTexts[1] and secondInfoTexts[1]. rateClick does
     * not change rating; it acts on the stored value.
     */
    @OnClick({R.id.bad, R.id.good, R.id.excellent, R.id.rateClick})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.bad:
                rating = 0;
                // rating must be assigned before this call, because refreshRatingViews highlights
                // whichever index rating holds at that moment.
                refreshRatingViews();
                // Reveals the info texts and the rate button, which onCreate hides until a choice
                // has been made.
                setInfoVisible(true);
                information1.setText(RatingContent.firstInfoTexts[rating]);
                information2.setText(RatingContent.secondInfoTexts[rating]);
                rateImage.setImageResource(RatingContent.rateImages[rating]);
                rateText.setText(RatingContent.rateTexts[rating]);
                rateclick.setBackgroundResource(RatingContent.rateBackgrounds[rating]);
                break;

            case R.id.good:
                rating = 1;
                refreshRatingViews();
                setInfoVisible(true);
                information1.setText(RatingContent.firstInfoTexts[rating]);
                information2.setText(RatingContent.secondInfoTexts[rating]);
                rateImage.setImageResource(RatingContent.rateImages[rating]);
                rateText.setText(RatingContent.rateTexts[rating]);
                rateclick.setBackgroundResource(RatingContent.rateBackgrounds[rating]);
                break;

            case R.id.excellent:
                rating = 2;
                refreshRatingViews();
                setInfoVisible(true);
                information1.setText(RatingContent.firstInfoTexts[rating]);
                information2.setText(RatingContent.secondInfoTexts[rating]);
                rateImage.setImageResource(RatingContent.rateImages[rating]);
                rateText.setText(RatingContent.rateTexts[rating]);
                rateclick.setBackgroundResource(RatingContent.rateBackgrounds[rating]);
                break;

            case R.id.rateClick:
                // The shown code assigns rating only 0, 1 or 2. The default branch returns early
                // and skips the panel refresh.
                switch (rating) {
                    case 0: // Bad
                        // apply writes to disk asynchronously but updates the in-memory
                        // preferences at once, so the refreshRateVisibility call below already
                        // reads true.
                        prefsEditor.putBoolean("RateCheck", true);
                        prefsEditor.apply();
                        // A bad rating sends a help request to the support address taken from
                        // resources.
                        feedbackHelper.sendFeedback(VideoPlayer.this, getString(R.string.app_name) + " 3.6",
                                "Please give your suggestions, how can we improve the app..",
                                getString(R.string.emailSupport), "Help");
                        break;

                    case 1: // Good
                        prefsEditor.putBoolean("RateCheck", true);
                        prefsEditor.apply();
                        // A good rating sends a suggestion to the same support address with a
                        // different prompt and label.
                        feedbackHelper.sendFeedback(this, getString(R.string.app_name) + " 3.6",
                                "Please give your feedback here..",
                                getString(R.string.emailSupport), "Suggestion");
                        break;

                    case 2: // Excellent
                        prefsEditor.putBoolean("RateCheck", true);
                        prefsEditor.apply();
                        // Only an excellent rating goes to rateApp instead of the feedback
                        // message.
                        feedbackHelper.rateApp(VideoPlayer.this);
                        break;

                    default:
                        return;
                }

                // Reached after any of the three rate actions. Because RateCheck is now true, the
                // feedback panel is replaced by the more-apps list.
                refreshRateVisibility();
                break;
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not found, and that case
     * is reported as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * First resets all three faces to their plain drawables and black text, then highlights only
     * the face matching rating. A value outside 0 to 2 leaves all three plain.
     */
    private void refreshRatingViews() {
        badImage.setImageResource(R.drawable.badsmile);
        goodImage.setImageResource(R.drawable.good);
        excellentImage.setImageResource(R.drawable.excellent);

        badText.setTextColor(ContextCompat.getColor(this, R.color.black));
        goodText.setTextColor(ContextCompat.getColor(this, R.color.black));
        excellentText.setTextColor(ContextCompat.getColor(this, R.color.black));

        switch (rating) {
            case 0:
                badImage.setImageResource(R.drawable.badsmile1);
                badText.setTextColor(ContextCompat.getColor(this, R.color.box1));
                break;

            case 1:
                goodImage.setImageResource(R.drawable.good1);
                goodText.setTextColor(ContextCompat.getColor(this, R.color.box2));
                break;

            case 2:
                excellentImage.setImageResource(R.drawable.excellent1);
                excellentText.setTextColor(ContextCompat.getColor(this, R.color.box3));
                break;
        }

    }

    /**
     * RateCheck defaults to false, so the feedback panel shows until a rate action stores true.
     * Because the flag lives in preferences, the more-apps list then shows on every later launch
     * as well.
     */
    private void refreshRateVisibility() {
        if (preferences.getBoolean("RateCheck", false)) {
            moreAppsLayout.setVisibility(View.VISIBLE);
            feedbackLayout.setVisibility(View.GONE);
        } else {
            moreAppsLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The two info texts and the rate button are always shown or hidden together.
     */
    private void setInfoVisible(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        information1.setVisibility(visibility);
        information2.setVisibility(visibility);
        rateclick.setVisibility(visibility);
    }

    /**
     * The path from the filenew extra. It feeds the path label, the video URI and both share
     * paths. If the extra is absent, new File(filePath) throws NullPointerException.
     */
    String filePath;
    LinearLayout mainLayout;
    TextView pathText;
    ImageView facebookButton;
    ImageView instagramButton;
    ImageView emailButton;
    ImageView moreButton;
    ImageView messengerButton;
    ImageView lineButton;
    ImageView whatsappButton;
    ImageView youtubeButton;
    AdView adView;
    SharedPreferences preferences;
    /**
     * One editor is obtained in onCreate and reused for every apply in this activity.
     */
    SharedPreferences.Editor prefsEditor;
    private AdManager feedbackHelper;
    private AnimationHelper viewAnimator;
    private AppListAdapter appListAdapter;
    /**
     * The index of the chosen rating (0 bad, 1 good, 2 excellent). It starts at 0, but the rate
     * button stays hidden until a choice is tapped.
     */
    int rating = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        // Must follow setContentView, because the binding looks views up in the content view just
        // set. Every @BindView field used below depends on it.
        ButterKnife.bind(this);

        feedbackHelper = AdManager.getInstance();

        viewAnimator = AnimationHelper.getInstance();

        Intent intent = getIntent();
        // Both extras are read before any view is configured, because the visibility switch and
        // the file handling below depend on them.
        isVideo = intent.getBooleanExtra("isVideo", false);
        filePath = intent.getStringExtra("filenew");

        // Uses the application context's default preferences, so RateCheck is shared with anything
        // else that reads that same file.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = preferences.edit();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        if (isVideo) {
            videoview.setVisibility(View.VISIBLE);
            imageview.setVisibility(View.GONE);
        } else {
            videoview.setVisibility(View.GONE);
            imageview.setVisibility(View.VISIBLE);
        }

        mainLayout = findViewById(R.id.mainlayout);
        pathText = findViewById(R.id.pathtext);
        // The banner view is built in code with its unit id from resources and added to the
        // container before loading is requested. hideAdContainer then sets the container to GONE.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.add_id));
        adContainerView.addView(adView);
        AdManager.getInstance().loadBanner(this, adView);
        hideAdContainer();
        final ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        facebookButton = findViewById(R.id.facebook);
        instagramButton = findViewById(R.id.instagram);
        moreButton = findViewById(R.id.more);
        emailButton = findViewById(R.id.emial);
        youtubeButton = findViewById(R.id.youtube);
        messengerButton = findViewById(R.id.messenger);
        lineButton = findViewById(R.id.line);
        whatsappButton = findViewById(R.id.whatsapp);

        // A horizontal, non-reversed layout, so the app icons scroll sideways in array order.
        appList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The file is captured once here for the More button's handler, whereas shareToApp builds
        // its own File from filePath on each call.
        final File file = new File(this.filePath);
        // Each named share button follows the same pattern: if its package is installed it calls
        // shareToApp with that package, and otherwise it shows a short Snackbar anchored on
        // mainLayout.
        this.facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (VideoPlayer.this.isAppInstalled("com.facebook.katana")) {
                    VideoPlayer.this.shareToApp("com.facebook.katana");
                    return;
                }
                Snackbar.make(VideoPlayer.this.mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
            }
        });
        pathText.setText(filePath);

        if (isVideo) {
            // Plays straight from a file URI. The FileProvider URIs below are used only when
            // handing the file to other apps.
            videoview.setVideoURI(Uri.fromFile(new File(filePath)));

            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set on the prepared player, so the video repeats until onPause
                    // stops it.
                    mp.setLooping(true);
                    videoview.start();
                }
            });
        }
        this.instagramButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (VideoPlayer.this.isAppInstalled("com.instagram.android")) {
                    VideoPlayer.this.shareToApp("com.instagram.android");
                    return;
                }
                Snackbar.make(VideoPlayer.this.mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
            }
        });
        this.whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (VideoPlayer.this.isAppInstalled("com.whatsapp")) {
                    VideoPlayer.this.shareToApp("com.whatsapp");
                    return;
                }
                Snackbar.make(VideoPlayer.this.mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
            }
        });

        this.emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (VideoPlayer.this.isAppInstalled("com.google.android.gm")) {
                    VideoPlayer.this.shareToApp("com.google.android.gm");
                    return;
                }
                Snackbar.make(VideoPlayer.this.mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
            }
        });
        this.lineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (VideoPlayer.this.isAppInstalled("jp.naver.line.android")) {
                    VideoPlayer.this.shareToApp("jp.naver.line.android");
                    return;
                }
                Snackbar.make(VideoPlayer.this.mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
            }
        });
        this.youtubeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (VideoPlayer.this.isAppInstalled("com.google.android.youtube")) {
                    VideoPlayer.this.shareToApp("com.google.android.youtube");
                    return;
                }
                Snackbar.make(VideoPlayer.this.mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
            }
        });
        this.messengerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (VideoPlayer.this.isAppInstalled("com.facebook.orca")) {
                    VideoPlayer.this.shareToApp("com.facebook.orca");
                    return;
                }
                Snackbar.make(VideoPlayer.this.mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
            }
        });
        // Unlike the named buttons, this handler does not target a package. It lists every app
        // that accepts ACTION_SEND for the MIME type in a chooser titled Share.
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Sets the file's kind (the non-video results are audio) and grants read
                // permission so the receiving app can open the content URI.
                intent.setType(isVideo ? "video/*" : "audio/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Video");
                // The authority must match a provider declared as the package name plus
                // .myfileprovider. getUriForFile throws IllegalArgumentException for a file
                // outside that provider's configured paths.
                Uri uriForFile = FileProvider.getUriForFile(VideoPlayer.this, VideoPlayer.this.getPackageName() + ".myfileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                VideoPlayer.this.startActivity(Intent.createChooser(intent, "Share"));
            }
        });
        refreshRateVisibility();
        // The adapter is built and attached only while the field is null. Otherwise the existing
        // one is told to redraw its data.
        if (appListAdapter == null) {
            appListAdapter = new AppListAdapter(this, RatingContent.appIcons, RatingContent.appNames,
                    screenWidth / 3, new Callback() {
                        @Override
                        public void onResult(Object value) {
                            int position = (int) value;
                            feedbackHelper.openStoreLink(VideoPlayer.this, RatingContent.appLinks[position]);
                        }
                    });
            appList.setAdapter(appListAdapter);
        } else {
            appListAdapter.notifyDataSetChanged();
        }
        // The info texts and rate button start hidden and appear only once a rating choice is
        // tapped.
        setInfoVisible(false);
        // Posting through badImage runs all three pulses together on the UI thread 150 ms after
        // onCreate returns.
        badImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewAnimator.playPulse(badImage, null);
                viewAnimator.playPulse(goodImage, null);
                viewAnimator.playPulse(excellentImage, null);
            }
        }, 150);
    }

    /**
     * Sets the banner container to GONE, so it takes no layout space.
     */
    public void hideAdContainer() {
        adContainerView.setVisibility(View.GONE);
    }

    void shareToApp(String packageName) {
        File file = new File(filePath);
        Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".myfileprovider", file);
        Intent launchIntent = new Intent(Intent.ACTION_SEND);
        launchIntent.setType(isVideo ? "video/*" : "audio/*");
        launchIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        launchIntent.setPackage(packageName + "");
        startActivity(launchIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback only for video results and only when the video is not already playing.
        // This pairs with the pause in onPause.
        if (isVideo) {
            if (videoview != null && !videoview.isPlaying()) {
                videoview.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops the looping video while the activity is in the background; onResume
        // starts it again.
        if (isVideo) {
            if (videoview != null && videoview.isPlaying()) {
                videoview.pause();
            }
        }

    }
}
