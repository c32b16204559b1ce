/*
 * Schedules and posts a single local reminder notification. createNotifChannel() registers the
 * "general_notif" channel on Android 8 and later. scheduleNotif() and cancelNotif() arm or disarm
 * one elapsed-time alarm whose PendingIntent targets this receiver with request code 1. When the
 * alarm fires, onReceive() reads the title, text and type that GameActivity saved in shared
 * preferences and hands them to createNotif(), which builds and shows the notification.
 */
package games.spearmint.connectanimal;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class GeneralNotifManager extends BroadcastReceiver {

    public static void createNotifChannel(Context context) {
        // Channels only exist from API 26. On older versions the builder's channel id is ignored,
        // and DEFAULT_ALL decides sound, vibration and lights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "general_notif";
            String description = "General notifications";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, description, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.MAGENTA);
            mChannel.enableVibration(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    public static void cancelNotif(Context context) {
        Intent intent = new Intent(context, GeneralNotifManager.class);
        // PendingIntents are matched on request code and intent component, not extras, so this
        // retrieves the same PendingIntent that scheduleNotif() registered.
        PendingIntent pending = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);
    }

    public static void scheduleNotif(Context context, int numHours) {
        Intent intent = new Intent(context, GeneralNotifManager.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);

        // The 1000L literal keeps the product in long arithmetic; for example, 24 hours gives
        // 86,400,000 ms.
        long alarmTime = 1000L * 60 * 60 * numHours;
        // ELAPSED_REALTIME counts time since boot but does not wake the device, so a due alarm
        // fires at the next wake-up. Setting the same PendingIntent again replaces any earlier
        // alarm.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + alarmTime, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String title = pref.getString("push_title", "");
        String content = pref.getString("push_txt", "");
        // Without saved values the notification has an empty title, empty text and type 1.
        int type = pref.getInt("push_type", 1);

        createNotif(context, type, content, title);
    }

    private static void createNotif(Context context, int type, String content, String title) {
        final String channelId = "general_notif";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setAutoCancel(true);

        mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);

        // The small icon is picked at random from three drawables every time a notification is
        // posted.
        int[] images = {R.drawable.ic_cat, R.drawable.ic_dog, R.drawable.ic_dolphin};
        Random rand = new Random();
        int random = rand.nextInt(images.length);
        mBuilder.setSmallIcon(images[random]);

        // Type 1 selects the level-up large icon; any other value selects the fortune-wheel one.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), type == 1 ? R.drawable.notification_icon_level_up : R.drawable.notification_icon_fortune_wheel);
        mBuilder.setLargeIcon(bitmap);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(notificationSound);

        // Tapping the notification opens PlatformActivity, and setAutoCancel removes the
        // notification afterwards.
        Intent resultIntent = new Intent(context, PlatformActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, mBuilder.build());
    }
}
