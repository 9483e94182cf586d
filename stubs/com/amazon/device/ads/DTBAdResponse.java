// Stands in for com.amazon.device.ads.DTBAdResponse: the bid's impression url.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String impressionUrl;

    public DTBAdResponse(String impressionUrl) { this.impressionUrl = impressionUrl; }

    public String getImpressionUrl() { return impressionUrl; }
}
