/*
 * Wraps the Adjust SDK in a process-wide singleton that init creates once with the Application.
 * The tracking calls are static and post their work to a main-looper handler, so once destroy
 * clears that handler they are dropped. At startup the Adjust config is registered and activity
 * resume and pause are forwarded to Adjust. The attribution network is fetched once, sent to
 * Firebase as events and cached in shared preferences as the tracker name. Game events can also be
 * passed on the main thread to a registered GameEventsCallback.
 */
package games.spearmint.connectanimal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

public class AdjustManager {
    /**
     * The one shared instance; init sets it only when it is null and _destroy clears it, so every
     * static entry point checks it first.
     */
    protected static AdjustManager s_AdjustManager;
    SharedPreferences preferences = null;

    private Handler handler = null;
    private String trackerName = "";
    private GameEventsCallback gameEventsCallback;
    private Application application = null;
    private final AdjustLifecycleCallbacks lifecycleCallbacks = new AdjustLifecycleCallbacks();

    public AdjustManager(Application application) {
        // The handler must exist before initWithApp, which may post the delayed attribution lookup
        // on it.
        handler = new Handler(Looper.getMainLooper());

        initWithApp(application);
    }

    public static AdjustManager getInstance() {
        return s_AdjustManager;
    }

    /**
     * Repeated calls are ignored while an instance exists; a new one can be built only after
     * destroy.
     */
    public static void init(Application application) {
        if (s_AdjustManager == null) {
            s_AdjustManager = new AdjustManager(application);
        }
    }

    public static void destroy() {
        if (s_AdjustManager != null) {
            s_AdjustManager._destroy();
        }
    }

    /**
     * Ignored before init has run, so the callback must be registered after init.
     */
    public static void registerGameEventsCallback(GameEventsCallback gameEventsCallback) {
        if (s_AdjustManager != null) {
            s_AdjustManager.gameEventsCallback = gameEventsCallback;
        }
    }

    public static void trackEvent(String eventToken, HashMap<String, String> dimensions) {
        if (s_AdjustManager != null) {
            s_AdjustManager.run(() -> s_AdjustManager._trackEvent(eventToken, dimensions));
        }
    }

    public static void trackRevenueEvent(String eventToken, double revenue, String currency) {
        if (s_AdjustManager != null) {
            s_AdjustManager.run(() -> s_AdjustManager._trackRevenueEvent(eventToken, revenue, currency));
        }
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (s_AdjustManager != null) {
            s_AdjustManager.run(() -> s_AdjustManager._trackAdRevenue(adRevenue));
        }
    }

    public static void setPushToken(String token, Context context) {
        if (s_AdjustManager != null) {
            s_AdjustManager.run(() -> s_AdjustManager._setPushToken(token, context));
        }
    }

    /**
     * Returns the cached attribution network, or Empty when Adjust reported none. It returns an
     * empty string before attribution arrives or when there is no instance.
     */
    public static String getTrackerName() {
        if (s_AdjustManager != null) {
            return s_AdjustManager.trackerName;
        }
        return "";
    }

    /**
     * Queues the task on the main looper; once _destroy has set the handler to null it does
     * nothing.
     */
    private void run(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Pending posts are removed and the handler set to null first, so queued tracking does not
     * run. Then lifecycle forwarding stops and the singleton is cleared so init can build a new
     * one.
     */
    private void _destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

        s_AdjustManager = null;
    }

    private void initWithApp(Application application) {
        // The file name is the package name plus _preferences, the name Android uses for the app's
        // default shared preferences.
        preferences = application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        trackerName = preferences.getString("adjust_tracker_name", "");
        // When no tracker name was cached by an earlier run, a lookup is scheduled 5 seconds
        // later; the attribution listener below may supply the data first.
        if (TextUtils.isEmpty(trackerName)) {
            handler.postDelayed(() -> getAttributionData(Adjust.getAttribution()), 5000);
        }

        AdjustConfig config = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(this::getAttributionData);
        Adjust.onCreate(config);

        this.application = application;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Takes attribution from the listener or from the poll. When data is present, empty fields
     * become empty strings in the Firebase bundle, and campaigns containing IAP are also sent as
     * iap_attribution. When data is null it asks again in 5 seconds, and keeps asking until Adjust
     * returns attribution.
     */
    private void getAttributionData(AdjustAttribution attributionData) {
        if (!TextUtils.isEmpty(trackerName)) {
            return;
        }

        if (attributionData != null) {
            Bundle bundle = new Bundle();
            bundle.putString("network", !TextUtils.isEmpty(attributionData.network) ? attributionData.network : "");
            bundle.putString("campaign", !TextUtils.isEmpty(attributionData.campaign) ? attributionData.campaign : "");
            bundle.putString("trackerToken", !TextUtils.isEmpty(attributionData.trackerToken) ? attributionData.trackerToken : "");
            bundle.putString("trackerName", !TextUtils.isEmpty(attributionData.trackerName) ? attributionData.trackerName : "");
            bundle.putString("adgroup", !TextUtils.isEmpty(attributionData.adgroup) ? attributionData.adgroup : "");
            bundle.putString("creative", !TextUtils.isEmpty(attributionData.creative) ? attributionData.creative : "");
            FirebaseManager.trackEvent("adjust_attribution", bundle);

            if (!TextUtils.isEmpty(attributionData.campaign) && attributionData.campaign.contains("IAP")) {
                FirebaseManager.trackEvent("iap_attribution", bundle);
            }

            // An empty network is stored as Empty so the name is non-empty; the early return above
            // and the check in initWithApp then stop further lookups.
            if (TextUtils.isEmpty(attributionData.network)) {
                trackerName = "Empty";
            } else {
                trackerName = attributionData.network;
            }

            preferences.edit().putString("adjust_tracker_name", trackerName).apply();
        } else {
            handler.postDelayed(() -> getAttributionData(Adjust.getAttribution()), 5000);
        }
    }

    /**
     * Forwards the event on the main thread only when a callback is registered; events sent before
     * registration are not kept.
     */
    public void sendEvent(String eventName, Bundle bundle) {
        if (gameEventsCallback != null) {
            run(() -> gameEventsCallback.onNewGameEvent(eventName, bundle));
        }
    }

    public void sendEvent(String eventName, String data) {
        if (gameEventsCallback != null) {
            run(() -> gameEventsCallback.onNewGameEvent(eventName, data));
        }
    }

    /**
     * dimensions must not be null. Each pair is added as both a partner and a callback parameter,
     * and an empty map sends the bare event.
     */
    private void _trackEvent(String eventToken, HashMap<String, String> dimensions) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        for (Map.Entry<String, String> entry : dimensions.entrySet()) {
            adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
            adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
        }
        Adjust.trackEvent(adjustEvent);
    }

    private void _trackRevenueEvent(String eventToken, double revenue, String currency) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

    private void _trackAdRevenue(AdjustAdRevenue adRevenue) {
        Adjust.trackAdRevenue(adRevenue);
    }

    private void _setPushToken(String token, Context context) {
        Adjust.setPushToken(token, context);
    }

    /**
     * Registered in initWithApp and removed in _destroy; every activity resume and pause in the
     * app is forwarded to Adjust, and the other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
