/*
 * Checks VideoPlayer, the screen a finished video or audio opens, and the home screen's drawer and
 * app links. openResult writes a two-second video in external storage and opens VideoPlayer with
 * the extras the editors pass, filenew and isVideo. The rating panel's outcome persists in default
 * shared preferences, so a screen opened after rating shows more apps instead; share buttons
 * target installed packages only. Each tap idles the main looper, and unwrap reads the intent
 * inside a chooser.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.LorlaRel.PhotoVideoEditorAndMaker.Model.RatingContent;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The result screen VideoPlayer (rating panel, more apps, share) and the home screen's drawer and links. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /** A made video in the app's output folder, opened as the editors open it. */
    private VideoPlayer openResult() throws Exception {
        return openResult(true);
    }

    private VideoPlayer openResult(boolean isVideo) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoEditorSlide_Show");
        dir.mkdirs();
        File video = TestMedia.video(new File(dir, "Video01-10-00-00.mp4"), 2, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("filenew", video.getPath()).putExtra("isVideo", isVideo);
        return Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent inside a chooser, or the intent itself. */
    private static Intent unwrap(Intent started) {
        // A chooser carries the real intent in EXTRA_INTENT; anything else is returned as is, so
        // callers need not know which the screen started.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void goodRatingMailsSupportThenTheScreenShowsMoreApps() throws Exception {
        VideoPlayer player = openResult();
        // The path text shows the same path the activity read from filenew.
        assertEquals(player.filePath, ((TextView) player.findViewById(R.id.pathtext)).getText().toString());
        MediaPlayer mp = new MediaPlayer();
        // Robolectric's video view never prepares media, so its prepared listener is called by
        // hand with a fresh player to check it turns looping on.
        shadowOf(player.videoview).getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isLooping());
        // Before any rating the panel shows, more apps is hidden, and the rate button waits for a
        // choice.
        assertEquals(View.VISIBLE, player.feedbackLayout.getVisibility());
        assertEquals(View.GONE, player.moreAppsLayout.getVisibility());
        assertEquals(View.GONE, player.rateclick.getVisibility());

        tap(player.feedbackLayout, R.id.good);
        // Choosing good highlights its image and text, and fills the texts from index 1 of each
        // RatingContent array.
        assertEquals(R.drawable.good1, shadowOf(player.goodImage.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(player, R.color.box2), player.goodText.getCurrentTextColor());
        assertEquals(RatingContent.firstInfoTexts[1], player.information1.getText().toString());
        assertEquals(RatingContent.secondInfoTexts[1], player.information2.getText().toString());
        assertEquals(RatingContent.rateTexts[1], player.rateText.getText().toString());
        assertEquals(View.VISIBLE, player.rateclick.getVisibility());

        tap(player.feedbackLayout, R.id.rateClick);
        // After a good rating the rate button starts a mailto to the support address, possibly
        // inside a chooser, records RateCheck and swaps the panel for more apps.
        Intent mail = unwrap(shadowOf(player).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + player.getString(R.string.emailSupport)), mail.getData());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(player).getBoolean("RateCheck", false));
        assertEquals(View.GONE, player.feedbackLayout.getVisibility());
        assertEquals(View.VISIBLE, player.moreAppsLayout.getVisibility());

        // RateCheck is kept in shared preferences, so a new VideoPlayer starts with the panel
        // hidden and more apps shown.
        VideoPlayer reopened = openResult();
        assertEquals(View.GONE, reopened.feedbackLayout.getVisibility());
        assertEquals(View.VISIBLE, reopened.moreAppsLayout.getVisibility());
        // One tile per entry of RatingContent.appIcons; tile 1 opens the store page for
        // appLinks[1], so the arrays line up by index.
        assertEquals(RatingContent.appIcons.length, reopened.appList.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the icons start pulsing
        reopened.appList.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(reopened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + RatingContent.appLinks[1]), store.getData());
    }

    @Test
    public void excellentRatingOpensThisAppsStorePage() throws Exception {
        // Opened as the audio tools open it: the image view shows instead of the player.
        VideoPlayer player = openResult(false);
        assertEquals(View.VISIBLE, player.imageview.getVisibility());
        assertEquals(View.GONE, player.videoview.getVisibility());
        tap(player.feedbackLayout, R.id.bad);
        tap(player.feedbackLayout, R.id.excellent);
        // Only the last choice stays highlighted.
        assertEquals(R.drawable.badsmile, shadowOf(player.badImage.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.excellent1, shadowOf(player.excellentImage.getDrawable()).getCreatedFromResId());
        // Excellent uses index 2 of rateTexts, and its rate button opens this app's own store page
        // rather than mail.
        assertEquals(RatingContent.rateTexts[2], player.rateText.getText().toString());

        tap(player.feedbackLayout, R.id.rateClick);
        Intent store = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + player.getPackageName()), store.getData());
    }

    @Test
    public void shareGoesToAnInstalledAppOnlyAndMoreOpensTheChooser() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only the package the first share button targets is installed; the second button's
        // package stays missing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        VideoPlayer player = openResult();
        View root = player.mainLayout;

        tap(root, R.id.whatsapp);
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The send is pinned to that package and carries the video as a content Uri from the app's
        // file provider, not a file path.
        assertEquals("com.whatsapp", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(player.getPackageName() + ".myfileprovider", stream.getAuthority());

        tap(root, R.id.instagram);
        // A share button whose package is missing starts nothing and tells the user with a
        // snackbar.
        assertNull(shadowOf(player).getNextStartedActivity());
        View snackText = player.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Please Install Application", ((TextView) snackText).getText().toString());

        tap(root, R.id.more);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent any = unwrap(chooser);
        assertEquals(Intent.ACTION_SEND, any.getAction());
        assertEquals("video/*", any.getType());
        assertNull(any.getPackage());
        assertEquals(stream, any.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void homeDrawerItemsAndLinksStartTheirIntentsAndBackClosesTheDrawerFirst() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Prefix of the store's web page for an app, to be followed by a package name.
        String store = "https://play.google.com/store/apps/details?id=";

        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for this app's own package.
        assertEquals(Uri.parse(store + home.getPackageName()), rate.getData());

        // The privacy page opens only when a browser can take it.
        nav.getMenu().performIdentifierAction(R.id.more, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        // A browser is registered only for that exact page Uri, so the second tap finds an
        // activity and starts it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy-policy/")), browser);
        nav.getMenu().performIdentifierAction(R.id.more, 0);
        assertEquals(Uri.parse("https://policy.example/privacy-policy/"), shadowOf(home).getNextStartedActivity().getData());

        nav.getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = unwrap(shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends text that contains this app's store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(store + home.getPackageName()));

        // The two home-screen links open the store pages of other packages.
        home.findViewById(R.id.icat).performClick();
        assertEquals(Uri.parse(store + "com.LorlaRel.CatFaceStickerCamera"), shadowOf(home).getNextStartedActivity().getData());
        home.findViewById(R.id.iselfie).performClick();
        assertEquals(Uri.parse(store + "com.LorlaRel.SelfieB620BestieCandyCamera"), shadowOf(home).getNextStartedActivity().getData());

        // Opened without animation so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // The device draws frames while the drawer slides shut; each frame settles it further.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll advances the drawer's settle a step per frame; 60 frames of 16 ms give
            // it about a second to shut.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer; the second, with it shut, finishes home.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
