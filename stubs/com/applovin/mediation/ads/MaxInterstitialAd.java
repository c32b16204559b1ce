// Stand-in for AppLovin MAX's MaxInterstitialAd (not served): see MaxAdBase.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

public class MaxInterstitialAd extends MaxAdBase {
    public MaxInterstitialAd(String adUnitId, Activity activity) { super("MaxInterstitialAd", adUnitId, MaxAdFormat.INTERSTITIAL, activity); }
}
