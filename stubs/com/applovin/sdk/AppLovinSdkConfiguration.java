// Stand-in for AppLovin's AppLovinSdkConfiguration (not served).
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
    String getCountryCode();
}
