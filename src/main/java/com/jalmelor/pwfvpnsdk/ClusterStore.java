package com.jalmelor.pwfvpnsdk;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

/**
 * Holds the clusters of the last sign-in in memory; null until one has saved them.
 */
public class ClusterStore {

    private static List<InitResponse.Cluster> clusters;

    public static void saveClusters(List<InitResponse.Cluster> clusterList) {
        clusters = clusterList;
    }

    public static List<InitResponse.Cluster> getClusters() {
        return clusters;
    }
}
