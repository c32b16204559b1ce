// Stand-in for the Adjust SDK (not served): logs what it is asked. Its "server" answers, 3 s after
// onCreate on the main looper, the attribution that the system property adjust.attribution gives
// as a JSON object of AdjustAttribution's fields; unset, an organic one.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class Adjust {
    private static Handler sHandler;
    private static AdjustAttribution sAttribution;

    public static void onCreate(AdjustConfig config) {
        Log.i("Adjust", "onCreate " + config.appToken);
        // Each start drops the previous start's state.
        if (sHandler != null) {
            sHandler.removeCallbacksAndMessages(null);
        }
        sAttribution = null;
        sHandler = new Handler(Looper.getMainLooper());
        sHandler.postDelayed(() -> {
            try {
                JSONObject json = new JSONObject(System.getProperty("adjust.attribution", "{\"network\":\"Organic\"}"));
                AdjustAttribution attribution = new AdjustAttribution();
                for (Field field : AdjustAttribution.class.getFields()) {
                    field.set(attribution, json.optString(field.getName(), null));
                }
                sAttribution = attribution;
                Log.i("Adjust", "attribution " + json);
                if (config.listener != null) {
                    config.listener.onAttributionChanged(attribution);
                }
            } catch (Exception e) {
                Log.e("Adjust", "attribution " + e);
            }
        }, 3000);
    }

    public static AdjustAttribution getAttribution() {
        return sAttribution;
    }

    /**
     * It only writes a log line: unlike the real SDK, nothing is queued or sent. The tests match
     * this line's exact format.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken + " partner=" + event.partnerParameters
                + " callback=" + event.callbackParameters
                + (event.revenue != null ? " revenue=" + event.revenue + " " + event.currency : ""));
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "trackAdRevenue " + adRevenue.source + " revenue=" + adRevenue.revenue + " "
                + adRevenue.currency + " network=" + adRevenue.adRevenueNetwork + " unit=" + adRevenue.adRevenueUnit);
    }

    public static void setPushToken(String token, Context context) {
        Log.i("Adjust", "setPushToken " + token);
    }

    public static void onResume() {
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause");
    }
}
