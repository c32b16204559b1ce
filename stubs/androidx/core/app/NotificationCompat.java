// Stand-in for androidx.core's NotificationCompat (not served): the Builder calls the project
// makes, handed on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public static final int BADGE_ICON_LARGE = Notification.BADGE_ICON_LARGE;

    public static class Builder {
        private final Notification.Builder mBuilder;

        /**
         * This stub hands everything to Notification.Builder(context, channelId), which exists
         * only from API 26, unlike androidx's builder, which also builds on older API levels.
         */
        public Builder(Context context, String channelId) {
            mBuilder = new Notification.Builder(context, channelId);
        }

        public Builder setDefaults(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setBadgeIconType(int icon) {
            mBuilder.setBadgeIconType(icon);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setSound(Uri sound) {
            mBuilder.setSound(sound);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }
}
