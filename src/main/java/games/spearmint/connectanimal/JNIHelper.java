/*
 * Static bridge between the native game and the Android side. Each Java method looks up the
 * current activity through PlatformActivity.getActivity(), and when none is registered it does
 * nothing or returns a fixed fallback. Otherwise it delegates to the activity, AdsManager,
 * FirebaseManager or GoogleGamesManager. The native declarations carry calls the other way,
 * letting Java code pass remote config, purchase results and other outcomes into the game.
 */
package games.spearmint.connectanimal;

import android.view.HapticFeedbackConstants;

import games.spearmint.ads.AdsManager;

import org.axmol.lib.AxmolGLSurfaceView;

public class JNIHelper {
    // Native //

    public static void handleGameExit() {
    }

    /**
     * These have no Java body; calling one before its native implementation is linked throws
     * UnsatisfiedLinkError.
     */
    public static native void handleRemoteConfig(final String json);
    public static native void handleSetTester();
    public static native void handlePurchase(final String sku, final boolean isPurchased);
    public static native void handleWatchVideoCompleted();

    // Ads //

    public static int getBannerAdHeight() {
        // 0 is the fallback height when no activity is registered; getMrecAdHeight() uses the same
        // fallback.
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            return AdsManager.getBannerAdHeight(activity);
        }

        return 0;
    }

    public static int getMrecAdHeight() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            return AdsManager.getMrecAdHeight(activity);
        }

        return 0;
    }

    public static void performHapticFeedback(int hapticConstants) {
        // 1 maps to VIRTUAL_KEY and any other value to KEYBOARD_TAP.
        if (hapticConstants == 1) {
            hapticConstants = HapticFeedbackConstants.VIRTUAL_KEY;
        } else {
            hapticConstants = HapticFeedbackConstants.KEYBOARD_TAP;
        }

        GameActivity activity = PlatformActivity.getActivity();
        if (activity == null) {
            return;
        }

        // Nothing happens while the activity has no GL surface view.
        AxmolGLSurfaceView surfaceView = activity.getGLSurfaceView();
        if (surfaceView != null) {
            AxmolGLSurfaceView.getInstance().performHapticFeedback(hapticConstants);
        }
    }

    public static void loadAds(final int sessionCount, final boolean sound) {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            activity.initAds(sessionCount, sound);
        }
    }

    public static void muteAds(final boolean isMuted) {
        // The activity is only a guard here: AdsManager's static methods are called without it, so
        // ad calls from native code are ignored while no activity is registered.
        final GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            AdsManager.setMuted(isMuted);
        }
    }

    public static void scheduleNotif(final int type, final String title, final String text, final int numHours) {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            // Forwards to GameActivity.scheduleNotif(), which saves the text and re-arms the
            // reminder alarm.
            activity.scheduleNotif(type, title, text, numHours);
        }
    }

    public static void showNativeAd() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            AdsManager.showMrec();
        }
    }

    public static void hideNativeAd() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            AdsManager.hideMrec();
        }
    }

    public static boolean isAdAvailable(int mediaType) {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            // Without an activity, no ad is reported ready.
            return AdsManager.isAdReady(mediaType);
        }

        return false;
    }

    public static boolean isLowRamDevice() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            return activity.isLowRamDevice();
        }

        // A missing activity reports true here, while the other boolean queries fall back to
        // false.
        return true;
    }

    public static void showBannerAd() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            AdsManager.showBanner();
        }
    }

    public static void hideBannerAd() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            AdsManager.hideBanner();
        }
    }

    public static void showInterstitialAd() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            AdsManager.showInter();
        }
    }

    public static void showRewardedVideo(final String pointName, final String trackName) {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            AdsManager.showRewardedAd(pointName, trackName);
        }
    }

    // Other //

    public static void rateApp() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            activity.rateApp();
        }
    }

    public static void newRateApp() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            activity.newRateApp();
        }
    }

    public static void moreApps() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            activity.moreApps();
        }
    }

    // Analytics //

    public static void updateUserProperty(final String name, final String value) {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            // FirebaseManager is called statically; the activity check only suppresses the call
            // while none is registered.
            FirebaseManager.updateUserProperty(name, value);
        }
    }

    public static void trackEvent(final String name, final String parameters) {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            activity.trackEvent(name, parameters);
        }
    }

    public static void addData(final String key, String value) {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            FirebaseManager.addData(key, value);
        }
    }

    // MAX //

    public static String getCountryMAX() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            // Returns an empty string when no activity is registered.
            return AdsManager.countryCode();
        }

        return "";
    }

    // Play Games Services //

    public static void showLeaderboard() {
        // Checks for an activity here; GoogleGamesManager also does nothing when its own singleton
        // is absent.
        if (PlatformActivity.getActivity() != null) {
            GoogleGamesManager.showLeaderboard();
        }
    }

    public static void updateHighScore(int highScore) {
        if (PlatformActivity.getActivity() != null) {
            GoogleGamesManager.updateHighScore(highScore);
        }
    }

    // In App Purchases (IAP) //

    public static String getLocalPrice() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            // Returns an empty string when no activity is registered.
            return activity.getLocalizedPrice();
        }

        return "";
    }

    public static void startPurchase(final String id) {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            activity.startPurchase(id);
        }
    }

    public static void acknowledgePurchase(final String title, final String sku, final boolean consumable) {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            activity.acknowledgePurchase(title, sku, consumable);
        }
    }

    public static void restorePurchase() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            activity.restorePurchase();
        }
    }

    public static boolean isGPlayPassSubscriber() {
        GameActivity activity = PlatformActivity.getActivity();
        if (activity != null) {
            // Reports false when no activity is registered.
            return activity.isGPlayPassSubscriber();
        }

        return false;
    }
}
