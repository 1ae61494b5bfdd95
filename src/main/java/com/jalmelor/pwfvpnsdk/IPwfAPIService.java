package com.jalmelor.pwfvpnsdk;

import android.content.Intent;

import com.jalmelor.pwfvpnsdk.services.pojo.SetService;

import java.util.List;

/**
 * What PwfAPIService offers to its bound clients. Results arrive through the registered
 * IPwfStatusCallback.
 */
public interface IPwfAPIService {

    void registerStatusCallback(IPwfStatusCallback callback);

    void setupUserAccount(String user, String password);

    void getClustersList(ClusterListCallback callback);

    void setCurrentCluster(String clusterName);

    String getCurrentCluster();

    void getServicesList();

    void enableServices(List<SetService> services);

    /**
     * Null when VPN consent is already given; otherwise the system consent intent.
     */
    Intent prepareVPNService();

    void vpnActivate();

    void vpnDeactivate();
}
