package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientConnection;

/**
 * Keeps the last config error, its response and extra info. attachContext and detachContext do
 * nothing.
 */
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
        // The argument must be a BaseResponse, and getCode() must yield a VpnMgrErrorType because
        // setConfigError casts it. Either mismatch throws ClassCastException.
        BaseResponse errorResponse2 = (BaseResponse) errorResponse;

        String errorDetails = "Fail config request with error message: " + errorResponse2.getMessage();
        // Retry values are reset before the error is recorded and the integrator is notified.
        getVpnReconnectStrategy().resetRetryValues(); // reset the reconnect counter
        this.setConfigError(errorResponse2.getCode()); // set error enum
        this.setErrorAdditionalInfo(errorResponse2.getMessage()); // set additional information about the error

        this.setConfigErrorResponse(errorResponse2);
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
        getVpnReconnectStrategy().prepareServerForConnection();
        // The integrator is asked to retry only when the strategy picked a server. A null name
        // leaves the request where it is.
        if (getVpnReconnectStrategy().getCurrentServerName() != null) {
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
        // The order is: refresh the cluster list, pick a server, then send the first request.
        getVpnReconnectStrategy().reFetchClusterList();
        getVpnReconnectStrategy().prepareServerForConnection();
        getVpnReconnectStrategy().executeFirstRequest(null);
    }

    @Override
    public void stopConfigRequest() {
        // cancel all retrofit requests
        RetrofitClientConnection.cancelAllRequests();
        // Pending requests are cancelled before the retry values are reset.
        getVpnReconnectStrategy().resetRetryValues();
    }

    @Override
    public void successConfigRequest(SetupConnectionResponse response) {
        String gateway = response.getSetupConnectionRawResponse().getGlossary().getHostname();
        String username2 = response.getSetupConnectionRawResponse().getGlossary().getUsername();
        String password2 = response.getSetupConnectionRawResponse().getGlossary().getPassword();

        // The default is TRUE

        Boolean encrypted = true;

        // A missing flag means encrypted. Any non-zero value also means encrypted, e.g. 2 gives
        // true; only 0 gives false.
        if (response.getSetupConnectionRawResponse().getEncrypted() == null) {
            encrypted = true;
        } else {
            int enc = response.getSetupConnectionRawResponse().getEncrypted().intValue();
            if (enc == 0)
                encrypted = false;
            else
                encrypted = true;
        }

        // encrypted is passed as the fourth argument, the parameter the integrator names
        // preferred.
        VpnConfiguration.getVpnIntegrator().successConfigRequest(gateway,
                username2,
                password2,
                encrypted.booleanValue(),
                response.getSetupConnectionRawResponse().getGlossary().getPort(),
                response.getSetupConnectionRawResponse().getGlossary().getProfile());

    }
}
