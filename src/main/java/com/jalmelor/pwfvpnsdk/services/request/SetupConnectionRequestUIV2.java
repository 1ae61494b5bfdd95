package com.jalmelor.pwfvpnsdk.services.request;

import app.settings.PrefsStore;

import com.jalmelor.pwfvpnsdk.app.VPNReconnectStrategy;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionRawResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiService;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientConnection;

import java.io.IOException;

import retrofit2.Response;

/**
 * Asks the provider API for the connection to the server that the reconnect strategy picked. It
 * runs on RetrofitClientConnection, so stopConfigRequest can cancel it.
 */
public class SetupConnectionRequestUIV2 extends AsyncRequest<SetupConnectionResponse> {

    private final VPNReconnectStrategy reconnectStrategy;
    private final boolean reconnect;

    public SetupConnectionRequestUIV2(VPNReconnectStrategy reconnectStrategy, boolean reconnect) {
        this.reconnectStrategy = reconnectStrategy;
        this.reconnect = reconnect;
    }

    public VPNReconnectStrategy getReconnectStrategy() {
        return reconnectStrategy;
    }

    /**
     * A missing server (none left to pick), a transport error or a non-2xx reply gives a Failure.
     * A reply with status "fail" gives a SuccessResult, so the listener checks the status.
     */
    @Override
    protected Result<?> doInBackground(Void... params) {
        InitResponse.Server server = (InitResponse.Server) reconnectStrategy.getCurrentServerObject();
        if (server == null) {
            return new Failure(new Exception("No server left to connect to"));
        }
        try {
            Response<SetupConnectionRawResponse> response = RetrofitClientConnection.getClient().create(ApiService.class)
                    .setupConnection(PrefsStore.getStoredAppId(), PrefsStore.getEmail(), PrefsStore.getEncryptedPassword(),
                            PrefsStore.getDeviceId(), server.getName(), reconnect ? 1 : 0).execute();
            if (response.body() != null && response.isSuccessful()) {
                return new SuccessResult<>(new SetupConnectionResponse(response.body()));
            }
            return new Failure(new Exception("Setup connection failed: HTTP " + response.code()));
        } catch (IOException e) {
            return new Failure(e);
        }
    }
}
