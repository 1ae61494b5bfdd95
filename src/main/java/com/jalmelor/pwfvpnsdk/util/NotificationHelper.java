package com.jalmelor.pwfvpnsdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.y;

import com.jalmelor.pwfvpnsdk.R;

public class NotificationHelper {

    protected Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * From Android O, a notification must name an existing channel. This registers "CHANNEL_ID" on
     * those versions and does nothing on older ones.
     */
    private void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public Notification buildNotification() {
        createNotificationChannel2();

            // The channel id must match the one registered in createNotificationChannel2.
            y.b_2 notificationBuilder2 = new y.b_2(context, "CHANNEL_ID");
            Notification notification2 = notificationBuilder2
                    .a(context.getApplicationInfo().icon)
                    .a(context.getString(context.getApplicationInfo().labelRes))
                    .b("Auto activation option is enabled")
                    .b(Notification.PRIORITY_DEFAULT)
                    .a();
            return notification2;
    }
}
