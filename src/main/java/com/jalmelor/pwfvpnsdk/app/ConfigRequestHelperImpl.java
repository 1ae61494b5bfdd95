/*
 * Drives the VPN setup request through whichever reconnect strategy VpnConfiguration currently
 * holds, and reports the outcome to the VPN integrator. startConfigRequest has the strategy choose
 * a server and fire the setup request. successConfigRequest unpacks the response glossary into
 * connection parameters for the integrator. failConfigRequest resets retry state and stores the
 * error so it can be read back through the getters. retryConfigRequest picks another server and
 * notifies the integrator only when one was found.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientConnection;

public class ConfigRequestHelperImpl implements ConfigRequestHelper {

    /**
     * The strategy is looked up from VpnConfiguration on every call rather than cached, so
     * replacing it there takes effect at once.
     */
    private VPNReconnectStrategy reconnectStrategy() {
        return VpnConfiguration.getVpnReconnectStrategy();
    }

    /**
     * Set by failConfigRequest and read through the getters; starting or stopping a request does
     * not clear them.
     */
    private Object configErrorResponse;
    private String errorAdditionalInfo;

    @Override
    public void attachContext(Context context) {
    }
    @Override
    public void detachContext() {
    }

    @Override
    public void startConfigRequest() {
        reconnectStrategy().reFetchClusterList();
        // A server is chosen before the request is fired, and the request receives a null context.
        reconnectStrategy().prepareServerForConnection();
        reconnectStrategy().executeFirstRequest(null); // starts the setup request asynchronously
    }

    public void handleSetupResponse(SetupConnectionResponse response) {
        String hostname = response.getSetupConnectionRawResponse().getGlossary().getHostname();
        String username = response.getSetupConnectionRawResponse().getGlossary().getUsername();
        String password = response.getSetupConnectionRawResponse().getGlossary().getPassword();
        // Only an explicit 0 gives false: null gives true, 1 gives true, 0 gives false.
        boolean encrypted = response.getSetupConnectionRawResponse().getEncrypted() == null ||
                response.getSetupConnectionRawResponse().getEncrypted() != 0;
        int port = response.getSetupConnectionRawResponse().getGlossary().getPort();
        String profileConfig = response.getSetupConnectionRawResponse().getGlossary().getProfile();

        VpnConfiguration.getVpnIntegrator().successConfigRequest(hostname, username, password, encrypted, port, profileConfig);
    }

    @Override
    public void setConfigErrorResponse(Object configErrorResponse) {
        this.configErrorResponse = configErrorResponse;
    }
    @Override
    public Object getConfigErrorResponse() {return configErrorResponse;}

    @Override
    public void setErrorAdditionalInfo(String errorAdditionalInfo) {
        this.errorAdditionalInfo = errorAdditionalInfo;
    }
    @Override
    public String getErrorAdditionalInfo() {return errorAdditionalInfo;}

    /**
     * This is a no-op and getConfigError always returns null; the failure object is kept in
     * configErrorResponse instead.
     */
    @Override
    public void setConfigError(Object configError) {

    }
    @Override
    public Object getConfigError() {
        return null;
    }


    @Override
    public void stopConfigRequest(){
        RetrofitClientConnection.cancelAllRequests();
        // Resetting after the cancel makes the next start reload the cluster lists and begin its
        // counters at zero.
        reconnectStrategy().resetRetryValues();
    }
    @Override
    public void retryConfigRequest() {
        reconnectStrategy().prepareServerForConnection();
        // A null host name means the strategy has no server left, and in that case the integrator
        // is not told to retry.
        if (reconnectStrategy().getCurrentServerHostName() != null) {
            VpnConfiguration.getVpnIntegrator().onRetryConfigRequest();
        }
    }

    @Override
    public void successConfigRequest(Object configResponse) {
        // Throws ClassCastException for any object that is not a SetupConnectionResponse.
        SetupConnectionResponse response = (SetupConnectionResponse) configResponse;
        handleSetupResponse(response);
    }

    @Override
    public void failConfigRequest(Object configError) {
        BaseResponse error = (BaseResponse) configError;

        // Retry state is reset first, and the error is stored before the integrator is notified,
        // so the integrator can already read the message and the response through the getters.
        reconnectStrategy().resetRetryValues();
        setErrorAdditionalInfo(error.getMessage());
        setConfigErrorResponse(configError);
        VpnConfiguration.getVpnIntegrator().failConfigRequest();
    }
}
