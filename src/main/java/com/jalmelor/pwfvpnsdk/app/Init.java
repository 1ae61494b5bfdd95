package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.settings.PrefsStore;

public class Init {
    /**
     * Initializes the SDK.
     *
     * @param context the application context
     * @param appId   authentication app id
     */
    public static void initSDK(Context context, String appId) {
        // Debugging is switched off before the appId is validated, so even a rejected call leaves
        // it off.
        VpnConfiguration.setDebuggable(false);
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Invalid appId value.");
        }
        VpnConfiguration.setApplicationContext(context);
        PrefsStore.setApplicationId(appId);
        // A reconnect strategy set before initSDK is kept, and only a missing one gets the
        // default. The config request helper is replaced on every call.
        if (VpnConfiguration.getVpnReconnectStrategy() == null) {
            VpnConfiguration.setVpnReconnectStrategy(new ServerReconnectStrategy());
        }
        VpnConfiguration.setVpnConfigRequestHelper(new ConfigRequestHelperImpl());
        setupStrongSwanVpn(VpnConfiguration.getApplicationContext());
    }

    /**
     * Sets the intent used for the notification.
     *
     * @param intent redirect intent
     */
    public static void setNotificationIntent(Intent intent) {
        VpnConfiguration.setNotificationIntent(intent);
    }

    /**
     * Sets the name of the VPN session.
     *
     * @param sessionName name of VPN session
     */
    public static void setSessionName(String sessionName) {
        VpnConfiguration.setSessionName(sessionName);
    }

    /**
     * The integrator and launch helper are registered before the strongSwan initializer runs.
     */
    private static void setupStrongSwanVpn(Context context) {
        VpnConfiguration.setVpnIntegrator(new StrongSwanVpnIntegrator());
        VpnConfiguration.setVpnLaunchHelper(new VpnLauncherImpl());
        StrongSwanInitializer.initialize(context);
    }
}
