package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

/**
 * Chooses the server for the next setup connection request and keeps the retry counters.
 */
public interface VPNReconnectStrategy {

    void prepareServerForConnection();

    void executeFirstRequest(Object context);

    void executeRequestOnNetworkReconnection(Context context, Runnable onNetworkReconnectionCallback,
                                             Runnable onNetworkReconnectionFailedCallback);

    boolean shouldRetry();

    void resetServersBlackList();

    void blackListCurrentServer();

    String getCurrentServerHostName();

    Object getCurrentServerObject();

    void resetRetryValues();

    String getLastServerHostName();

    void reFetchClusterList();
}
