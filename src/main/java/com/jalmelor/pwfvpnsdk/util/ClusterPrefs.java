/*
 * Persists cluster and server lists from init and setup-connection responses in the default
 * SharedPreferences, as Gson JSON under the keys "clusters", "servers" and "selected_cluster".
 * Both save entry points store the lists and record a server-to-cluster map keyed by server name.
 * They keep the selected cluster if its name still appears in the new list and otherwise select
 * the first cluster, then stamp the save time. Readers return an empty list or null when nothing
 * is stored. Writes use apply(), which persists asynchronously but is visible at once to reads in
 * the same process.
 */
package com.jalmelor.pwfvpnsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionRawResponse;

import java.util.ArrayList;
import java.util.List;

public class ClusterPrefs {

    private static final String PREF_KEY_AUTO_SELECTION = "is_auto_selection";

    /**
     * isAutoSelection reads this key back with a default of true, so auto selection is on until it
     * is set to false.
     */
    public static void setAutoSelection(Context ctx, boolean val) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(PREF_KEY_AUTO_SELECTION, val).apply();
    }

    public static List<InitResponse.Cluster> getClusters(Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String clustersJson = sharedPreferences.getString("clusters", null);

        if (clustersJson != null) {
            Gson gson = new Gson();
            // The TypeToken carries the generic element type, so Gson builds Cluster objects
            // instead of generic maps.
            return gson.fromJson(clustersJson, new TypeToken<List<InitResponse.Cluster>>() {
            }.getType());
        }

        return new ArrayList<>();
    }

    public static List<InitResponse.Server> getServers(Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String serversJson = sharedPreferences.getString("servers", null);

        if (serversJson != null) {
            Gson gson = new Gson();
            return gson.fromJson(serversJson, new TypeToken<List<InitResponse.Server>>() {
            }.getType());
        }

        return new ArrayList<>();
    }

    public static InitResponse.Cluster getSelectedCluster(Context ctx) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String clusterJson = sharedPreferences.getString("selected_cluster", null);

        // Returns the stored copy, which may describe a cluster that is no longer in the current
        // list; getSelectedClusterIndex checks for that.
        if (clusterJson != null) {
            Gson gson = new Gson();
            return gson.fromJson(clusterJson, InitResponse.Cluster.class);
        }

        return null;
    }

    public static int getSelectedClusterIndex(Context ctx) {
        List<InitResponse.Cluster> clusters = getClusters(ctx);
        InitResponse.Cluster cluster = getSelectedCluster(ctx);

        // Matching is by name only. With stored clusters [A, B] and a selected cluster named B,
        // the result is 1; a selection named C, or one with a null name, gives -1.
        if (clusters == null || cluster == null)
            return -1;

        for (int i = 0; i < clusters.size(); ++i) {

            String clusterName = clusters.get(i).getName();
            String curClusterName = cluster.getName();

            if (curClusterName != null && curClusterName.equals(clusterName))
                return i;
        }

        return -1;
    }

    public static boolean isAutoSelection(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(PREF_KEY_AUTO_SELECTION, true);
    }

    public static void saveSetupConnectionResponse(Context ctx, SetupConnectionRawResponse setupConnectionRawResponse) {
        // A response without a new server list leaves every stored value, including the timestamp,
        // untouched.
        if (setupConnectionRawResponse.getNewServerList() == null)
            return;

        List<InitResponse.Cluster> clusterList = setupConnectionRawResponse.getNewServerList().getClusters();
        if (clusterList != null) {
            saveClusters(ctx, clusterList);

            // Runs after saveClusters, so it sees the new list. Example: with a new list [X, Y]
            // and a stored selection named Z, X becomes selected; a stored selection named Y is
            // kept.
            if (getSelectedClusterIndex(ctx) == -1 && clusterList.size() > 0) {
                saveSelectedCluster(ctx, clusterList.get(0));
            }
        }

        List<InitResponse.Server> serverList = setupConnectionRawResponse.getNewServerList().getVpnlist();
        if (serverList != null)
            saveServers(ctx, serverList);

        /* update clusters servers map */
        if (serverList != null && clusterList != null) {
            // Every pair of server and cluster is checked, so a server listed in clusters A and B
            // is offered to both, but saveClusterServer keeps only the first, A.
            for (InitResponse.Server server : serverList) {
                for (InitResponse.Cluster cluster : clusterList) {
                    if (cluster.getServers().contains(server.getName())) {
                        saveClusterServer(ctx, server.getName(), cluster.getName());
                    }
                }
            }
        }

        saveClusterListTimestamp(ctx, System.currentTimeMillis());
    }

    public static void saveServers(Context ctx, List<InitResponse.Server> serverList) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Gson gson = new Gson();
        String serversJson = gson.toJson(serverList);

        sharedPreferences.edit().putString("servers", serversJson).apply();
    }

    public static void saveInitResponse(Context ctx, InitResponse initResponse) {

        // Same steps as saveSetupConnectionResponse, except that the lists come from the init
        // result and there is no early return.
        List<InitResponse.Cluster> clusterList = initResponse.getResult().getClusters();
        if (clusterList != null) {
            saveClusters(ctx, clusterList);

            if (getSelectedClusterIndex(ctx) == -1 && clusterList.size() > 0) {
                saveSelectedCluster(ctx, clusterList.get(0));
            }
        }

        List<InitResponse.Server> serverList = initResponse.getResult().getVpnlist();
        if (serverList != null)
            saveServers(ctx, serverList);

 /* update clusters servers map */
        if (serverList != null && clusterList != null) {
            for (InitResponse.Server server : serverList) {
                for (InitResponse.Cluster cluster : clusterList) {
                    if (cluster.getServers().contains(server.getName())) {
                        saveClusterServer(ctx, server.getName(), cluster.getName());
                    }
                }
            }
        }

        saveClusterListTimestamp(ctx, System.currentTimeMillis());
    }

    public static void saveClusterServer(Context ctx, String serverName, String clusterName) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        // The first mapping for a server is never replaced: once server s1 maps to cluster A,
        // later saves mapping it to C are ignored. Server names serve directly as keys in the same
        // preference file as the other keys.
        if (!sharedPreferences.contains(serverName)) {
            sharedPreferences.edit().putString(serverName, clusterName).apply();
        }
    }

    public static void saveClusters(Context ctx, List<InitResponse.Cluster> clusterList) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Gson gson = new Gson();
        String clusterJson = gson.toJson(clusterList);

        sharedPreferences.edit().putString("clusters", clusterJson).apply();
    }

    public static void saveClusterListTimestamp(Context ctx, long timestamp) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        sharedPreferences.edit().putLong("cluster_list_timestamp", timestamp).apply();
    }

    public static void saveSelectedCluster(Context ctx, InitResponse.Cluster cluster) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Gson gson = new Gson();
        String clusterJson = gson.toJson(cluster);
        sharedPreferences.edit().putString("selected_cluster", clusterJson).apply();
    }

}
