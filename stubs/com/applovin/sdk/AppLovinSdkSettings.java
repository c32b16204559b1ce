// Stand-in for AppLovin's AppLovinSdkSettings (not served): logs the settings.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    /**
     * Only logs; AppLovin applies these settings.
     */
    public void setMuted(boolean muted) { Log.i("AppLovinSdkSettings", "setMuted " + muted); }

    public void setVerboseLogging(boolean on) { Log.i("AppLovinSdkSettings", "setVerboseLogging " + on); }

    public void setExtraParameter(String key, String value) { Log.i("AppLovinSdkSettings", "setExtraParameter " + key + " " + value); }
}
