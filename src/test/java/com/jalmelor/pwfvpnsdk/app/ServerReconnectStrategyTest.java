/*
 * Checks the order in which ServerReconnectStrategy hands out servers. Each
 * prepareServerForConnection call puts the next server in getCurrentServer and stores its name in
 * PrefsStore, until the current server becomes null. resetRetryValues forgets the names already
 * tried but keeps blacklisted ones. With auto selection the picks cover the first two clusters, in
 * any order within each cluster; with manual selection they cover only the selected cluster. At
 * most three names are taken from a cluster, and a name tried in one cluster is not picked again
 * for another.
 */
package com.jalmelor.pwfvpnsdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.util.ClusterPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class ServerReconnectStrategyTest {

    private Application app;
    private ServerReconnectStrategy strategy;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        strategy = new ServerReconnectStrategy();
    }

    /** Saves clusters given as "name=server,server" and all their servers as an init reply does. */
    private void save(String... clusters) {
        StringBuilder clusterJson = new StringBuilder();
        StringBuilder serverJson = new StringBuilder();
        for (String cluster : clusters) {
            // Splits "name=server,server" at "=", so a cluster name cannot itself contain "=".
            String[] parts = cluster.split("=");
            clusterJson.append(",{\"name\":\"").append(parts[0]).append("\",\"servers\":[\"")
                    .append(parts[1].replace(",", "\",\"")).append("\"]}");
            for (String server : parts[1].split(",")) {
                // Each server gets its own name plus ".host" as hostname; a server listed in two
                // clusters is written to vpnlist twice.
                serverJson.append(",{\"name\":\"").append(server).append("\",\"hostname\":\"").append(server).append(".host\"}");
            }
        }
        // substring(1) drops the leading comma added before each entry; called with no clusters,
        // it throws StringIndexOutOfBoundsException on the empty builder.
        ClusterPrefs.saveInitResponse(app, new Gson().fromJson("{\"result\":{\"clusters\":[" + clusterJson.substring(1)
                + "],\"vpnlist\":[" + serverJson.substring(1) + "]}}", InitResponse.class));
    }

    /** The servers picked one after the other until none is left. */
    private List<String> picks() {
        List<String> picks = new ArrayList<>();
        // Stops at the first null or after 20 picks, so a strategy that never runs out fails the
        // size checks instead of looping forever.
        for (strategy.prepareServerForConnection(); strategy.getCurrentServer() != null && picks.size() < 20;
             strategy.prepareServerForConnection()) {
            picks.add(strategy.getCurrentServer().getName());
            // Each pick must also be stored as the current server name.
            assertEquals(strategy.getCurrentServer().getName(), PrefsStore.getServerName());
        }
        return picks;
    }

    private static Set<String> set(List<String> names) {
        return new HashSet<>(names);
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void autoTriesTheFirstTwoClustersAndManualTheSelectedOne() {
        save("Germany=de-fra-1,de-fra-2", "United States=us-nyc-1,us-nyc-2", "France=fr-par-1,fr-par-2");
        List<String> picks = picks();
        // Two servers each from the first two clusters; France is never reached in auto mode.
        assertEquals(4, picks.size());
        // The order within a cluster is not fixed, so the picks are compared as sets.
        assertEquals(set("de-fra-1", "de-fra-2"), set(picks.subList(0, 2)));
        assertEquals(set("us-nyc-1", "us-nyc-2"), set(picks.subList(2, 4)));

        // Forgets the tried names so the manual run can pick servers again.
        strategy.resetRetryValues();
        // Index 2 is France in the saved order.
        ClusterPrefs.saveSelectedCluster(app, ClusterPrefs.getClusters(app).get(2));
        ClusterPrefs.setAutoSelection(app, false);
        assertEquals(set("fr-par-1", "fr-par-2"), set(picks()));
    }

    @Test
    public void picksSkipTriedAndBlacklistedNamesAtMostThreePerCluster() {
        // B repeats a2 to a5, so all that remains for it is the one of those A did not use, plus
        // b1.
        save("A=a1,a2,a3,a4,a5", "B=a2,a3,a4,a5,b1", "C=c1");
        // a1 is never picked in either cycle.
        strategy.blackListServer("a1");
        for (int cycle = 0; cycle < 2; cycle++) {
            List<String> picks = picks();
            // A gives three of a2 to a5, B gives the remaining one plus b1, and C is never
            // reached: five picks in total.
            assertEquals(5, picks.size());
            // Five different names, so no name is picked twice even though four of them appear in
            // both A and B.
            assertEquals(5, set(picks).size());
            assertTrue(set("a2", "a3", "a4", "a5").containsAll(picks.subList(0, 3)));
            Set<String> left = set("a2", "a3", "a4", "a5", "b1");
            left.removeAll(picks.subList(0, 3));
            // B's two picks are exactly the a-name that A left over, plus b1.
            assertEquals(left, set(picks.subList(3, 5)));
            // The blacklist outlasts the reset of the tried names.
            strategy.resetRetryValues();
        }
    }
}
