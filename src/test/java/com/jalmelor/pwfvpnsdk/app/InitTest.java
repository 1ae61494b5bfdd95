package com.jalmelor.pwfvpnsdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.logic.StrongSwanApplication;

import app.settings.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initSdkSetsUpTheSdkAndRejectsAnEmptyAppId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VPNReconnectStrategy strategy = new ServerReconnectStrategy();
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
            assertEquals("TEST_APP", PrefsStore.getStoredAppId());
        }

        Intent intent = new Intent(app, app.getClass());
        Init.setNotificationIntent(intent);
        Init.setSessionName("Selvalin");
        assertSame(intent, field("notificationIntent"));
        assertEquals("Selvalin", field("sessionName"));
    }

    private static Object field(String name) throws Exception {
        Field field = VpnConfiguration.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
