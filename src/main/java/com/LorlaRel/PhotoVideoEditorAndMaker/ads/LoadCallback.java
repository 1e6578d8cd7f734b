/*
 * Receives the outcome of each interstitial load and stores it in its InterstitialAdManager,
 * keeping its Context for later reloads.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.ads;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class LoadCallback extends InterstitialAdLoadCallback {

    final InterstitialAdManager manager;
   final Context context;

    LoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        manager.ad = null;
        // A failed load is retried at once, but only while AdManager reports ads as enabled for
        // this context.
        if (AdManager.getInstance().isAdEnabled(context)) {
            manager.loadAd(context);
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        super.onAdLoaded(ad);
        manager.ad = ad;
        // The new listener gets this callback, so later reloads use the same manager and context.
        manager.ad.setFullScreenContentCallback(new FullScreenListener(this));

    }
}
