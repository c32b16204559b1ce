/*
 * Robolectric tests of PlatformActivity's start-up and of the device and UI calls the engine makes
 * through JNIHelper. These include the product table, the notification channel, engine-view focus,
 * alarm-based notifications, RAM and country facts, haptics, store and mail intents, and alerts.
 * Each test gets a freshly set-up activity that is destroyed afterwards. Engine callbacks are
 * observed as system properties named engine.<method>.
 */
package games.spearmint.connectanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.HapticFeedbackConstants;

import org.axmol.lib.AxmolGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private ActivityController<PlatformActivity> controller;
    private PlatformActivity activity;

    @Before
    public void setUp() {
        // Clears the property first, so the assert below only sees a call made during this test.
        System.clearProperty("engine.handleSetTester");
        controller = Robolectric.buildActivity(PlatformActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void startReadsProductsMakesChannelAndFocusesEngineView() {
        assertEquals(4, activity.mIProducts.size());
        // Looking up REMOVE_ADS and remove_ads finds the same product, so lookup ignores case.
        assertEquals(3, activity.getIProduct("REMOVE_ADS").index);
        assertFalse(activity.getIProduct("remove_ads").consumable);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("general_notif"));
        assertTrue(AxmolGLSurfaceView.getInstance().isFocused());
        // The engine's native library is loaded.
        JNIHelper.handleSetTester();
        assertEquals("", System.getProperty("engine.handleSetTester"));
        controller.destroy();
        // Destroying the only instance clears the static activity reference.
        assertNull(PlatformActivity.getActivity());
        ActivityController<PlatformActivity> older = Robolectric.buildActivity(PlatformActivity.class).setup();
        controller = Robolectric.buildActivity(PlatformActivity.class).setup();
        // An older instance destroyed late leaves the newer one registered.
        older.destroy();
        assertSame(controller.get(), PlatformActivity.getActivity());
    }

    @Test
    public void scheduledNotificationCarriesStoredTextAndIconOfItsType() throws Exception {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        JNIHelper.scheduleNotif(1, "old", "old text", 5);
        JNIHelper.scheduleNotif(2, "Wheel", "Spin now", 3);
        // The second schedule replaces the first, so only one alarm remains.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time is 3 hours after elapsedRealtime: 3 * 3,600,000 = 10,800,000 ms.
        assertEquals(android.os.SystemClock.elapsedRealtime() + 3 * 3600_000L, alarm.getTriggerAtMs());

        // Fires the alarm's PendingIntent. Idling then lets the receiver post the notification,
        // which is read back under id 1.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Wheel", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spin now", notification.extras.getString(Notification.EXTRA_TEXT));
        // The fortune-wheel placeholder is purple, the level-up one green.
        assertEquals(0xff9c27b0, notification.getLargeIcon().getBitmap().getPixel(24, 24));
    }

    @Test
    public void deviceFacts() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2 GiB. That is reported as 2.0 and counts as a low-RAM device, while 3 GiB
        // does not.
        memoryInfo.totalMem = 2L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        assertEquals(2.0, activity.getDeviceRam(), 0);
        assertTrue(JNIHelper.isLowRamDevice());
        memoryInfo.totalMem = 3L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        assertFalse(JNIHelper.isLowRamDevice());

        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkCountryIso("fr");
        // A two-letter network ISO code is returned in upper case. A three-letter one gives an
        // empty string.
        assertEquals("FR", BaseGameActivity.getCountryCode(activity));
        shadowOf(telephony).setNetworkCountryIso("fra");
        assertEquals("", BaseGameActivity.getCountryCode(activity));
    }

    @Test
    public void hapticFeedbackOnEngineView() {
        JNIHelper.performHapticFeedback(1);
        // Argument 1 maps to VIRTUAL_KEY, and 0 maps to KEYBOARD_TAP.
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(AxmolGLSurfaceView.getInstance()).lastHapticFeedbackPerformed());
        JNIHelper.performHapticFeedback(0);
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(AxmolGLSurfaceView.getInstance()).lastHapticFeedbackPerformed());
    }

    @Test
    public void storePagesSupportMailAndAlert() {
        JNIHelper.rateApp();
        JNIHelper.moreApps();
        activity.support();
        activity.alert("Hello");
        ShadowLooper.idleMainLooper();
        // Started activities come back newest first.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The mail intent is wrapped as EXTRA_INTENT in the started chooser. Its subject carries
        // the app name and version.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Animal Link Android(V1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/store/apps/developer?id="));
        assertEquals("market://details?id=games.spearmint.connectanimal", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A device with no app for the market: scheme.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, an intent that resolves to no activity is not started, and
        // rateApp must not fail.
        JNIHelper.rateApp();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
