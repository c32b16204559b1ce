// Stand-in for AppLovin MAX's ads (not served): loads succeed only online; a shown ad stays open
// applovin.close_s s (default 30) and rewards only when its 30 s video is watched to the end.
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

class MaxAdBase {
    private final String tag, adUnitId;
    private final MaxAdFormat format;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    MaxAdBase(String tag, String adUnitId, MaxAdFormat format, Context context) {
        this.tag = tag;
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }

    /**
     * Only logs; MAX applies extra parameters to the ad unit.
     */
    public void setExtraParameter(String key, String value) { Log.i(tag, "setExtraParameter " + key + " " + value); }

    public void setLocalExtraParameter(String key, Object value) { Log.i(tag, "setLocalExtraParameter " + key); }

    public boolean isReady() { return ad != null; }

    /**
     * Success depends only on connectivity here; MAX loads can also fail online for lack of fill.
     */
    public void loadAd() {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        Log.i(tag, "loadAd " + adUnitId + " online=" + online);
        handler.post(() -> {
            if (online) {
                ad = new MaxAd(format);
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError());
            }
        });
    }

    public void showAd(String placement) {
        Log.i(tag, "showAd " + placement);
        MaxAd shown = ad;
        ad = null;
        long open = 1000 * Long.getLong("applovin.close_s", 30);
        handler.post(() -> {
            listener.onAdDisplayed(shown);
            revenueListener.onAdRevenuePaid(shown);
        });
        handler.postDelayed(() -> {
            if (open >= 30000 && listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward() { });
            }
            listener.onAdHidden(shown);
        }, open);
    }

    public void destroy() {
        Log.i(tag, "destroy");
        handler.removeCallbacksAndMessages(null);
    }
}
