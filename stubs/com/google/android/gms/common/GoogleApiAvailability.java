// Stand-in for Google Play services' GoogleApiAvailability (not served): Play services are there.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        Log.i("GoogleApiAvailability", "isGooglePlayServicesAvailable " + context.getPackageName());
        return ConnectionResult.SUCCESS;
    }
}
