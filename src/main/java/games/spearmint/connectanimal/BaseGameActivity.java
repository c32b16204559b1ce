/*
 * Shared base for the game's Axmol activity. It declares the platform hooks subclasses must
 * supply, such as purchases, ads, ratings and notification permission, and holds common helpers. A
 * main-looper handler created in onCreate backs run and runDelayed, and most helpers post through
 * it, so they do nothing in an instance that is not the task root or after onDestroy. trackEvent
 * sends game events to Firebase after 100 ms, buffering them while Firebase is not ready, and
 * passes recognised names to AdjustManager through trackAdjustEvent. Device helpers report total
 * RAM, a low-RAM flag and the network country code.
 */
package games.spearmint.connectanimal;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.SharedLoader;
import org.json.JSONObject;

public abstract class BaseGameActivity extends AxmolActivity {
    static {
        SharedLoader.load();
    }
    /**
     * Events waiting for Firebase, keyed by event name; a second event with the same name before
     * replay replaces the data of the first.
     */
    protected Map<String, String> pendingEventsList = new HashMap<>();
    protected Handler handler = null;

    public abstract boolean isGPlayPassSubscriber();
    public abstract void startPurchase(String itemId);
    public abstract void restorePurchase();
    public abstract void acknowledgePurchase(String title, String sku, boolean consumable);
    public abstract void requestNotificationPermission();
    public abstract void initAds(int sessionCount, boolean sound);
    public abstract void rateApp();
    public abstract void newRateApp();
    public abstract void moreApps();
    public abstract String getLocalizedPrice();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-root instance keeps handler null, so every posting helper in that instance does
        // nothing.
        if (!isTaskRoot()) {
            return;
        }

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null runnables are ignored.
     */
    public void run(Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.post(runnable);
        }
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending posts are cancelled and the handler set to null before the superclass teardown,
        // so later calls to run, runDelayed and the helpers built on them are dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    public void alert(String message) {
        // Shown on the main thread with a single OK button; any exception while building or
        // showing the dialog is printed and swallowed.
        run(() -> {
            try {
                new AlertDialog.Builder(BaseGameActivity.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Replays buffered events through trackEvent and then clears the map. Each replay runs 100 ms
     * later, after the clear. An event that still finds no Firebase instance is therefore buffered
     * again rather than lost, and the map never changes during the loop.
     */
    protected void trackPendingEvents() {
        for (Map.Entry<String, String> entry : pendingEventsList.entrySet()) {
            trackEvent(entry.getKey(), entry.getValue());
        }

        pendingEventsList.clear();
    }

    public void trackEvent(String eventName, String data) {
        // Because of the 100 ms delay, Firebase readiness is checked when the task runs, not when
        // trackEvent is called.
        runDelayed(() -> {
            if (FirebaseManager.getInstance() == null) {
                pendingEventsList.put(eventName, data);
                return;
            }

            // Adjust tracking is posted before the Firebase parsing, so a JSON error below does
            // not stop it.
            trackAdjustEvent(eventName, data);

            // Completing level 10 is also when the subclass is asked to request notification
            // permission.
            if (eventName.equalsIgnoreCase("level_10_completed")) {
                requestNotificationPermission();
            }

            try {
                // Empty or null data sends the event with no parameters.
                if (TextUtils.isEmpty(data)) {
                    FirebaseManager.trackEvent(eventName, null);
                    return;
                }

                JSONObject json = new JSONObject(data);
                Iterator<String> iterator = json.keys();
                Bundle params = new Bundle();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Only String, Integer, Double and Boolean values are copied into the bundle;
                    // nested objects, arrays, nulls and other number types are skipped. Example:
                    // {"lvl":12,"mode":"hard","x":[1]} gives lvl=12 as an int and mode=hard as a
                    // string, and drops x.
                    Class<?> type = json.get(key).getClass();

                    if (type == String.class) {
                        params.putString(key, json.getString(key));
                    } else if (type == Integer.class) {
                        params.putInt(key, json.getInt(key));
                    } else if (type == Double.class) {
                        params.putDouble(key, json.getDouble(key));
                    } else if (type == Boolean.class) {
                        params.putBoolean(key, json.getBoolean(key));
                    }
                }
                FirebaseManager.trackEvent(eventName, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 100);
    }

    /**
     * Maps a fixed set of event names, compared ignoring case, to Adjust event tokens; any other
     * name leaves the token empty and nothing is sent.
     */
    public void trackAdjustEvent(String eventName, String data) {
        run(() -> {
            try {
                String token = "";
                if (eventName.equalsIgnoreCase("level_10_completed")) {
                    token = "98yt3g";
                } else if (eventName.equalsIgnoreCase("level_25_completed")) {
                    token = "ywxt8e";
                } else if (eventName.equalsIgnoreCase("level_35_completed")) {
                    token = "akz3un";
                } else if (eventName.equalsIgnoreCase("level_45_completed")) {
                    token = "82d80i";
                } else if (eventName.equalsIgnoreCase("level_55_completed")) {
                    token = "la9uac";
                } else if (eventName.equalsIgnoreCase("level_65_completed")) {
                    token = "vcvqgu";
                } else if (eventName.equalsIgnoreCase("level_80_completed")) {
                    token = "m49y50";
                } else if (eventName.equalsIgnoreCase("level_100_completed")) {
                    token = "zghzbo";
                } else if (eventName.equalsIgnoreCase("level_150_completed")) {
                    token = "nnn4ev";
                } else if (eventName.equalsIgnoreCase("level_200_completed")) {
                    token = "1dk24e";
                } else if (eventName.equalsIgnoreCase("level_250_completed")) {
                    token = "s4hb8t";
                } else if (eventName.equalsIgnoreCase("level_300_completed")) {
                    token = "3nb7uh";
                } else if (eventName.equalsIgnoreCase("level_400_completed")) {
                    token = "j4v1kq";
                } else if (eventName.equalsIgnoreCase("level_500_completed")) {
                    token = "5dubfy";
                } else if (eventName.equalsIgnoreCase("level_completed")) {
                    token = "9br08m";
                } else if (eventName.equalsIgnoreCase("interstitial_ad_view")) {
                    token = "bkeetm";
                } else if (eventName.equalsIgnoreCase("rewarded_ad_view")) {
                    token = "2fae6g";
                } else if (eventName.equalsIgnoreCase("watch_video_10")) {
                    token = "3oldy1";
                } else if (eventName.equalsIgnoreCase("watch_video_20")) {
                    token = "bxfzo1";
                } else if (eventName.equalsIgnoreCase("watch_video_30")) {
                    token = "lt1rg9";
                }

                if (!TextUtils.isEmpty(token)) {
                    HashMap<String, String> dimensions = new LinkedHashMap<>();
                    // Only level_completed carries a dimension: the lvl integer in the JSON
                    // becomes the level value, so {"lvl":42} sends level=42. If lvl is missing or
                    // cannot be read as an int, the call throws, the exception is caught below,
                    // and that Adjust event is skipped.
                    if (!TextUtils.isEmpty(data) && eventName.equalsIgnoreCase("level_completed")) {
                        JSONObject json = new JSONObject(data);
                        dimensions.put("level", String.valueOf(json.getInt("lvl")));
                    }
                    AdjustManager.trackEvent(token, dimensions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens a chooser for an email to support. The subject is the app name followed by
     * Android(V1.4.0) for versionName 1.4.0, or by Android(V) if the version cannot be read.
     */
    public void support() {
        run(() -> {
            String version = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String recipients[] = {"support@studio.example"};
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android(V" + version + ")");
            startActivity(Intent.createChooser(sendIntent, ""));
        });
    }

    /**
     * Total RAM in GiB: totalMem in bytes divided by 2^30, so 3221225472 bytes gives 3.0. Returns
     * 0 when the activity service is unavailable.
     */
    public double getDeviceRam() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem / 1073741824.0D;
        }
        return 0;
    }

    public boolean isLowRamDevice() {
        double totalDeviceMemory = getDeviceRam();
        // Zero means unknown and does not count as low. A device reporting 1.8 GiB is low, while
        // one reporting 2.1 is not.
        return totalDeviceMemory > 0 && totalDeviceMemory < 2.1;
    }

    /**
     * Uses the mobile network's ISO country code. Returns an empty string unless the code is
     * exactly two characters; otherwise upper-cases it with Locale.US so the result does not
     * depend on the device language.
     */
    public static String getCountryCode(Context context) {
        String countryCode = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getNetworkCountryIso();
        if (!TextUtils.isEmpty(countryCodeValue) && countryCodeValue.length() == 2) {
            countryCode = countryCodeValue.toUpperCase(Locale.US);
        }
        return countryCode;
    }
}
