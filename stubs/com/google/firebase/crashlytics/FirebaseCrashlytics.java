// Stand-in for Firebase Crashlytics (not served): logs each custom key.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    public static FirebaseCrashlytics getInstance() {
        return new FirebaseCrashlytics();
    }

    public void setCustomKey(String key, String value) {
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
    }
}
