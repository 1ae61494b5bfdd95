/*
 * Builds the notification shown while the auto activation option is on, first creating its
 * notification channel on Android 8.0 and later, where a notification needs a channel to be shown.
 */
package com.jalmelor.pwfvpnsdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jalmelor.pwfvpnsdk.R;

public class NotificationHelper {

    /**
     * Resources and system services are read from this context on each buildNotification call.
     */
    protected Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    private void createNotificationChannel() {
        // Below API 26 channels do not exist, so nothing is created and the builder's priority
        // applies instead of the channel importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Registering an existing channel id again does not add a second channel, so repeated
            // buildNotification calls share one channel.
            notificationManager.createNotificationChannel(channel);
        }
    }

    public Notification buildNotification() {
        createNotificationChannel();

            // The channel id must match the one registered in createNotificationChannel.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL_ID");
            // The icon and title come from the host application's own info, not from this
            // library's resources.
            return notificationBuilder
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getString(context.getApplicationInfo().labelRes))
                    .setContentText("Auto activation option is enabled")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();
    }
}
