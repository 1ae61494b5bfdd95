/*
 * Checks Init.initSDK and the notification it sets up. initSDK stores the app id, passes the
 * application to VpnConfiguration and StrongSwanApplication, keeps a reconnect strategy set
 * beforehand, and installs the config helper, integrator and launcher. An empty id throws
 * IllegalArgumentException and leaves the stored id unchanged. The test then signs in and
 * connects, checks that the engine's foreground notification uses the session name and intent
 * given to Init, and waits for it to disappear on deactivation.
 */
package com.jalmelor.pwfvpnsdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.util.ClusterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.strongswan.android.logic.StrongSwanApplication;

import app.settings.PrefsStore;
import selvalin.vpn.MainActivity;
import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initSdkSetsUpTheSdkRejectsAnEmptyAppIdAndNamesTheVpnNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VPNReconnectStrategy strategy = new ServerReconnectStrategy();
        // The strategy is set before initSDK; the assertSame below shows that initSDK keeps it
        // rather than replacing it.
        VpnConfiguration.setVpnReconnectStrategy(strategy);
        Init.initSDK(app, "TEST_APP");
        assertEquals("TEST_APP", PrefsStore.getStoredAppId());
        assertSame(app, VpnConfiguration.getApplicationContext());
        assertSame(app, StrongSwanApplication.getContext());
        assertSame(strategy, VpnConfiguration.getVpnReconnectStrategy());
        assertTrue(VpnConfiguration.getVpnConfigRequestHelper() instanceof ConfigRequestHelperImpl);
        assertTrue(VpnConfiguration.getVpnIntegrator() instanceof StrongSwanVpnIntegrator);
        assertTrue(VpnConfiguration.getVpnLaunchHelper() instanceof VpnLauncherImpl);
        try {
            Init.initSDK(app, "");
            fail();
        } catch (IllegalArgumentException expected) {
            // The stored id is still the one from the first call, so the empty id is rejected
            // before it is stored.
            assertEquals("TEST_APP", PrefsStore.getStoredAppId());
        }

        // The engine's foreground notification, once connected, carries the name and the intent.
        AndroidHost.prepare(app);
        Intent intent = new Intent(app, MainActivity.class);
        // The intent and session name are given to Init before vpnActivate, so the notification
        // built when the connection comes up can use them.
        Init.setNotificationIntent(intent);
        Init.setSessionName("Selvalin");
        PwfAPIService service = Robolectric.buildService(PwfAPIService.class).create().get();
        service.setupUserAccount("demo@example.com", "demo-pass-1");
        // Activation waits until the sign-in has saved all six servers.
        assertTrue(AndroidHost.runUntil(app, () -> ClusterPrefs.getServers(app).size() == 6));
        service.vpnActivate();
        assertTrue(AndroidHost.runUntil(app, () -> VpnState.getState() == VpnState.State.CONNECTED));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // get(0) takes the first of the notifications currently posted.
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("CHANNEL_ID", notification.getChannelId());
        assertEquals("Selvalin", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // filterEquals compares action, data, type, component and categories, but not extras, with
        // the intent saved inside the PendingIntent.
        assertTrue(intent.filterEquals(shadowOf(notification.contentIntent).getSavedIntent()));
        service.vpnDeactivate();
        // runUntil pumps the app until deactivation has removed every notification.
        assertTrue(AndroidHost.runUntil(app, () -> notifications.getAllNotifications().isEmpty()));
    }
}
