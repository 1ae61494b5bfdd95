package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * Describes the way to start and stop VPN connection for custom integrator.
 */

public interface VpnLaunchHelper {
    /**
     * Delay before VPN connection restart.
     */
    public static final int RESTART_DELAY_MILLIS = 0;

    /**
     * Delay before VPN connection restart in case the network is not reachable.
     */
    public static final int NETWORK_RESTART_DELAY_MILLIS = 0;

    /**
     * Starts VPN service.
     *
     * @param hostActivity the activity which initialized the VPN connection
     * @param vpnRequestID the VPN request ID
     */
    public void startVpn(FragmentActivity hostActivity, int vpnRequestID);

    /**
     * Starts VPN service.
     *
     * @param applicationContext the application context
     */
    public void startVpn(Context applicationContext);

    /**
     * Schedules VPN restart.
     *
     * @param vpnIntegrator the corresponding VpnIntegrator
     * @param delayMillis   the delay before restart in milliseconds
     */
    public void scheduleRestart(VpnIntegrator vpnIntegrator, long delayMillis);

    /**
     * Schedules VPN restart.
     *
     * @param applicationContext the application context
     * @param delayMillis        the delay before restart in milliseconds
     */
    public void scheduleNetworkRestart(Context applicationContext, long delayMillis);

    /**
     * Disconnects VPN connection.
     */
    public void disconnect();

}
