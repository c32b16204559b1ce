/*
 * Runs banner, MREC, interstitial and rewarded ads for one activity through a single static
 * instance. The constructor starts the AppLovin SDK, and its init callback builds the views and
 * ads in setUp, marks every format pending and calls executeQueuedAdLoading. That method starts at
 * most one load at a time. Banner, MREC and interstitial each get an APS bid and then a MAX load,
 * and the rewarded ad goes last through MaxRv. A load's result calls release to start the next
 * load, while failures and closes requeue a format after inter_reload_delay seconds. Static calls
 * post their work to a main-looper handler, and events reach the AdsManagerCallback through the
 * same handler.
 */
package games.spearmint.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The one ad manager, over AppLovin MAX and APS. Loads run one at a time, in AdFormat order.
 */
public class AdsManager implements AdCallbacks {
    /**
     * Set by init and cleared by destroy; the init callback and executeQueuedAdLoading compare it
     * with this, so a destroyed instance starts nothing.
     */
    private static AdsManager s_AdsManager;
    // By AdFormat ordinal.
    private static final String[] UNITS = {"banner", "mrec", "intr"};

    /**
     * True from the start of a load until its result calls release; while it is set,
     * executeQueuedAdLoading starts nothing, which keeps loads one at a time.
     */
    public boolean queuedAdLoadingRunning;

    private final Activity activity;
    /**
     * Read by num and str, which cast to Number and String, so each key they read must be present
     * with that type or the call throws.
     */
    private final Map<String, Object> params;
    private final AdsManagerCallback callback;
    /**
     * post runs each static call's work on this handler, sendAdEvent delivers events through it,
     * reload schedules delayed requeues on it, and destroy empties it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences preferences;
    private final AppLovinSdk sdk;
    /**
     * Index 0 is the banner and 1 the MREC; both stay null until setUp runs from the SDK init
     * callback.
     */
    private final MaxAdView[] views = new MaxAdView[2];
    private MaxInterstitialAd inter;
    private MaxRv rv;

    /**
     * Wanted visibility by the same index, recorded even before the views exist so that setUp's
     * showViews can apply it.
     */
    private final boolean[] shown = new boolean[2];
    /**
     * Set by a successful banner, MREC or interstitial load, by format index; isAdReady reads it
     * for the banner and MREC.
     */
    private final boolean[] loaded = new boolean[3];
    /**
     * Formats 0 to 2 waiting for a load; executeQueuedAdLoading takes the lowest set index first.
     */
    private final boolean[] pending = new boolean[3];
    private boolean paused;
    private String country = "";
    /**
     * Full-screen revenue callbacks so far; onAdRevenuePaid pairs each even one with the one
     * before it.
     */
    private int impressions;
    private double lastRevenue;

    private AdsManager(Activity activity, Map<String, Object> params, AdsManagerCallback callback) {
        this.activity = activity;
        this.params = params;
        this.callback = callback;
        preferences = activity.getSharedPreferences("ads", Context.MODE_PRIVATE);

        // Registers the APS app id before load makes any DTBAdRequest.
        AdRegistration.getInstance(str("aps_id"), activity);
        sdk = AppLovinSdk.getInstance(activity);
        sdk.getSettings().setVerboseLogging(num("max_testing") == 1);
        sdk.getSettings().setMuted(num("muted") == 1);
        // No back-to-back full-screen ads on these units.
        sdk.getSettings().setExtraParameter("disable_b2b_ad_unit_ids", str("max_disable_b2b"));
        // The callback can arrive after destroy or a later init, so it first checks that this is
        // still the live instance.
        sdk.initializeSdk(config -> {
            if (s_AdsManager != this) {
                return;
            }
            country = config.getCountryCode();
            // Must come before any load, because load, loadMax and the rewarded step of
            // executeQueuedAdLoading use the views, inter and rv built here.
            setUp();
            sendAdEvent("sdk_initialize_success", null);
            // Marks banner, MREC and interstitial, then the rewarded ad; one queue call starts the
            // banner, and each result's release pulls the next load.
            Arrays.fill(pending, true);
            rv.pendingAdLoading = true;
            executeQueuedAdLoading();
        });
    }

