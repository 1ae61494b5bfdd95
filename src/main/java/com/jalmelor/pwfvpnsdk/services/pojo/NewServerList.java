/*
 * Carries a replacement server list made of the VPN servers and the clusters, each read from its
 * own JSON key. Both lists stay null when their key is absent, so callers must check before use.
 * @Expose matters only to a Gson built to require it.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewServerList {
    @SerializedName("vpnlist")
    @Expose
    private List<InitResponse.Server> vpnlist = null;
    @SerializedName("clusters")
    @Expose
    private List<InitResponse.Cluster> clusters = null;

    public List<InitResponse.Cluster> getClusters() {
        return clusters;
    }

    public List<InitResponse.Server> getVpnlist() {
        return vpnlist;
    }

    public void setClusters(List<InitResponse.Cluster> clusters) {
        this.clusters = clusters;
    }

    public void setVpnlist(List<InitResponse.Server> vpnlist) {
        this.vpnlist = vpnlist;
    }


}
