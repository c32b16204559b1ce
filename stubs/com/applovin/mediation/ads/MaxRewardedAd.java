// Stand-in for AppLovin MAX's MaxRewardedAd (not served): see MaxAdBase.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

public class MaxRewardedAd extends MaxAdBase {
    private MaxRewardedAd(String adUnitId, Activity activity) { super("MaxRewardedAd", adUnitId, MaxAdFormat.REWARDED, activity); }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) { return new MaxRewardedAd(adUnitId, activity); }
}
