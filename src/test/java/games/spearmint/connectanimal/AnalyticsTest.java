package games.spearmint.connectanimal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private ActivityController<PlatformActivity> controller;

    @Before
    @After
    public void clear() {
        if (controller != null) controller.destroy();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.matches("(engine|firebase|adjust)\\..*")) System.clearProperty(key);
        }
    }

    private static void idle(long ms) {
        // Advances Robolectric's paused main-looper clock by ms and runs every task that falls due
        // within that time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        // Ends each message with a newline, so asserts can match up to the end of a line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    private static int count(String text, String part) {
        // Counts non-overlapping occurrences, since removing all copies shortens the text by n
        // times part's length. For text "a b a" and part "a": (5 - 3) / 1 = 2.
        return (text.length() - text.replace(part, "").length()) / part.length();
    }

    private void start() {
        controller = Robolectric.buildActivity(PlatformActivity.class).setup();
    }

    private void startFirebase() {
        JNIHelper.loadAds(1, true);
        // Firebase starts some time after loadAds, so this polls in 100 ms steps, up to 2 s of
        // looper time, instead of making one fixed wait.
        for (int i = 0; i < 20 && FirebaseManager.getInstance() == null; i++) idle(100);
        assertNotNull(FirebaseManager.getInstance());
    }

    @Test
    public void trackEventSendsTypedParamsAndAdjustToken() {
        start();
        startFirebase();
        // Lets the delayed start-up work run first. The queued-event test shows that events are
        // still held 1.5 s after Firebase starts.
        idle(2100);
        // Single quotes are accepted by org.json's lenient parser. An int, a string, a double and
        // a boolean are expected through. A number above Integer.MAX_VALUE (2147483647), an empty
        // object and a null are expected to be dropped.
        JNIHelper.trackEvent("level_completed", "{'lvl':7,'mode':'zen','time':1.5,'win':true,'big':12345678901,'obj':{},'nil':null}");
        idle(200);
        String fa = logs("FirebaseAnalytics");
        for (String p : new String[] {"level_completed Bundle[{", "lvl=7", "mode=zen", "time=1.5", "win=true"}) assertTrue(fa, fa.contains(p));
        for (String p : new String[] {"big", "obj", "nil"}) assertFalse(fa, fa.contains(p));
        // Adjust gets its own event token, and the value of lvl is passed to it under the key
        // level in both parameter maps.
        assertTrue(logs("Adjust").contains("trackEvent 9br08m partner={level=7} callback={level=7}"));
    }

    @Test
    public void eventsBeforeFirebaseAreQueuedAndFlushedOncePerName() {
        start();
        JNIHelper.trackEvent("level_25_completed", "{'stars':1}");
        JNIHelper.trackEvent("level_25_completed", "{'stars':3}");
        idle(300);
        startFirebase();
        idle(1500);
        // At 1.5 s after Firebase starts, the queued events have not been sent yet. At 2.3 s,
        // exactly one event has been sent, and it carries the later call's stars=3, so the second
        // call replaced the first.
        assertFalse(logs("FirebaseAnalytics").contains("level_25_completed"));
        assertFalse(logs("Adjust").contains("ywxt8e"));
        idle(800);
        String fa = logs("FirebaseAnalytics");
        assertEquals(fa, 1, count(fa, "level_25_completed"));
        assertTrue(fa.contains("level_25_completed Bundle[{stars=3}]"));
        assertEquals(1, count(logs("Adjust"), "trackEvent ywxt8e"));
    }

    @Test
    public void level10AsksNotificationPermissionAndTracksAnswer() {
        start();
        startFirebase();
        idle(2100);
        JNIHelper.trackEvent("level_10_completed", "");
        idle(300);
        PlatformActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED. The empty result array that
        // follows must be reported as denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        idle(200);
        String fa = logs("FirebaseAnalytics");
        assertTrue(fa.contains("logEvent notification_permission_granted"));
        assertTrue(fa.contains("logEvent notification_permission_denied"));
    }

    @Test
    public void crashKeyAndUserPropertyOnlyOnceFirebaseStarted() {
        start();
        // Calls made before Firebase starts are dropped, not queued as events are. Crashlytics
        // must hold exactly one line afterwards.
        JNIHelper.addData("early", "1");
        JNIHelper.updateUserProperty("early", "1");
        startFirebase();
        JNIHelper.addData("last_level", "12");
        JNIHelper.updateUserProperty("payer", "yes");
        assertEquals("setCustomKey last_level=12\n", logs("FirebaseCrashlytics"));
        assertFalse(logs("FirebaseAnalytics").contains("early"));
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty payer=yes"));
    }

    @Test
    public void remoteConfigTestLabAndPushToken() throws Exception {
        start();
        startFirebase();
        idle(100);
        // With no remote config file, the engine receives an empty JSON object, and the tester
        // callback is not made.
        assertEquals("{}", System.getProperty("engine.handleRemoteConfig"));
        assertNull(System.getProperty("engine.handleSetTester"));
        // Restarts so that the next start reads the config file and the Test Lab setting written
        // below.
        controller.destroy();
        File config = File.createTempFile("remote", ".json");
        Files.writeString(config.toPath(), "{'inter_gap':45,'ads':'on'}");
        System.setProperty("firebase.remote.config", config.getPath());
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "firebase.test.lab", "true");
        start();
        startFirebase();
        idle(100);
        // Both values reach the engine as strings: the number 45 arrives as "45".
        assertEquals("{\"ads\":\"on\",\"inter_gap\":\"45\"}", System.getProperty("engine.handleRemoteConfig"));
        assertEquals("", System.getProperty("engine.handleSetTester"));
        // Takes 36 characters after the first 9 of the Messaging log. Adjust must have been given
        // exactly that token, followed by a line end.
        assertTrue(logs("Adjust").contains("setPushToken " + logs("FirebaseMessaging").substring(9, 45) + "\n"));
    }

    @Test
    public void iapCampaignAttribution() {
        System.setProperty("adjust.attribution", "{'network':'Facebook','campaign':'spring_IAP'}");
        start();
        startFirebase();
        idle(3000);
        String fa = logs("FirebaseAnalytics");
        // A campaign name containing IAP must also produce an iap_attribution event.
        assertTrue(fa, fa.contains("adjust_attribution Bundle[{") && fa.contains("campaign=spring_IAP") && fa.contains("iap_attribution"));
        assertEquals("Facebook", AdjustManager.getTrackerName());
    }

    @Test
    public void organicAttributionTrackedOnceAndNameKept() {
        start();
        startFirebase();
        idle(6000);
        String fa = logs("FirebaseAnalytics");
        assertEquals(1, count(fa, "logEvent adjust_attribution"));
        assertTrue(fa.contains("network=Organic"));
        assertFalse(fa.contains("iap_attribution"));
        assertEquals("Organic", AdjustManager.getTrackerName());
        controller.destroy();
        start();
        startFirebase();
        idle(6000);
        assertEquals(1, count(logs("FirebaseAnalytics"), "logEvent adjust_attribution"));
        assertEquals("Organic", AdjustManager.getTrackerName());
    }
}
