// Stands in for com.applovin.mediation.nativeAds.MaxNativeAdLoader: loadAd reports a plain view as loaded
// (failed for an empty ad unit id) on the main thread.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;

/**
 * loadAd answers with the given view or a new empty one, failing for an empty id; destroy does
 * nothing.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }
    public void destroy(MaxAd ad) {}

    public void loadAd(MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onNativeAdLoadFailed(String.valueOf(adUnitId), MaxAdapterError.NO_FILL);
                return;
            }
            listener.onNativeAdLoaded(view != null ? view : new MaxNativeAdView(context), new MaxAd(adUnitId, MaxAdFormat.NATIVE));
        });
    }
}
