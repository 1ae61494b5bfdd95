/*
 * Implements the client API for the VPN. Sign-in runs as an AsyncRequest, the services calls go
 * straight through Retrofit with credentials read from PrefsStore, and the cluster choice lives in
 * ClusterPrefs. Start and stop go through the launch helper held in VpnConfiguration, and engine
 * states come back through a listener on VpnState that is registered for as long as the service
 * exists. Asynchronous results all go to the single statusCallback field, so a client should call
 * registerStatusCallback before anything else, or those results are dropped.
 */
package com.jalmelor.pwfvpnsdk;

import android.app.Service;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.app.VpnState;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetService;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupUserAccountResponse;
import com.jalmelor.pwfvpnsdk.services.request.RetrofitRequestListener;
import com.jalmelor.pwfvpnsdk.services.request.SetupUserAccountRequest;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;
import com.jalmelor.pwfvpnsdk.util.ClusterPrefs;

import java.util.List;

import app.settings.PrefsStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SDK's service for the app: sign-in, clusters, services and the VPN connection. It runs in
 * the app's process; clients bind to it and use the IPwfAPIService from LocalBinder. Every report
 * reaches the registered IPwfStatusCallback on the main thread.
 */
public class PwfAPIService extends Service implements IPwfAPIService {

    /**
     * getService returns this object itself, not a proxy, so only clients in the same process can
     * use it. The same binder is returned for every bind.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * The report helpers post through this handler so that the callback runs on the main thread
     * whichever thread raised the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one callback is held at a time. Registering another one replaces it, and registering
     * null stops all reports, because each report checks for null.
     */
    private IPwfStatusCallback statusCallback;

    /**
     * Turns the engine's states, as VpnState holds them, into network state reports. Other states
     * are not reported.
     */
    private final VpnState.VpnStateListener stateListener = new VpnState.VpnStateListener() {
        @Override
        public void stateChanged() {
            // Reads the state that VpnState holds at the moment the listener runs, not a value
            // passed in with the event.
            switch (VpnState.getState()) {
                case CONNECTED:
                    reportNetworkState(VpnNetworkState.VPN_NETWORK_STATE_ACTIVATED);
                    break;
                case DISCONNECTING:
                    reportNetworkState(VpnNetworkState.VPN_NETWORK_STATE_DEACTIVATING);
                    break;
                case DISABLED:
                    reportNetworkState(VpnNetworkState.VPN_NETWORK_STATE_DISCONNECTED);
                    break;
            }
        }
    };

