/*
 * Static helpers for the ad code: a connectivity check, debug logging under the AdsManager tag,
 * and per-format CPM histories kept as comma-separated strings in SharedPreferences, written by
 * addCPM and read back by getHistoricalHighestCPM.
 */
package games.spearmint.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class AdsUtils {
    // Preference keys of the CPM histories: the last 5 CPMs, newest first, comma-separated.
    public static final String ECPM_HISTORY_RV = "ecpm_history_rv";
    public static final String ECPM_HISTORY_INTER = "ecpm_history_inter";

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // No active network also counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void log(String message) {
        Log.d("AdsManager", message);
    }

    public static void addCPM(SharedPreferences preferences, String key, double cpm) {
        // Puts the new CPM first and keeps the first five entries; adding 4.0 to "2.0,1.0" gives
        // "4.0,2.0,1.0".
        String[] history = (cpm + "," + preferences.getString(key, "")).split(",");
        preferences.edit().putString(key, TextUtils.join(",", Arrays.copyOf(history, Math.min(5, history.length)))).apply();
    }

    // 0 when none is recorded.
    public static double getHistoricalHighestCPM(SharedPreferences preferences, String key) {
        double highest = 0;
        // The highest of the stored values; with 4.0,2.0 this gives 4.0.
        for (String cpm : TextUtils.split(preferences.getString(key, ""), ",")) {
            highest = Math.max(highest, Double.parseDouble(cpm));
        }
        return highest;
    }
}
