// Stands in for com.applovin.mediation.ads.MaxAdView: a plain empty view; loadAd reports loaded (failed for an
// empty ad unit id) and its revenue on the main thread.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;
import java.util.HashMap;
import java.util.Map;

/**
 * An empty FrameLayout that only stores its settings; loadAd reports loaded and then revenue at
 * once on the main thread, an empty id fails with no fill, and stopAutoRefresh just clears a flag
 * since nothing refreshes.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private String placement;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, sdk, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getPlacement() { return placement; }
    public void setPlacement(String placement) { this.placement = placement; }
    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }
    public void setLocalExtraParameter(String key, Object value) { localExtraParameters.put(key, value); }
    public Object getLocalExtraParameter(String key) { return localExtraParameters.get(key); }
    public boolean isAutoRefreshEnabled() { return autoRefresh; }
    public void stopAutoRefresh() { autoRefresh = false; }
    public void destroy() { listener = null; revenueListener = null; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdViewAdListener l = listener;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (l != null) l.onAdLoadFailed(String.valueOf(adUnitId), MaxAdapterError.NO_FILL);
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, format);
            if (l != null) l.onAdLoaded(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }
}