    /**
     * Only the first call builds an instance; later calls keep the first activity, params and
     * callback until destroy clears it.
     */
    public static void init(Activity activity, Map<String, Object> params, AdsManagerCallback callback) {
        if (s_AdsManager == null) {
            s_AdsManager = new AdsManager(activity, params, callback);
        }
    }

    public static AdsManager getInstance() { return s_AdsManager; }

    // No load starts while the game is in the background.
    public static void resume() {
        // Loads that were skipped while paused stay pending, so resuming restarts the queue.
        post(m -> {
            m.paused = false;
            m.executeQueuedAdLoading();
        });
    }

    /**
     * Only blocks new loads; a load that has already started still finishes and releases.
     */
    public static void pause() { post(m -> m.paused = true); }

    /**
     * Clears the instance first so that later static calls and init callbacks do nothing, then
     * drops posted and delayed tasks, including waiting reloads.
     */
    public static void destroy() {
        AdsManager m = s_AdsManager;
        if (m != null) {
            s_AdsManager = null;
            m.handler.removeCallbacksAndMessages(null);
            // setUp builds rv last, after the views and inter, so a non-null rv means those exist
            // too.
            if (m.rv != null) {
                m.rv.destroy();
                m.inter.destroy();
                m.views[0].destroy();
                m.views[1].destroy();
            }
        }
    }

    public static void setMuted(boolean muted) { post(m -> m.sdk.getSettings().setMuted(muted)); }

    /**
     * The format index 0 for banner and 1 for MREC selects the shown and views entries.
     */
    public static void showBanner() { show(0, true); }

    public static void hideBanner() { show(0, false); }

    public static void showMrec() { show(1, true); }

    public static void hideMrec() { show(1, false); }

    /**
     * Does nothing before setUp or while no interstitial is loaded; after a show, the Listener's
     * onAdHidden schedules the reload.
     */
    public static void showInter() {
        post(m -> {
            if (m.inter != null && m.inter.isReady()) {
                m.inter.showAd(null);
                m.sendAdEvent("interstitial_ad_view", null);
            }
        });
    }

