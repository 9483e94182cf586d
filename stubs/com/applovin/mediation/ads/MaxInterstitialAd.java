// Stands in for com.applovin.mediation.ads.MaxInterstitialAd: loadAd reports loaded (failed for an empty ad unit
// id); showAd reports displayed and then hidden; every callback runs on the main thread.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;
import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAd loaded;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }
    public void setLocalExtraParameter(String key, Object value) { localExtraParameters.put(key, value); }
    public boolean isReady() { return loaded != null; }

    public void loadAd() {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(String.valueOf(adUnitId), MaxAdapterError.NO_FILL);
                return;
            }
            loaded = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        handler.post(() -> {
            if (listener == null) return;
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL), MaxAdapterError.AD_DISPLAY_FAILED);
                return;
            }
            listener.onAdDisplayed(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
    }
}
