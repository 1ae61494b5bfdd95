/*
 * Runs on the main thread as the listener of SetupConnectionRequestUIV2. A transport failure is
 * turned into a BaseResponse with status fail, so both kinds of failure take the same path, which
 * moves between the config request helper and the reconnect strategy of the request.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import com.jalmelor.pwfvpnsdk.app.ConfigRequestHelper;
import com.jalmelor.pwfvpnsdk.app.VPNReconnectStrategy;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;
import com.jalmelor.pwfvpnsdk.util.ClusterPrefs;

/**
 * Hands a successful setup connection answer to the config request helper. Otherwise the next
 * untried server is asked, and when none is left the config request fails.
 */
public class SetupConnectionRequestListenerUIV2 implements RetrofitRequestListener<SetupConnectionResponse> {

    private final SetupConnectionRequestUIV2 request;

    public SetupConnectionRequestListenerUIV2(SetupConnectionRequestUIV2 request) {
        this.request = request;
    }

    private ConfigRequestHelper getConfigRequestHelper() {
        return VpnConfiguration.getVpnConfigRequestHelper();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(SetupConnectionResponse response) {
        // Only the exact status "success" counts. The raw answer is saved to ClusterPrefs before
        // the helper is told of the success.
        if ("success".equals(response.getSetupConnectionRawResponse().getStatus())) {
            ClusterPrefs.saveSetupConnectionResponse(VpnConfiguration.getApplicationContext(), response.getSetupConnectionRawResponse());
            getConfigRequestHelper().successConfigRequest(response);
        } else {
            retryOrFail(response.getSetupConnectionRawResponse());
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // The exception's message becomes the message of the response, so failConfigRequest gets
        // the same BaseResponse shape as it does for a reply with status fail.
        BaseResponse response = new BaseResponse();
        response.setStatus("fail");
        response.setMessage(error.getMessage());
        retryOrFail(response);
    }

    /**
     * retryConfigRequest picks the next server; a null name means none is left.
     */
    private void retryOrFail(BaseResponse error) {
        VPNReconnectStrategy strategy = request.getReconnectStrategy();
        // Must run before the host name check. For example, with servers s1 and s2 and a failure
        // on s1, the host name becomes s2's and a new request starts; after s2 also fails it is
        // null and the config request fails with this error.
        getConfigRequestHelper().retryConfigRequest();
        if (strategy.getCurrentServerHostName() != null) {
            // Starts a new request for the server just picked. null is passed for the strategy's
            // context argument.
            strategy.executeFirstRequest(null);
        } else {
            getConfigRequestHelper().failConfigRequest(error);
        }
    }
}
