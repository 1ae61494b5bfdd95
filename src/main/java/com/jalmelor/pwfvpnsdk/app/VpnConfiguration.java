/*
 * Works as a process-wide registry of static getters and setters with no checks or locking: each
 * setter overwrites, and each getter returns whatever was set last. PwfAPIService reads the launch
 * helper from here, and the setup connection listener reads the config request helper and the
 * application context, so these must be set before those paths run.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.content.Intent;

/**
 * Static SDK configuration shared across the process. Init.initSDK fills it; every field stays
 * null (or false) until set.
 */
public class VpnConfiguration {

    /**
     * Serves code that has no Context of its own, such as the setup connection listener when it
     * saves a response to ClusterPrefs.
     */
    private static Context applicationContext;
    private static boolean debuggable;
    private static VPNReconnectStrategy vpnReconnectStrategy;
    /**
     * Stored as a raw type, so calls through it are unchecked. The setup connection listener
     * passes a SetupConnectionResponse to its successConfigRequest.
     */
    private static ConfigRequestHelper vpnConfigRequestHelper;
    private static VpnIntegrator vpnIntegrator;
    /**
     * vpnActivate and vpnDeactivate in PwfAPIService call through this without checking it for
     * null.
     */
    private static VpnLaunchHelper vpnLaunchHelper;
    private static Intent notificationIntent;
    private static String sessionName;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void setDebuggable(boolean isDebuggable) {
        debuggable = isDebuggable;
    }

    public static VPNReconnectStrategy getVpnReconnectStrategy() {
        return vpnReconnectStrategy;
    }

    public static void setVpnReconnectStrategy(VPNReconnectStrategy strategy) {
        vpnReconnectStrategy = strategy;
    }

    public static ConfigRequestHelper getVpnConfigRequestHelper() {
        return vpnConfigRequestHelper;
    }

    public static void setVpnConfigRequestHelper(ConfigRequestHelper helper) {
        vpnConfigRequestHelper = helper;
    }

    public static VpnIntegrator getVpnIntegrator() {
        return vpnIntegrator;
    }

    public static void setVpnIntegrator(VpnIntegrator integrator) {
        vpnIntegrator = integrator;
    }

    public static VpnLaunchHelper getVpnLaunchHelper() {
        return vpnLaunchHelper;
    }

    public static void setVpnLaunchHelper(VpnLaunchHelper launchHelper) {
        vpnLaunchHelper = launchHelper;
    }

    public static Intent getNotificationIntent() {
        return notificationIntent;
    }

    public static void setNotificationIntent(Intent intent) {
        notificationIntent = intent;
    }

    public static String getSessionName() {
        return sessionName;
    }

    public static void setSessionName(String name) {
        sessionName = name;
    }
}
