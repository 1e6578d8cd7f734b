/*
 * Reacts to a shown interstitial's events for the InterstitialAdManager reached through its
 * LoadCallback. A click or a dismissal starts loading a new ad. A dismissal or a failed show
 * clears the stored ad, so showAd does nothing until the next load completes.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class FullScreenListener extends FullScreenContentCallback {

    final LoadCallback loadCallback;

    FullScreenListener(LoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        loadCallback.manager.loadAd(loadCallback.context);

    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // Cleared before reloading so showAd cannot show the dismissed ad again.
        loadCallback.manager.ad = null;
        loadCallback.manager.loadAd(loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        loadCallback.manager.ad = null;
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
    }


}
