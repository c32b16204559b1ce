// Stand-in for Amazon APS's AdRegistration (not served): keeps the context for the bids.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    static Context context;

    public static AdRegistration getInstance(String appKey, Context context) {
        Log.i("AdRegistration", "getInstance " + appKey);
        AdRegistration.context = context.getApplicationContext();
        return new AdRegistration();
    }
}
