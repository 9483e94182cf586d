// Stands in for com.applovin.mediation.ads.MaxInterstitialAd: loadAd reports loaded (failed for an empty ad unit
// id); showAd reports displayed and then hidden; every callback runs on the main thread.
package com.applovin.mediation.ads;

import android.content.Context;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends FullscreenAd<MaxAdListener> {
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Context context) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }
}
