// Stand-in for AppLovin MAX's MaxAdView (not served): an empty view that loads as MaxAdBase does.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final MaxAdBase ad;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Activity activity) {
        super(activity);
        ad = new MaxAdBase("MaxAdView", adUnitId, adFormat, activity);
    }

    public void setListener(MaxAdViewAdListener listener) { ad.setListener(listener); }

    public void setLocalExtraParameter(String key, Object value) { ad.setLocalExtraParameter(key, value); }

    /**
     * Loads once; a real MAX banner also refreshes itself on a timer.
     */
    public void loadAd() { ad.loadAd(); }

    public void destroy() { ad.destroy(); }
}
