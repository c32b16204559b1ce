/*
 * Connects the game engine to Android platform services. The engine calls initAds with a session
 * count and a sound flag; these start the ad SDK once. The ad SDK then reports back through
 * onNewAdEvent, where the init-success event starts Firebase, starts Google Play Games only after
 * the first session, and later flushes pending tracked events. Ad revenue goes to Adjust and
 * Firebase, while rewarded completions, remote config and tester flags go to the engine on its GL
 * thread through JNIHelper. sessionCount and sound are shared state: initAds writes them, and
 * initSdks and the init-success handler read them.
 */
package games.spearmint.connectanimal;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import games.spearmint.ads.AdsManager;
import games.spearmint.ads.AdsManagerCallback;
import games.spearmint.ads.AdsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.axmol.lib.AxmolEngine;

public class PlatformActivity extends BillingActivity implements AdsManagerCallback, GameEventsCallback {
    // System
    private final AtomicBoolean isSdksInitializeCalled = new AtomicBoolean(false);
    // Variables for init ads
    private int sessionCount = -1; private boolean sound = true;
    // Gdpr countries
    private final String[] gdprCountries = {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
                    "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO",
                    "SK", "SI", "ES", "SW", "JE", "GB", "IS", "LI", "NO", "IC", "GP", "GF", "MQ",
                    "YT", "RE", "MF"};

