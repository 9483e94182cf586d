// Stands in for com.applovin.mediation.MaxReward.
package com.applovin.mediation;

public class MaxReward {
    public String getLabel() { return ""; }
    public int getAmount() { return 1; }
}
