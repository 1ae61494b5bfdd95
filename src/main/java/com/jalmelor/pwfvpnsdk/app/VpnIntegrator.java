/*
 * Declares the calls between the VPN engine's service and the config request flow. The engine side
 * reports service creation and destruction, errors and restarts, and the config side reports
 * success with the server host name and credentials.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.net.VpnService;

/**
 * Connects the VPN engine's service with the SDK's config requests.
 */
public interface VpnIntegrator {

    void addRecreateServiceListener(StrongSwanVpnIntegrator.RecreateServiceListener listener);

    void failConfigRequest();

    void onCreateVpnService(VpnService service);

    void onDestroyVpnService();

    void onError(String error);

    void onRetryConfigRequest();

    void onTryNextServer();

    void reapplyProfileOnService(VpnService service);

    void scheduleRestart();

    void sendRoamEvent(Context context);

    void startConfigRequest();

    void stopConfigRequest();

    void successConfigRequest(String hostName, String userName, String password, boolean encrypted);

    /**
     * An overload that also passes the port and a profile configuration string.
     */
    void successConfigRequest(String hostName, String userName, String password, boolean encrypted, int port, String profileConfig);
}
