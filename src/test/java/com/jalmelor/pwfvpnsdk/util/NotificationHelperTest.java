/*
 * Builds a notification with NotificationHelper and checks it against the channel registered in
 * the system NotificationManager.
 */
package com.jalmelor.pwfvpnsdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void buildsNotificationOnItsRegisteredChannelTitledWithTheAppLabel() {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = new NotificationHelper(app).buildNotification();

        // Looking the channel up by the notification's channel id shows that building the
        // notification also registered the channel; an unregistered id would give null, and the
        // next line would fail.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId());
        assertEquals("CHANNEL_ID", channel.getId());
        assertEquals("Selvalin VPN", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertEquals("Selvalin VPN", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Auto activation option is enabled", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon is the application's own icon resource.
        assertEquals(app.getApplicationInfo().icon, notification.getSmallIcon().getResId());
    }
}
