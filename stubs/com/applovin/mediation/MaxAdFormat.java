// Stand-in for AppLovin MAX's MaxAdFormat (not served).
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER, MREC, INTERSTITIAL, REWARDED;

    public String getLabel() { return name(); }
}
