package com.LorlaRel.PhotoVideoEditorAndMaker.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Banner requests, the network check that gates ad reloads, and the store and mail links that the
 * screens open.
 */
public class AdManager {

    private static AdManager instance;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Requests a banner for an AdView that the screen has already put in its container; a view
     * without a size gets the standard banner size.
     */
    public void loadBanner(Activity activity, AdView adView) {
        if (adView.getAdSize() == null) {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True while mobile data or Wi-Fi is connected, so a failed ad load is retried only when a new
     * request can reach the network.
     */
    public boolean isAdEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    public DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Opens the store page of packageName in the store app, or in the browser when no app handles
     * market: links.
     */
    public void openStoreLink(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens this app's own store page, where the user can rate it.
     */
    public void rateApp(Activity activity) {
        openStoreLink(activity, activity.getPackageName());
    }

    /**
     * Opens a mail composer addressed to email with the subject and body filled in; the chooser
     * carries title.
     */
    public void sendFeedback(Activity activity, String subject, String body, String email, String title) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
