/*
 * Holds one FirebaseAnalytics handle behind a static instance that init creates once and destroy
 * clears. The constructor starts three independent lookups: the remote config fetch, the messaging
 * token and the Test Lab system setting. Each result goes through sendEvent to the
 * GameEventsCallback, while the static tracking calls check the instance and pass straight to
 * Analytics or Crashlytics.
 */
package games.spearmint.connectanimal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;

/**
 * Firebase wrapper: Analytics events and user properties, Crashlytics keys. After init it sends
 * the remote config, the push token and the Test Lab flag as game events on the main looper.
 * Static calls do nothing before init or after destroy.
 */
public class FirebaseManager {
    protected static FirebaseManager s_FirebaseManager;

    /**
     * Not final because destroy sets it to null, which sendEvent checks.
     */
    private Handler handler;
    private final FirebaseAnalytics analytics;
    private final GameEventsCallback gameEventsCallback;

    public FirebaseManager(Activity activity, GameEventsCallback gameEventsCallback) {
        handler = new Handler(Looper.getMainLooper());
        analytics = FirebaseAnalytics.getInstance(activity);
        this.gameEventsCallback = gameEventsCallback;

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Runs only when the fetch succeeds; every activated key is sent as one JSON object of
        // string values, and on an exception nothing is sent.
        remoteConfig.fetchAndActivate().addOnSuccessListener(changed -> {
            try {
                JSONObject json = new JSONObject();
                // An empty prefix matches every key.
                for (String key : remoteConfig.getKeysByPrefix("")) {
                    json.put(key, remoteConfig.getString(key));
                }
                sendEvent("remote_config", json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The token itself is the event's data.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> sendEvent("push_token_available", token));

        // The setting is read once, at construction.
        if ("true".equals(Settings.System.getString(activity.getContentResolver(), "firebase.test.lab"))) {
            sendEvent("test_device", "");
        }
    }

    public static FirebaseManager getInstance() {
        return s_FirebaseManager;
    }

    /**
     * Repeat calls do nothing until destroy() clears the instance.
     */
    public static void init(Activity activity, GameEventsCallback gameEventsCallback) {
        if (s_FirebaseManager == null) {
            s_FirebaseManager = new FirebaseManager(activity, gameEventsCallback);
        }
    }

    public static void destroy() {
        if (s_FirebaseManager != null) {
            // Removes queued events that have not run yet.
            s_FirebaseManager.handler.removeCallbacksAndMessages(null);
            s_FirebaseManager.handler = null;
            s_FirebaseManager = null;
        }
    }

    public static void trackEvent(String name, Bundle params) {
        if (s_FirebaseManager != null) {
            s_FirebaseManager.analytics.logEvent(name, params);
        }
    }

    public static void addData(String key, String value) {
        if (s_FirebaseManager != null) {
            // The instance only gates this call; Crashlytics is reached through its own singleton.
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public static void updateUserProperty(String name, String value) {
        if (s_FirebaseManager != null) {
            s_FirebaseManager.analytics.setUserProperty(name, value);
        }
    }

    /**
     * Dropped after destroy: the handler is gone.
     */
    private void sendEvent(String name, String data) {
        // Drops the event when no callback was given as well.
        if (handler != null && gameEventsCallback != null) {
            handler.post(() -> gameEventsCallback.onNewGameEvent(name, data));
        }
    }
}
