// Stand-in for the Adjust SDK's AdjustConfig (not served).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    OnAttributionChangedListener listener;

    /**
     * Ignores context and environment, which real Adjust uses.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.listener = listener;
    }
}