    // App Life Cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adjust is set up right after the base activity is created, and this activity is
        // registered so that game events reach onNewGameEvent.
        super.onCreate(savedInstanceState);
        AdjustManager.init(getApplication());
        AdjustManager.registerGameEventsCallback(this);
    }

    // Ads Stuff

    @Override
    public void initAds(int sessionCount, boolean sound) {
        // Save ads parameters
        this.sessionCount = sessionCount;
        // Both values must be stored before initSdks runs, because it copies them into the ad
        // parameters. sessionCount keeps its default of -1 if initAds is never called.
        this.sound = sound;
        // Init other SDKs
        run(this::initSdks);
    }

    private void initSdks() {
        // getAndSet sets the flag on the first call, so the body runs at most once even if initAds
        // is called again. A call made while the activity is destroyed still sets the flag, so
        // that instance never starts the ads.
        if(!isSdksInitializeCalled.getAndSet(true) && !isDestroyed()) {
            // Init ad sdks
            Map<String, Object> adsParams = new HashMap<>();
            // General
            adsParams.put("max_testing", 0);
            adsParams.put("aps_id", "YOUR_APS_APP_ID");
            adsParams.put("aps_banner", "YOUR_APS_BANNER_SLOT_ID");
            adsParams.put("aps_mrec", "YOUR_APS_MREC_SLOT_ID");
            adsParams.put("aps_intr", "YOUR_APS_INTERSTITIAL_SLOT_ID");
            adsParams.put("aps_rv", "YOUR_APS_REWARDED_SLOT_ID");
            adsParams.put("max_banner", "YOUR_MAX_BANNER_AD_UNIT_ID");
            adsParams.put("max_mrec", "YOUR_MAX_MREC_AD_UNIT_ID");
            adsParams.put("max_intr", "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
            adsParams.put("max_rv", "YOUR_MAX_REWARDED_AD_UNIT_ID");
            // One string holding a comma-separated list of ad unit ids, not a list object.
            adsParams.put("max_disable_b2b", "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID, YOUR_MAX_REWARDED_AD_UNIT_ID");
            adsParams.put("inter_reload_delay", 30);
            // Appearance params
            adsParams.put("session", sessionCount);
            // The SDK takes a muted flag, so the sound setting is inverted: sound on gives 0 and
            // sound off gives 1.
            adsParams.put("muted", sound ? 0 : 1);
            adsParams.put("top_banner", 1);
            AdsManager.init(this, adsParams, this);
        }
    }

    @Override
    protected void onResume() {
        // The ad SDK resumes before the base class resumes.
        AdsManager.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The ad SDK pauses before the base class pauses, mirroring onResume.
        AdsManager.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Every manager is torn down before super.onDestroy, while the activity is still valid.
        AdsManager.destroy();
        FirebaseManager.destroy();
        GoogleGamesManager.destroy();
        AdjustManager.destroy();
        super.onDestroy();
    }

    // Callbacks

    @Override
    public void rateApp() {
        run(() -> {
            try {
                // The market scheme needs an app that can handle it. If there is none, the
                // exception is caught and logged, and nothing opens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void moreApps() {
        run(() -> {
            // Unlike rateApp, this call has no ActivityNotFoundException handling.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
        });
    }

    @Override
    public void onNewAdEvent(final String event, final Bundle bundle) {
        // Events that arrive after destruction are dropped, as are null or empty event names.
        if(!isDestroyed() && !TextUtils.isEmpty(event)) {
            switch (event) {
                case "sdk_initialize_success": {
                    FirebaseManager.init(this, this);
                    // Play Games starts only from the second session. A first session (1) or an
                    // unset count (-1) skips it.
                    if(sessionCount > 1)
                        GoogleGamesManager.init(this, this);
                    // Pending events are flushed 2000 ms after Firebase starts. The check is
                    // repeated here because the activity may be destroyed during the delay.
                    runDelayed(() -> {
                        if(!isDestroyed())
                            trackPendingEvents();
                    }, 2000L);
                    break;
                }
                case "interstitial_ad_view":
                case "rewarded_ad_view": {
                    trackEvent(event, null);
                    break;
                }
                case "rv_earned": {
                    // The reward is granted inside the engine, so the call is moved onto its GL
                    // thread.
                    AxmolEngine.runOnGLThread(JNIHelper::handleWatchVideoCompleted);
                    break;
                }
                case "rv_not_ready": {
                    // The message is shown only when there is no network, and it reads the bundle.
                    // This case therefore needs a non-null bundle.
                    if(!AdsUtils.isNetworkAvailable(this))
                        alert(bundle.getString("msg"));
                    break;
                }
                case "fs_ad_view_1x": {
                    // Revenue is reported to Adjust in USD, together with the network and ad
                    // format taken from the event bundle.
                    final AdjustAdRevenue revenue = new AdjustAdRevenue("applovin_max_sdk");
                    revenue.setRevenue(bundle.getDouble("revenue"), "USD");
                    revenue.setAdRevenueNetwork(bundle.getString("network"));
                    revenue.setAdRevenueUnit(bundle.getString("format"));
                    Adjust.trackAdRevenue(revenue);
                    // Firebase
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "appLovin");
                    params.putString("ad_source", bundle.getString("network"));
                    params.putString("ad_format", bundle.getString("format"));
                    // The ad format is sent both as ad_format and as ad_unit_name.
                    params.putString("ad_unit_name", bundle.getString("format"));
                    params.putDouble("value", bundle.getDouble("revenue"));
                    params.putString("currency", "USD");
                    FirebaseManager.trackEvent("ad_impression", params);
                    // Firebase
                    params = new Bundle();
                    params.putDouble("value", bundle.getDouble("revenue"));
                    params.putString("currency", "USD");
                    FirebaseManager.trackEvent("fullscreen_ad_view", params);
                    break;
                }
                // Unlike the 1x case, this event goes only to Firebase, with the revenue as its
                // value.
                case "fs_ad_view_2x": {
                    final Bundle params = new Bundle();
                    params.putDouble("value", bundle.getDouble("revenue"));
                    params.putString("currency", "USD");
                    FirebaseManager.trackEvent("fs_ad_view_2x", params);
                    break;
                }
            }
        }
    }

    @Override
    public void newRateApp() {
        run(() -> {
            // Create review manager
            final ReviewManager manager = ReviewManagerFactory.create(this);
            final Task<ReviewInfo> request = manager.requestReviewFlow();
            // The completion listener may run off the UI thread, so handling is moved back to the
            // UI thread.
            request.addOnCompleteListener(task -> {
                runOnUiThread(() -> {
                    // On success the review flow is launched, and gplay_rate_successful is logged
                    // when that flow finishes. A failed request logs gplay_rate_fail instead.
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        manager.launchReviewFlow(PlatformActivity.this, task.getResult()).addOnCompleteListener(task1 -> {
                            // The flow has finished
                            FirebaseManager.trackEvent("gplay_rate_successful", null);
                        });
                    } else {
                        // There was some problem
                        FirebaseManager.trackEvent("gplay_rate_fail", null);
                    }
                });
            });
        });
    }

    @Override
    public void requestNotificationPermission() {
        run(() -> {
            // The notification permission exists only from API 33, so older devices and
            // already-granted cases do nothing. Request code 1 must match the check in
            // onRequestPermissionsResult.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED)
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 1 are handled here.
        if(requestCode == 1) {
            // An empty results array counts as denied, so every handled request logs exactly one
            // of the two events.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) trackEvent("notification_permission_granted", null);
            else trackEvent("notification_permission_denied", null);
        }
    }

    @Override
    public void onNewGameEvent(String event, Bundle bundle) { }

    @Override
    public void onNewGameEvent(final String event, final String msg) {
        if(!isDestroyed()) {
            switch (event) {
                case "remote_config": {
                    // The remote config payload in msg is handed to the engine on its GL thread.
                    AxmolEngine.runOnGLThread(() -> JNIHelper.handleRemoteConfig(msg));
                    break;
                }
                case "app_update_shown": {
                    trackEvent("gplay_app_update_shown", "");
                    break;
                }
                case "test_device": {
                    AxmolEngine.runOnGLThread(JNIHelper::handleSetTester);
                    break;
                }
                case "push_token_available": {
                    // The push token from msg is registered with Adjust, with this activity as the
                    // context.
                    Adjust.setPushToken(msg, this);
                    break;
                }
            }
        }
    }
}
