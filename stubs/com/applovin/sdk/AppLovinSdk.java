// Stand-in for AppLovin's AppLovinSdk (not served): its country is the device locale's.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private AppLovinSdk(Context context) { this.context = context; }

    /**
     * Returns a new instance on each call, where AppLovin returns one shared SDK instance.
     */
    public static AppLovinSdk getInstance(Context context) { return new AppLovinSdk(context); }

    public AppLovinSdkSettings getSettings() { return settings; }

    public void initializeSdk(SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initializeSdk");
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(() -> country));
    }
}
