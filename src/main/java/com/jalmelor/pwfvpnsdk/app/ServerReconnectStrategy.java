/*
 * Chooses which VPN server to try next and keeps the retry bookkeeping between attempts.
 * prepareServerForConnection picks a server in one of two ways: with auto selection it goes
 * through the stored clusters in order, otherwise it draws only from the user's selected cluster.
 * It then records that server as current and last and saves its name and host in PrefsStore.
 * Within a cluster servers are drawn at random, names already tried or blacklisted are skipped,
 * and at most three picks per cluster over the first two clusters are allowed. resetRetryValues
 * clears counters, the tried set and the loaded lists, while the blacklist lasts until
 * resetServersBlackList.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import com.jalmelor.pwfvpnsdk.util.ClusterPrefs;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse.Cluster;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse.Server;
import com.jalmelor.pwfvpnsdk.services.request.SetupConnectionRequestListenerUIV2;
import com.jalmelor.pwfvpnsdk.services.request.SetupConnectionRequestUIV2;

import app.settings.PrefsStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerReconnectStrategy implements VPNReconnectStrategy {

    /**
     * Makes auto mode load clusters and servers from ClusterPrefs once per retry cycle;
     * resetRetryValues sets it back to true.
     */
    private boolean needsListLoad = true;

    private List<Cluster> clusters = new ArrayList<Cluster>();

    private List<Server> servers = new ArrayList<Server>();

    private Cluster currentCluster;

    private Server currentServer;

    private Server lastServer;

    /**
     * Names picked since the last resetRetryValues; blackListedServers is kept across that reset.
     */
    private Set<String> triedServers = new HashSet<String>();

    private Set<String> blackListedServers = new HashSet<String>();

    /**
     * Each Server returned by selectServerInCluster is appended here, and the list is emptied on
     * reset.
     */
    private List<Server> selectedServers = new ArrayList<Server>();

    /**
     * clusterIndex is the position in the cluster list being tried, and only 0 and 1 ever yield a
     * cluster. totalAttempts counts every pick since the last reset.
     */
    public static class AttemptCounters
    {
        public int clusterIndex;
        public int totalAttempts;
        // attempts within the current cluster
        public int serverAttempts;
    }

    private AttemptCounters attempts = new AttemptCounters();

    @Override
    public void prepareServerForConnection() {
        Context context = VpnConfiguration.getApplicationContext();

        // Select Server
        Server selectedServer;
        if (ClusterPrefs.isAutoSelection(context)) {

            if (needsListLoad) {
                needsListLoad = false;

                // Later calls reuse these same lists, so counters and the tried set carry on
                // across retries.
                clusters = ClusterPrefs.getClusters(context);
                servers = ClusterPrefs.getServers(context);
            }
            selectedServer = selectServer(clusters, servers);

        } else {

            // Manual mode reloads the cluster on each call but never resets serverAttempts, so
            // after three picks selection returns null until resetRetryValues.
            currentCluster = ClusterPrefs.getSelectedCluster(context);
            servers = ClusterPrefs.getServers(context);
            List<String> tmpServers = currentCluster.getServers();
            selectedServer = hasServers(tmpServers.size())? selectServerInCluster(servers, tmpServers): null;
        }

        // Null when nothing is left. getCurrentServerHostName then returns null.
        currentServer = selectedServer;
        // lastServer is overwritten even with null, so getLastServerHostName also returns null
        // once nothing is left.
        lastServer = currentServer;
        if (lastServer != null) {
            if (lastServer.getName() != null) {
                // Name and host are saved separately, each only when it is non-null.
                PrefsStore.setServerName(currentServer.getName());
            }
            if (lastServer.getHostname() != null) {
                PrefsStore.setServerIp(currentServer.getHostname());
            }
        }
    }

    @Override
    public void executeFirstRequest(Object context) {

        // The request is built around this strategy, and its listener wraps the same request; the
        // context argument is not used.
        SetupConnectionRequestUIV2 request = new SetupConnectionRequestUIV2(this, false);
        request.setRequestListener(new SetupConnectionRequestListenerUIV2(request));
        request.execute();
    }

    @Override
    public void executeRequestOnNetworkReconnection(Context context, Runnable onNetworkReconnectionCallback,
                                                            Runnable onNetworkReconnectionFailedCallback) {
        // Do not implement
    }

    @Override
    public boolean shouldRetry() {
        // Retries are bounded by the selection limits instead, since this always answers true.
        return true;
    }

    @Override
    public void resetServersBlackList() {
        blackListedServers.clear();
    }

    @Override
    public void blackListCurrentServer() {
        // Blacklisted names survive resetRetryValues and are skipped by selectServerInCluster
        // until resetServersBlackList.
        blackListServer(getCurrentServer().getName());
    }

    @Override
    public String getCurrentServerHostName() {
        if (currentServer == null) {
            return null;
        }
        return currentServer.getHostname();
    }

    @Override
    public Object getCurrentServerObject() {
        return getCurrentServer();
    }

    @Override
    public void resetRetryValues() {
        // The blacklist and the current and last server are kept, while everything else returns to
        // its start so the next auto-mode prepare reloads fresh lists.
        needsListLoad = true;
        attempts.clusterIndex = 0;
        attempts.totalAttempts = 0;
        attempts.serverAttempts = 0;
        triedServers.clear();
        selectedServers.clear();
        clusters.clear();
        servers.clear();
        currentCluster = null;
    }

    @Override
    public String getLastServerHostName() {
        return (lastServer != null) ? lastServer.getHostname(): null;
    }

    @Override
    public void reFetchClusterList() {
        // Do not implement
    }

    public Server getCurrentServer() {
        return currentServer;
    }

    /**
     * Tries clusters from attempts.clusterIndex onward. When a cluster yields no server, it moves
     * to the next one with a fresh serverAttempts. Example with clusters A and B: A's three picks
     * fail, so index 1 tries B; when B also fails, index 2 makes selectCluster return null and the
     * method returns null. After a success, clusterIndex stays put, so the next call continues in
     * the same cluster.
     */
    public Server selectServer(List<Cluster> clusters, List<Server> servers){
        while (true) {

            Cluster cluster = selectCluster(clusters);
            if (null == cluster ) {
                break;
            }

            List<String> tmpServers = cluster.getServers();
            Server server = hasServers(tmpServers.size())? selectServerInCluster(servers, tmpServers): null;
            if (server != null) {
                return server;
            }

            ++attempts.clusterIndex;
            attempts.serverAttempts = 0;
        }

        return null;
    }

    public Server selectServerInCluster(List<Server> servers, List<String> tmpServers){
        while (attempts.serverAttempts <= 2) {
            if (tmpServers.isEmpty()) {
                break;
            }

            // Gives an index in 0..size-1: for example size 4 with random 0.6 gives index 2.
            int selectedIndex = (int) (tmpServers.size() * Math.random());
            String selectedServerName = tmpServers.get(selectedIndex);
            if (triedServers.contains(selectedServerName)
                    || blackListedServers.contains(selectedServerName)) {

                // A skipped name is dropped from the list it was given and costs no attempt. A
                // fresh pick counts an attempt even when the later name lookup finds no matching
                // Server.
                tmpServers.remove(tmpServers.get(selectedIndex));
                continue;
            }
            triedServers.add(selectedServerName);
            tmpServers.remove(tmpServers.get(selectedIndex));
            ++attempts.serverAttempts;
            ++attempts.totalAttempts;

            // Linear search by name that takes the first Server whose name matches.
            int serverIndex = -1;
            for (int index = 0; index < servers.size(); index++) {
                Server server = servers.get(index);
                if (selectedServerName.equals(server.getName())) {
                    serverIndex = index;
                    break;
                }
            }
            if (serverIndex != -1) {
                Server server = servers.get(serverIndex);
                selectedServers.add(server);
                return server;
            }
        }

        return null;
    }

    public Cluster selectCluster(List<Cluster> clusters) {
        // Only the first two clusters are ever tried: null comes back once the index reaches 2 or
        // the list size.
        return attempts.clusterIndex < clusters.size() && attempts.clusterIndex < 2 ? clusters.get(attempts.clusterIndex)
                : null;
    }

    public void blackListServer(String serverName) {
        blackListedServers.add(serverName);
    }

    public boolean hasServers(int size){
        return size > 0;
    }
}
