package com.jalmelor.pwfvpnsdk.services.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of init: the clusters, the servers, the caller's location and the server list version.
 */
public class InitResponse extends BaseResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<Cluster> clusters;
        private List<Server> vpnlist;
        private Location location;
        /**
         * A primitive int, so a missing field reads as 0.
         */
        @SerializedName("new_server_list_version")
        private int newServerListVersion;

        public List<Cluster> getClusters() {
            return clusters;
        }

        public List<Server> getVpnlist() {
            return vpnlist;
        }

        public Location getLocation() {
            return location;
        }

        public int getNewServerListVersion() {
            return newServerListVersion;
        }
    }

    /**
     * servers holds server names; Gson fills it with an ArrayList, so names can be removed from it.
     */
    public static class Cluster {
        private String name;
        private String description;
        private List<String> servers;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public List<String> getServers() {
            return servers;
        }
    }

    public static class Server {
        private String name;
        private String hostname;

        public String getName() {
            return name;
        }

        public String getHostname() {
            return hostname;
        }
    }

    public static class Location {
        private String ip;

        public String getIp() {
            return ip;
        }
    }
}
