/*
 * Loads and shows one AppLovin MAX rewarded ad unit, optionally asking Amazon APS for a video bid
 * first and passing that result into the MAX load. loadAd builds the MaxRewardedAd and its
 * listener on the first call and afterwards only reloads it. The listener reports ready, hidden,
 * display-failed and reward events to the supplied AdCallbacks. Load and impression times are kept
 * in AdsManager's preferences under keys built from "rv" and the ad unit id. After a failed load,
 * a hide or a display failure, a reload is requested later through AdsManager's queue rather than
 * started here directly.
 */
package games.spearmint.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class MaxRv {
    private final String mAdUnitId;
    private final String mApsAdUnitId;
    private MaxRewardedAd mMaxRv = null;

    private AdCallbacks mAdCallbacks = null;
    /**
     * Lets the reward reach AdCallbacks at most once per show; show resets it and
     * handleOnUserRewarded sets it.
     */
    private boolean mRewardConsumed;
    /**
     * elapsedRealtime of the last show call; onAdHidden measures from it to decide on the fallback
     * reward.
     */
    private long mLastImpressionTime;
    private long mLastLoadedTime;
    private final AdCallbacks.AdFormat adFormat = AdCallbacks.AdFormat.RV;
    private final AdCallbacks.AdMediation adMediation = AdCallbacks.AdMediation.MAX;

    private final String adFormatKey;
    /**
     * Set from the start of a load until its result, a hide or a display failure; loadAd returns
     * early while it is true, so only one load runs at a time.
     */
    private boolean loading = false;
    /**
     * Set to true by the delayed reload task just before it asks AdsManager to run its queue;
     * nothing in this class clears it.
     */
    public boolean pendingAdLoading = false;
    private final Handler handler;
    /**
     * Counts consecutive failed loads to size the exponential retry delay; a successful load
     * resets it to zero.
     */
    private int retryCount = 0;

    /**
     * Revenue of the most recently loaded rewarded ad; it is static, so all instances share it and
     * each load overwrites it.
     */
    public static double s_Revenue;

    public MaxRv(String adUnitId, String apsAdUnitId, AdCallbacks adCallbacks) {
        mLastLoadedTime = 0;
        mLastImpressionTime = 0;
        mRewardConsumed = false;

        adFormatKey = "rv";

        // Main-looper handler used only for delayed reload posts, so destroy can cancel them all
        // at once.
        handler = new Handler(Looper.getMainLooper());

        mAdUnitId = adUnitId;
        mApsAdUnitId = apsAdUnitId;
        mAdCallbacks = adCallbacks;
    }

    public void loadAd() {
        if (loading) {
            return;
        }

        AdsManager adsManager = AdsManager.getInstance();
        if (adsManager == null) {
            return;
        }

        Activity activity = adsManager.getActivity();
        // Once the MAX object exists, later calls reload only when it holds no ready ad; a ready
        // ad is kept and the call returns without setting loading.
        if (mMaxRv != null) {
            if (!mMaxRv.isReady()) {
                loading = true;
                // The ceiling is recomputed before each reload so it follows the latest eCPM
                // history.
                setCeilingPrice(adsManager);
                mMaxRv.loadAd();
            }
            return;
        }
        loading = true;

        SharedPreferences preferences = adsManager.getPreferences();
        // Times saved by earlier sessions are restored before the first load, under keys like
        // rv_load_time_<adUnitId>.
        mLastLoadedTime = preferences.getLong(adFormatKey + "_load_time_" + mAdUnitId, 0);
        mLastImpressionTime = preferences.getLong(adFormatKey + "_impression_time_" + mAdUnitId, 0);

        mMaxRv = MaxRewardedAd.getInstance(mAdUnitId, activity);
        mMaxRv.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                handleOnUserRewarded();
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                AdsManager adsManager = AdsManager.getInstance();
                if (adsManager == null) {
                    return;
                }

                // A success ends the failure streak, so the next failure waits 2 seconds again.
                retryCount = 0;

                s_Revenue = ad.getRevenue();
                mLastLoadedTime = SystemClock.elapsedRealtime();
                adsManager.getPreferencesEditor().putLong(adFormatKey + "_load_time_" + mAdUnitId, mLastLoadedTime).apply();

                mAdCallbacks.onAdReady(adMediation, adFormat, mAdUnitId);
                loading = false;

                handleAdLoadResponse(true);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                loading = false;

                retryCount++;
                // The delay is 2^min(6, retryCount) seconds: the first failure waits 2 s, the
                // third 8 s, and the sixth and every later failure are capped at 64 s.
                long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

                // The queue is released before the retry so AdsManager can go on with other queued
                // loads while this unit waits.
                handleAdLoadResponse(false);
                scheduleAdReloading(retryDelay);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                loading = false;
                mAdCallbacks.onAdHidden(adMediation, adFormat, mAdUnitId);
                // Fallback reward: if more than 20 seconds passed between show and hide, the
                // reward is granted even without onUserRewarded. mRewardConsumed keeps it from
                // being granted twice when both fire.
                if (SystemClock.elapsedRealtime() - mLastImpressionTime > 20000) {
                    handleOnUserRewarded();
                }
                // A new ad is requested one second after the old one closes.
                scheduleAdReloading(1000);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                loading = false;
                mAdCallbacks.onAdDisplayFailed(adMediation, adFormat, mAdUnitId);
                scheduleAdReloading(1000);
            }
        });

        mMaxRv.setRevenueListener(adsManager.getMaxAdRevenueListener());
        setCeilingPrice(adsManager);

        // Without an APS unit id the MAX load starts at once. Otherwise it waits for the 320x480
        // APS video bid and attaches the response or the error as a local extra parameter before
        // loading, so MAX loads however the bid ends.
        if (TextUtils.isEmpty(mApsAdUnitId)) {
            mMaxRv.loadAd();
        } else {
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize.DTBVideo(320, 480, mApsAdUnitId));
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    mMaxRv.setLocalExtraParameter("amazon_ad_error", adError);
                    mMaxRv.loadAd();
                }

                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    mMaxRv.setLocalExtraParameter("amazon_ad_response", adResponse);
                    mMaxRv.loadAd();
                }
            });
        }
    }

    public boolean show(String placement) {
        if (isReady()) {
            AdsManager adsManager = AdsManager.getInstance();
            if (adsManager == null) {
                return false;
            }

            loading = false;
            // Reset before showAd so this impression can grant one reward.
            mRewardConsumed = false;
            mMaxRv.showAd(placement);
            // The impression time is taken right after showAd and saved; this is the start point
            // for the 20 second check in onAdHidden.
            mLastImpressionTime = SystemClock.elapsedRealtime();
            AdsUtils.log(adFormatKey + "_impression_time_" + mAdUnitId);
            adsManager.getPreferencesEditor().putLong(adFormatKey + "_impression_time_" + mAdUnitId, mLastImpressionTime).apply();

            adsManager.sendAdEvent("rewarded_ad_view", null);
            return true;
        }
        // Returns true only when an ad was handed to MAX for display.
        return false;
    }

    public boolean isReady() {
        return mMaxRv != null && mMaxRv.isReady();
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * Called from onUserRewarded and from the onAdHidden fallback; the flag lets only the first of
     * the two through.
     */
    private void handleOnUserRewarded() {
        if (!mRewardConsumed) {
            mRewardConsumed = true;
            mAdCallbacks.onUserRewarded(adMediation, adFormat, mAdUnitId);
        }
    }

    /**
     * Cancels pending reload posts only; the MAX ad object and its listener stay in place.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Example: a highest historical CPM of 2.0 gives a ceiling of 2.5, sent as a string extra
     * parameter. A history below 0.01 leaves the parameter unchanged.
     */
    private void setCeilingPrice(AdsManager adsManager) {
        double maxPrice = AdsUtils.getHistoricalHighestCPM(adsManager.getSharedPreferences(), AdsUtils.ECPM_HISTORY_RV);
        if (maxPrice < 0.01f) {
            return;
        }

        double ceilingPrice = maxPrice * 1.25f;
        mMaxRv.setExtraParameter("mCv4b", String.valueOf(ceilingPrice));
        AdsUtils.log("RV setCeilingPrice:  - " + maxPrice + " " + ceilingPrice);
    }

    /**
     * Marks AdsManager's queued loading as no longer running and asks it to run its queue; called
     * after each load result.
     */
    private void handleAdLoadResponse(boolean succeed) {
        AdsManager adsManager = AdsManager.getInstance();
        if (adsManager == null) {
            return;
        }

        adsManager.queuedAdLoadingRunning = false;
        adsManager.executeQueuedAdLoading();
    }

    /**
     * Defers a reload by delay milliseconds. The post does nothing if AdsManager is gone when it
     * fires, and destroy cancels it.
     */
    private void scheduleAdReloading(long delay) {
        handler.postDelayed(() -> {
            AdsManager adsManager = AdsManager.getInstance();
            if (adsManager == null) {
                return;
            }

            pendingAdLoading = true;
            adsManager.executeQueuedAdLoading();
        }, delay);
    }
}
