package com.jalmelor.pwfvpnsdk;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

/**
 * Receives the cluster list from IPwfAPIService.getClustersList.
 */
public interface ClusterListCallback {

    void onClusterList(List<InitResponse.Cluster> clusterList);
}
