// Part of the AppLovin MAX stand-in: what its interstitial and rewarded ads share. loadAd reports loaded (failed
// for an empty ad unit id); showAd reports displayed, then shown(), then hidden; every callback runs on the main
// thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared by the interstitial and rewarded ads: loadAd keeps one ad and showAd takes it, so showing
 * twice without reloading reports a display failure; the shown hook runs between displayed and
 * hidden.
 */
abstract class FullscreenAd<L extends MaxAdListener> {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    L listener;
    private MaxAd loaded;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(L listener) { this.listener = listener; }
    public void setLocalExtraParameter(String key, Object value) { localExtraParameters.put(key, value); }
    public boolean isReady() { return loaded != null; }

    public void loadAd() {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(String.valueOf(adUnitId), MaxAdapterError.NO_FILL);
                return;
            }
            loaded = new MaxAd(adUnitId, format);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        handler.post(() -> {
            if (listener == null) return;
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format), MaxAdapterError.AD_DISPLAY_FAILED);
                return;
            }
            listener.onAdDisplayed(ad);
            if (listener != null) shown(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    void shown(MaxAd ad) {}
}