    public class LocalBinder extends Binder {
        public IPwfAPIService getService() {
            return PwfAPIService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister call in onDestroy, so engine states are reported only while
        // this service exists.
        VpnState.registerListener(stateListener);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so that the static VpnState no longer calls into a
        // destroyed service.
        VpnState.unregisterListener(stateListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void registerStatusCallback(IPwfStatusCallback callback) {
        this.statusCallback = callback;
    }

    /**
     * Status "success" reports VPN_READY_TO_ACTIVATE; "fail" reports the response's error type and
     * message. A transport failure leaves no account, so it asks for the credentials again.
     */
    @Override
    public void setupUserAccount(String user, String password) {
        // The listener methods run on the main thread through AsyncRequest.onPostExecute, so
        // unlike the other results they are not posted through mainHandler.
        new SetupUserAccountRequest(this, user, password, false, new RetrofitRequestListener<SetupUserAccountResponse>() {
            @Override
            public void onSuccess(SetupUserAccountResponse response) {
                // Checked when the result arrives, not when the call was made, so a callback
                // registered in between still receives the result.
                if (statusCallback == null) {
                    return;
                }
                // Any status other than exactly "success", null included, takes the error branch
                // with the response's own error code and message.
                if ("success".equals(response.getStatus())) {
                    statusCallback.onVpnAPIStatusCallback(VpnApiStatus.VPN_READY_TO_ACTIVATE);
                } else {
                    statusCallback.onVpnErrorCallback(response.getSdkErrorCode(), response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (statusCallback != null) {
                    statusCallback.onVpnErrorCallback(BaseResponse.VpnMgrErrorType.AUTH_ERROR_NEED_USER_CREDENTIALS, error.getMessage());
                }
            }
        }).execute();
    }

    /**
     * Hands over the clusters of the last sign-in, on the caller's thread.
     */
    @Override
    public void getClustersList(ClusterListCallback callback) {
        // Passes null when no sign-in has saved clusters yet. A null callback throws
        // NullPointerException here.
        callback.onClusterList(ClusterStore.getClusters());
    }

    /**
     * Selects the named cluster for the next connection and switches server selection to manual.
     * An unknown name changes nothing.
     */
    @Override
    public void setCurrentCluster(String clusterName) {
        // Searches the list kept in ClusterPrefs, not ClusterStore, and the first name match wins.
        // For example, with clusters A and B stored, "B" saves B and turns auto selection off,
        // while "C" leaves both the selection and the auto mode unchanged.
        for (InitResponse.Cluster cluster : ClusterPrefs.getClusters(this)) {
            if (cluster.getName().equals(clusterName)) {
                ClusterPrefs.saveSelectedCluster(this, cluster);
                ClusterPrefs.setAutoSelection(this, false);
                return;
            }
        }
    }

    /**
     * Null while no cluster is selected.
     */
    @Override
    public String getCurrentCluster() {
        InitResponse.Cluster cluster = ClusterPrefs.getSelectedCluster(this);
        return cluster != null ? cluster.getName() : null;
    }

    /**
     * Reports the services with their settings, or an error status with a null list.
     */
    @Override
    public void getServicesList() {
        // Reads the app id, email, encrypted password and device id from PrefsStore at call time.
        // enqueue runs the request asynchronously.
        ApiUtils.getService().getServices(PrefsStore.getStoredAppId(), PrefsStore.getEmail(),
                PrefsStore.getEncryptedPassword(), PrefsStore.getDeviceId()).enqueue(new Callback<GetServicesResponse>() {
            @Override
            public void onResponse(Call<GetServicesResponse> call, Response<GetServicesResponse> response) {
                // A missing body, which Retrofit gives for a non-2xx reply, and a status other
                // than "success" both report an error.
                if (response.body() != null && "success".equals(response.body().getStatus())) {
                    reportServices(VpnServicesStatus.VPN_SERVICES_STATUS_SUCCESS, response.body().getServices());
                } else {
                    reportServices(VpnServicesStatus.VPN_SERVICES_STATUS_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<GetServicesResponse> call, Throwable t) {
                reportServices(VpnServicesStatus.VPN_SERVICES_STATUS_ERROR, null);
            }
        });
    }

    @Override
    public void enableServices(List<SetService> services) {
        // The whole list goes as one JSON string built by Gson. For example, two SetService
        // objects with ids a and b become [{"id":"a"},{"id":"b"}].
        ApiUtils.getService().setServices(PrefsStore.getStoredAppId(), PrefsStore.getEmail(),
                PrefsStore.getEncryptedPassword(), PrefsStore.getDeviceId(), new Gson().toJson(services)).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null && "success".equals(response.body().getStatus())) {
                    reportServicesEnabled(VpnServicesStatus.VPN_SERVICES_STATUS_SUCCESS);
                } else {
                    reportServicesEnabled(VpnServicesStatus.VPN_SERVICES_STATUS_ERROR);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                reportServicesEnabled(VpnServicesStatus.VPN_SERVICES_STATUS_ERROR);
            }
        });
    }

    @Override
    public Intent prepareVPNService() {
        return VpnService.prepare(this);
    }

    /**
     * Starts the engine; it asks for its configuration, and its states come back through
     * VpnState.
     */
    @Override
    public void vpnActivate() {
        // getVpnLaunchHelper returns null until it has been set, so calling this before the SDK is
        // set up throws NullPointerException.
        VpnConfiguration.getVpnLaunchHelper().startVpn(getApplicationContext());
    }

    @Override
    public void vpnDeactivate() {
        // The states that follow come back through stateListener. For example, DISCONNECTING and
        // then DISABLED are reported as DEACTIVATING and then DISCONNECTED.
        VpnConfiguration.getVpnLaunchHelper().disconnect();
    }

    /**
     * Each of the three report helpers captures its arguments as finals and checks statusCallback
     * again inside the posted run, so a callback cleared between the post and the run receives
     * nothing.
     */
    private void reportNetworkState(final VpnNetworkState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (statusCallback != null) {
                    statusCallback.onVpnNetworkStateCallback(state);
                }
            }
        });
    }

    private void reportServices(final VpnServicesStatus status, final List<GetServicesResponse.Service> services) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (statusCallback != null) {
                    statusCallback.onServicesReceivedCallback(status, services);
                }
            }
        });
    }

    private void reportServicesEnabled(final VpnServicesStatus status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (statusCallback != null) {
                    statusCallback.onServicesEnabledCallback(status);
                }
            }
        });
    }

    /**
     * Its only value is sent after a sign-in that returns status "success".
     */
    public enum VpnApiStatus {
        VPN_READY_TO_ACTIVATE
    }

    public enum VpnServicesStatus {
        VPN_SERVICES_STATUS_SUCCESS,
        VPN_SERVICES_STATUS_ERROR
    }

    public enum VpnUsageStatus {
    }

    public enum VpnNetworkState {
        VPN_NETWORK_STATE_ACTIVATED,
        VPN_NETWORK_STATE_DEACTIVATING,
        VPN_NETWORK_STATE_DISCONNECTED
    }

    /**
     * The values are held in ServiceSetting's transient type field, which the deserializer sets
     * instead of the json.
     */
    public enum VpnServiceSettingType {
        VPN_SERVICE_SETTING_LIST,
        VPN_SERVICE_SETTING_RANGE
    }
}