    /**
     * A successful MaxRv show ends here; otherwise rv_not_ready goes out with a message and the
     * rewarded load is requeued, to start once no other load runs.
     */
    public static void showRewardedAd(String placement, String trackName) {
        post(m -> {
            if (m.rv != null && m.rv.show(placement)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("msg", "No video is available right now. Please check your internet connection.");
            m.sendAdEvent("rv_not_ready", bundle);
            if (m.rv != null) {
                m.rv.pendingAdLoading = true;
                m.executeQueuedAdLoading();
            }
        });
    }

    /**
     * mediaType is an AdFormat ordinal, so 3 asks MaxRv, 2 the interstitial, and 0 or 1 read
     * loaded; before setUp it returns false.
     */
    public static boolean isAdReady(int mediaType) {
        AdsManager m = s_AdsManager;
        if (m == null || m.rv == null) {
            return false;
        }
        AdFormat format = AdFormat.values()[mediaType];
        return format == AdFormat.RV ? m.rv.isReady() : format == AdFormat.INTER ? m.inter.isReady() : m.loaded[mediaType];
    }

    /**
     * 50 dp at xhdpi density 2.0 rounds to 100 px.
     */
    public static int getBannerAdHeight(Context context) { return px(context, 50); }

    /**
     * 250 dp at density 2.0 gives 500 px.
     */
    public static int getMrecAdHeight(Context context) { return px(context, 250); }

    /**
     * Empty until the SDK init callback stores the country.
     */
    public static String countryCode() { return s_AdsManager != null ? s_AdsManager.country : ""; }

    public Activity getActivity() { return activity; }

    public SharedPreferences getPreferences() { return preferences; }

    public SharedPreferences.Editor getPreferencesEditor() { return preferences.edit(); }

    public SharedPreferences getSharedPreferences() { return preferences; }

    public MaxAdRevenueListener getMaxAdRevenueListener() { return this::onAdRevenuePaid; }

    /**
     * Posts even from the main thread, so the callback always runs later on the main looper.
     */
    public void sendAdEvent(String name, Bundle bundle) {
        handler.post(() -> callback.onNewAdEvent(name, bundle));
    }

    // Starts the next waiting load unless one runs; the load's result releases the queue.
    public void executeQueuedAdLoading() {
        // Nothing starts while a load runs, while paused, or on an instance that destroy has
        // replaced.
        if (queuedAdLoadingRunning || paused || s_AdsManager != this) {
            return;
        }
        // Only the first pending index starts; its flag is cleared first so that a later requeue
        // can set it again.
        for (int f = 0; f < 3; f++) {
            if (pending[f]) {
                pending[f] = false;
                queuedAdLoadingRunning = true;
                load(f);
                return;
            }
        }
        // The rewarded ad loads only when no other format is pending.
        if (rv != null && rv.pendingAdLoading) {
            rv.pendingAdLoading = false;
            // MaxRv loads nothing, so releases nothing, while an ad is ready.
            if (!rv.isReady()) {
                queuedAdLoadingRunning = true;
                rv.loadAd();
            }
        }
    }

    // MaxRv keeps its readiness and reloads itself.
    @Override
    public void onAdReady(AdMediation mediation, AdFormat format, String adUnitId) {
    }

    @Override
    public void onAdHidden(AdMediation mediation, AdFormat format, String adUnitId) {
    }

    @Override
    public void onAdDisplayFailed(AdMediation mediation, AdFormat format, String adUnitId) {
    }

    /**
     * The reward reaches the game only as the rv_earned event.
     */
    @Override
    public void onUserRewarded(AdMediation mediation, AdFormat format, String adUnitId) {
        sendAdEvent("rv_earned", null);
    }

    /**
     * The instance is read at call time, so before init or after destroy the task is dropped.
     */
    private static void post(Consumer<AdsManager> task) {
        AdsManager m = s_AdsManager;
        if (m != null) {
            m.handler.post(() -> task.accept(m));
        }
    }

    /**
     * The wish is recorded even before setUp, and showViews applies it as soon as the views exist.
     */
    private static void show(int format, boolean visible) {
        post(m -> {
            m.shown[format] = visible;
            m.showViews();
        });
    }

    /**
     * Scales dp by the screen density and rounds to whole pixels.
     */
    private static int px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private int num(String key) { return ((Number) params.get(key)).intValue(); }

    private String str(String key) { return (String) params.get(key); }

    /**
     * Builds the two views under the activity's content view, then the interstitial, then MaxRv;
     * each view and the interstitial get a Listener carrying their format index.
     */
    private void setUp() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int f = 0; f < 2; f++) {
            // Unit ids come from the params keys max_banner and max_mrec through UNITS.
            views[f] = new MaxAdView(str("max_" + UNITS[f]), f == 0 ? MaxAdFormat.BANNER : MaxAdFormat.MREC, activity);
            views[f].setListener(new Listener(f));
        }
        // The banner is full width and 50 dp high, at the top when top_banner is 1 and otherwise
        // at the bottom.
        content.addView(views[0], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBannerAdHeight(activity),
                num("top_banner") == 1 ? Gravity.TOP : Gravity.BOTTOM));
        // The MREC is 300 by 250 dp, centred at the bottom.
        content.addView(views[1], new FrameLayout.LayoutParams(px(activity, 300), getMrecAdHeight(activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Takes the shows and hides asked for before.
        showViews();

        inter = new MaxInterstitialAd(str("max_intr"), activity);
        inter.setListener(new Listener(2));
        inter.setRevenueListener(getMaxAdRevenueListener());
        rv = new MaxRv(str("max_rv"), str("aps_rv"), this);
    }

    /**
     * Null views are skipped; GONE keeps a hidden view from taking layout space.
     */
    private void showViews() {
        for (int f = 0; f < 2; f++) {
            if (views[f] != null) {
                views[f].setVisibility(shown[f] ? View.VISIBLE : View.GONE);
            }
        }
    }

    // An APS bid first; the MAX load takes the bid or the bid's error.
    private void load(int f) {
        // APS slot ids come from the params keys aps_banner, aps_mrec and aps_intr.
        String slot = str("aps_" + UNITS[f]);
        DTBAdRequest request = new DTBAdRequest();
        // Index 2 asks for a 320x480 video bid, 0 for 320x50 and 1 for 300x250.
        request.setSizes(f == 2 ? new DTBAdSize.DTBVideo(320, 480, slot) : new DTBAdSize(f == 0 ? 320 : 300, f == 0 ? 50 : 250, slot));
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // A failed bid still leads to a MAX load, so the queue keeps moving.
                loadMax(f, "amazon_ad_error", adError);
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                loadMax(f, "amazon_ad_response", adResponse);
            }
        });
    }

    /**
     * Passes the APS outcome to MAX as a local extra parameter, then loads the interstitial for
     * index 2 or the view otherwise.
     */
    private void loadMax(int f, String key, Object value) {
        if (f == 2) {
            inter.setLocalExtraParameter(key, value);
            inter.loadAd();
        } else {
            views[f].setLocalExtraParameter(key, value);
            views[f].loadAd();
        }
    }

    /**
     * Frees the queue and starts the next waiting load, if any.
     */
    private void release() {
        queuedAdLoadingRunning = false;
        executeQueuedAdLoading();
    }

    /**
     * inter_reload_delay is read at each call, so 30 gives a 30000 ms wait; if a load is running
     * when the wait ends, the format waits for that load's release.
     */
    private void reload(int f) {
        handler.postDelayed(() -> {
            pending[f] = true;
            executeQueuedAdLoading();
        }, 1000L * num("inter_reload_delay"));
    }

    // Each full-screen impression: fs_ad_view_1x, each second one also fs_ad_view_2x with the two's
    // revenue; its CPM goes into its format's history.
    private void onAdRevenuePaid(MaxAd ad) {
        // Multiplying by 1000 turns impression revenue into CPM, so 0.004 becomes 4.0; rewarded
        // ads go to the rv history and every other format to the inter history.
        double revenue = ad.getRevenue();
        AdsUtils.addCPM(preferences, ad.getFormat() == MaxAdFormat.REWARDED ? AdsUtils.ECPM_HISTORY_RV : AdsUtils.ECPM_HISTORY_INTER, revenue * 1000);
        Bundle bundle = new Bundle();
        bundle.putDouble("revenue", revenue);
        bundle.putString("network", ad.getNetworkName());
        bundle.putString("format", ad.getFormat().getLabel());
        sendAdEvent("fs_ad_view_1x", bundle);
        // With revenues 0.004 and 0.004, the second call makes impressions 2, so fs_ad_view_2x
        // carries 0.008.
        if (++impressions % 2 == 0) {
            Bundle pair = new Bundle();
            pair.putDouble("revenue", lastRevenue + revenue);
            sendAdEvent("fs_ad_view_2x", pair);
        }
        // Stored after the pair check, so the next impression pairs with this one.
        lastRevenue = revenue;
    }

    // Banner, MREC and interstitial: a failed load or a close loads again inter_reload_delay s later.
    private class Listener implements MaxAdViewAdListener {
        /**
         * Format index 0, 1 or 2, as used by loaded, pending and reload.
         */
        private final int f;

        Listener(int f) {
            this.f = f;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            loaded[f] = true;
            // Success marks the format ready and lets the next queued load start.
            release();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // The queue is released at once so other formats load during the wait, and this format
            // comes back after the delay.
            release();
            reload(f);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // A closed ad is used up, so a fresh one is queued.
            reload(f);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            reload(f);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }
    }
}
