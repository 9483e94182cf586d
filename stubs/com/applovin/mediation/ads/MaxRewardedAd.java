// Stands in for com.applovin.mediation.ads.MaxRewardedAd: one instance per ad unit id; loadAd reports loaded
// (failed for an empty ad unit id); showAd reports displayed, rewarded and then hidden, on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxRewardedAdListener listener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }
    public void setLocalExtraParameter(String key, Object value) { localExtraParameters.put(key, value); }
    public boolean isReady() { return loaded != null; }

    public void loadAd() {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(String.valueOf(adUnitId), MaxAdapterError.NO_FILL);
                return;
            }
            loaded = new MaxAd(adUnitId, MaxAdFormat.REWARDED);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        handler.post(() -> {
            if (listener == null) return;
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, MaxAdFormat.REWARDED), MaxAdapterError.AD_DISPLAY_FAILED);
                return;
            }
            listener.onAdDisplayed(ad);
            if (listener != null) listener.onUserRewarded(ad, new MaxReward());
            if (listener != null) listener.onAdHidden(ad);
        });
    }
}
