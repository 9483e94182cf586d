// Stands in for com.amazon.device.ads.DTBAdRequest: loadAd answers a bid for a non-empty slot id, no fill
// otherwise, on the main thread.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) { this.sizes = sizes; }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sizes.length == 0 || sizes[0].getSlotUUID() == null || sizes[0].getSlotUUID().isEmpty()) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "no fill"));
            } else {
                callback.onSuccess(new DTBAdResponse("http://aax.amazon-adsystem.com/imp/" + sizes[0].getSlotUUID()));
            }
        });
    }
}
