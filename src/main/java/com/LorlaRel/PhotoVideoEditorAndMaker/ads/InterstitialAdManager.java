/*
 * Holds at most one loaded interstitial ad and shows it on request. The first getInstance call
 * creates the manager and starts a load. LoadCallback stores the result in ad, and
 * FullScreenListener clears it and loads again after use. showAd does nothing while no ad is
 * loaded.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.ads;

import android.app.Activity;
import android.content.Context;

import com.LorlaRel.PhotoVideoEditorAndMaker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAdManager {

    private static InterstitialAdManager instance;
    InterstitialAd ad;

    private InterstitialAdManager(Context context) {
        loadAd(context);
    }

    public static InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager(context);

        }
        return instance;
    }

    final void loadAd(Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, context.getResources().getString(R.string.add_idntra), adRequest, new LoadCallback(this, context));
    }

    public void showAd(Activity activity){
        if(ad!=null){
            ad.show(activity);
        }

    }


}
