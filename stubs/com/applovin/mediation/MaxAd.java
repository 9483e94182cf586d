// Stands in for com.applovin.mediation.MaxAd: a loaded ad of the stand-in network with a fixed revenue.
package com.applovin.mediation;

public class MaxAd {
    public static final String NETWORK_NAME = "StandIn";
    public static final double REVENUE = 0.001;

    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() { return adUnitId; }
    public MaxAdFormat getFormat() { return format; }
    public String getNetworkName() { return NETWORK_NAME; }
    public double getRevenue() { return REVENUE; }
    @Override public String toString() { return "MaxAd{" + format + ", " + adUnitId + "}"; }
}
