// Stand-in for AppLovin MAX's MaxAd (not served): revenue = CPM (property applovin.cpm, default 2) / 1000.
package com.applovin.mediation;

public class MaxAd {
    private final MaxAdFormat format;
    private final double revenue = Double.parseDouble(System.getProperty("applovin.cpm", "2.0")) / 1000;

    public MaxAd(MaxAdFormat format) { this.format = format; }

    public MaxAdFormat getFormat() { return format; }

    public double getRevenue() { return revenue; }

    public String getNetworkName() { return "AppLovin"; }
}
