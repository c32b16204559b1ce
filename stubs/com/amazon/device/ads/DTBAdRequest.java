// Stand-in for Amazon APS's DTBAdRequest (not served): a bid comes only online.
package com.amazon.device.ads;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class DTBAdRequest {
    private DTBAdSize[] sizes;

    public void setSizes(DTBAdSize... sizes) { this.sizes = sizes; }

    /**
     * Success here depends only on connectivity; real APS bids can also fail while online.
     */
    public void loadAd(DTBAdCallback callback) {
        NetworkInfo info = AdRegistration.context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        Log.i("DTBAdRequest", "loadAd " + Arrays.toString(sizes) + " online=" + online);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                callback.onSuccess(new DTBAdResponse());
            } else {
                callback.onFailure(new AdError());
            }
        });
    }
}
