/*
 * Bridges the configuration request lifecycle between the reconnect strategy and the VPN
 * integrator, both fetched from VpnConfiguration on every call. Starting a request refreshes the
 * cluster list, picks a server and sends the first request. A failure records the error code,
 * message and response in this object and then tells the integrator. A success turns the
 * response's glossary into connection parameters for the integrator. The three error fields are
 * the shared state read back through the getters.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientConnection;

public class RobospiceConfigRequestHelper implements ConfigRequestHelper<SetupConnectionResponse> {

    private static final String TAG = "RobospiceConfigRequestHelper";

    private BaseResponse.VpnMgrErrorType mConfigError = BaseResponse.VpnMgrErrorType.NO_ERROR;
    private Object mConfigErrorResponse;
    private String mErrorAdditionalInfo;

    @Override
    public void attachContext(Context ctx) {

    }

    @Override
    public void detachContext() {
    }

    private VPNReconnectStrategy getVpnReconnectStrategy() {
        return VpnConfiguration.getVpnReconnectStrategy();
    }

    @Override
    public void failConfigRequest(Object errorResponse) {
        // The argument must be a BaseResponse; any other type fails here with a ClassCastException
        // before any state changes.
        BaseResponse response = (BaseResponse) errorResponse;

        getVpnReconnectStrategy().resetRetryValues(); // reset the reconnect counter
        this.setConfigError(response.getCode()); // set error enum
        this.setErrorAdditionalInfo(response.getMessage()); // set additional information about the error

        this.setConfigErrorResponse(response);
        // fail config request
        VpnConfiguration.getVpnIntegrator().failConfigRequest();
    }

    @Override
    public Object getConfigError() {
        return mConfigError;
    }

    @Override
    public Object getConfigErrorResponse() {
        return mConfigErrorResponse;
    }

    @Override
    public String getErrorAdditionalInfo() {
        return mErrorAdditionalInfo;
    }

    @Override
    public void retryConfigRequest() {
        // The strategy chooses the next server first. The integrator is asked to re-enter the
        // request-config state only when that choice left a current host name, so a null host name
        // ends the retry without further action.
        getVpnReconnectStrategy().prepareServerForConnection();
        if (getVpnReconnectStrategy().getCurrentServerHostName() != null) {
            VpnConfiguration.getVpnIntegrator().onRetryConfigRequest();
        }
    }

    @Override
    public void setConfigError(Object configError) {
        this.mConfigError = (BaseResponse.VpnMgrErrorType) configError;
    }

    @Override
    public void setConfigErrorResponse(Object configErrorResponse) {
        this.mConfigErrorResponse = configErrorResponse;
    }

    @Override
    public void setErrorAdditionalInfo(String errorAdditionalInfo) {
        this.mErrorAdditionalInfo = errorAdditionalInfo;
    }

    @Override
    public void startConfigRequest() {
        // Order matters: the cluster list is refreshed before a server is prepared, and the first
        // request goes out only after that.
        getVpnReconnectStrategy().reFetchClusterList();
        getVpnReconnectStrategy().prepareServerForConnection();
        getVpnReconnectStrategy().executeFirstRequest(null);
    }

    @Override
    public void stopConfigRequest() {
        // cancel all retrofit requests
        RetrofitClientConnection.cancelAllRequests();
        // Retry values are reset after the pending requests are cancelled, the same reset
        // failConfigRequest does on failure.
        getVpnReconnectStrategy().resetRetryValues();
    }

    @Override
    public void successConfigRequest(SetupConnectionResponse response) {
        String gateway = response.getSetupConnectionRawResponse().getGlossary().getHostname();
        String username = response.getSetupConnectionRawResponse().getGlossary().getUsername();
        String password = response.getSetupConnectionRawResponse().getGlossary().getPassword();

        // A missing encrypted flag counts as encrypted; otherwise any nonzero value is true, so 0
        // gives false and 1 or 2 give true.
        boolean encrypted = true;

        if (response.getSetupConnectionRawResponse().getEncrypted() == null) {
            encrypted = true;
        } else {
            int enc = response.getSetupConnectionRawResponse().getEncrypted().intValue();
            encrypted = enc != 0;
        }

        VpnConfiguration.getVpnIntegrator().successConfigRequest(gateway,
                username,
                password,
                encrypted,
                response.getSetupConnectionRawResponse().getGlossary().getPort(),
                response.getSetupConnectionRawResponse().getGlossary().getProfile());

    }
}
