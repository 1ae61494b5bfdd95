/*
 * Adapts the SDK's integrator callbacks to the strongSwan CharonVpnService that registers itself
 * through onCreateVpnService. Config request start, stop, failure and retry are forwarded to that
 * service. A successful request becomes an IKEv2 EAP VpnProfile that is kept in the profile field
 * and handed to the service as its next profile. The service reference is null from
 * onDestroyVpnService until the next onCreateVpnService, so the forwarding methods need a live
 * service. Restarts go through the launch helper held by VpnConfiguration.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.NetworkManager;
import org.strongswan.android.logic.VpnStateService;

public class StrongSwanVpnIntegrator implements VpnIntegrator {
    /**
     * Connection id for which a next-server restart was last scheduled; being static, it is shared
     * by all instances, so each connection id triggers at most one restart from onTryNextServer.
     */
    public static long lastRetryConnectionId;
    private CharonVpnService service;
    private RecreateServiceListener recreateListener;
    private ErrorListener errorListener;
    private VpnProfile profile;

    private ConfigRequestHelper getConfigRequestHelper() {
        return VpnConfiguration.getVpnConfigRequestHelper();
    }

    public void setRecreateListener(RecreateServiceListener listener) {
        this.recreateListener = listener;
    }

    @Override
    public void addRecreateServiceListener(RecreateServiceListener listener) {
        setRecreateListener(listener);
    }

    @Override
    public void failConfigRequest() {
        service.failConfigRequest();
    }

    @Override
    public void onCreateVpnService(VpnService service) {
        // The cast requires a CharonVpnService; the config helper is attached to that same service
        // object as its context.
        this.service = (CharonVpnService) service;
        getConfigRequestHelper().attachContext(service);
    }

    @Override
    public void onDestroyVpnService() {
        // The helper is detached before the reference is cleared, the reverse of the order in
        // onCreateVpnService.
        getConfigRequestHelper().detachContext();
        this.service = null;
    }

    @Override
    public void onError(String error) {
        if (errorListener != null) {
            errorListener.reportError(error);
        }
    }

    @Override
    public void onRetryConfigRequest() {
        service.setState(VpnStateService.State.REQUEST_CONFIG);
    }

    @Override
    public void onTryNextServer() {
        // The error text is updated even when the restart below is skipped for a repeated
        // connection id.
        String errorMessage = "Can't connect to server " + getReconnectStrategy().getLastServerHostName() + ". Retry.";
        getConfigRequestHelper().setErrorAdditionalInfo(errorMessage);

        long connectionId = service.getService().getConnectionID();
        // Restarts are deduplicated per connection: if two calls both see id 7, the first stores 7
        // and schedules a restart, and the second returns here.
        if (lastRetryConnectionId == connectionId) {
            return;
        }
        lastRetryConnectionId = connectionId;
        VpnConfiguration.getVpnLaunchHelper().scheduleRestart(this, VpnLaunchHelper.RESTART_DELAY_MILLIS);
    }

    @Override
    public void reapplyProfileOnService(VpnService service) {
        // Rebinds the new service and attaches the helper, then pushes the profile from the last
        // successful request; before any success, no profile is applied.
        onCreateVpnService(service);
        if (profile != null) {
            setProfileOnService(profile);
        }
    }

    @Override
    public void scheduleRestart() {
        // Uses a fixed 500 ms delay, while onTryNextServer uses the interface's
        // RESTART_DELAY_MILLIS.
        VpnConfiguration.getVpnLaunchHelper().scheduleRestart(this, 500L);
    }

    @Override
    public void sendRoamEvent(Context context) {
        Intent intent = new Intent();
        intent.setAction(NetworkManager.ROAM_ACTION);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void startConfigRequest() {
        service.startConfigRequest();
    }

    @Override
    public void stopConfigRequest() {
        // The service stops first; then the helper cancels its network requests and resets retry
        // values.
        service.stopConfigRequest();
        getConfigRequestHelper().stopConfigRequest();
    }

    @Override
    public void successConfigRequest(String hostName, String userName, String password, boolean encrypted) {
        // Unlike the six-argument overload, this profile gets no port or profile config.
        VpnProfile profile = new VpnProfile();
        profile.setName("PWF");
        profile.setGateway(hostName);
        profile.setUsername(userName);
        profile.setPassword(password);
        profile.setVpnType(VpnType.IKEV2_EAP);
        this.profile = profile;
        setProfileOnService(profile);
    }

    @Override
    public void successConfigRequest(String hostName, String userName, String password, boolean encrypted, int port, String profileConfig) {
        VpnProfile profile = new VpnProfile();
        profile.setName("PWF");
        profile.setGateway(hostName);
        profile.setUsername(userName);
        profile.setPassword(password);
        profile.setVpnType(VpnType.IKEV2_EAP);

        profile.setPort(port);
        profile.setProfile(profileConfig);

        // Stored before it is applied, so reapplyProfileOnService can reapply it if the service is
        // recreated.
        this.profile = profile;

        setProfileOnService(profile);
    }

    public VPNReconnectStrategy getReconnectStrategy() {
        return VpnConfiguration.getVpnReconnectStrategy();
    }

    /**
     * A null service shows up here as a NullPointerException. The recreate listener, if set, is
     * then asked to rebuild the service, and reapplyProfileOnService can apply the stored profile.
     */
    private void setProfileOnService(VpnProfile p) {
        try {
            service.setNextProfile(p);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            if (recreateListener != null)
                recreateListener.reCreateService();
        }
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public static interface ErrorListener {
        public void reportError(String errorString);
    }

    public static interface RecreateServiceListener {
        public void reCreateService();
    }
}
