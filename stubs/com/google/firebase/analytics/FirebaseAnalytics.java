// Stand-in for Firebase Analytics (not served): logs each event and user property.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i("FirebaseAnalytics", "setUserProperty " + name + "=" + value);
    }
}
