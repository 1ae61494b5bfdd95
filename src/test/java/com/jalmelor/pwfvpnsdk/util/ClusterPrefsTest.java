/*
 * Checks how ClusterPrefs stores cluster and server lists in the default SharedPreferences, both
 * after a full sign-in through PwfAPIService and from SetupConnectionRawResponse objects built
 * with Gson. The sign-in test reads back what the service saved and then changes the selection
 * through the service. The second test feeds successive responses to saveSetupConnectionResponse
 * and follows the lists, the per-server cluster entries and the selected index. Preferences carry
 * over between calls within a test, so the order of the saves matters.
 */
package com.jalmelor.pwfvpnsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.IPwfStatusCallback;
import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionRawResponse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class ClusterPrefsTest {

    /**
     * Every item must be a Cluster or a Server; anything else fails the cast to Server.
     */
    private static String names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(item instanceof InitResponse.Cluster ? ((InitResponse.Cluster) item).getName() : ((InitResponse.Server) item).getName());
        }
        return String.join(",", names);
    }

    @Test
    public void signInSavesClustersAndServersAndThePickBecomesTheCurrentCluster() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Prepares the host before the service is built, so the sign-in requests reach what it
        // sets up.
        AndroidHost.prepare(app);
        PwfAPIService service = Robolectric.buildService(PwfAPIService.class).create().get();
        List<Object> reports = new ArrayList<>();
        // A dynamic proxy implements the callback and adds the first argument of every call to
        // reports.
        service.registerStatusCallback((IPwfStatusCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPwfStatusCallback.class}, (proxy, method, args) -> reports.add(args[0])));
        service.setupUserAccount("demo@example.com", "demo-pass-1");
        // setupUserAccount answers asynchronously, so runUntil drives the host until a first
        // status arrives.
        assertTrue(AndroidHost.runUntil(app, () -> !reports.isEmpty()));
        assertEquals(PwfAPIService.VpnApiStatus.VPN_READY_TO_ACTIVATE, reports.get(0));

        assertEquals("Germany,United States,France", names(ClusterPrefs.getClusters(app)));
        assertEquals("de-fra-1,de-fra-2,us-nyc-1,us-nyc-2,fr-par-1,fr-par-2", names(ClusterPrefs.getServers(app)));
        // Each server name is a key in the default preferences, and its value is the name of that
        // server's cluster.
        assertEquals("United States", PreferenceManager.getDefaultSharedPreferences(app).getString("us-nyc-2", null));
        // The first cluster is selected while nothing was picked; selection stays automatic.
        assertEquals("Germany", service.getCurrentCluster());
        assertTrue(ClusterPrefs.isAutoSelection(app));
        List<InitResponse.Cluster> held = new ArrayList<>();
        service.getClustersList(held::addAll);
        assertEquals("Germany,United States,France", names(held));

        service.setCurrentCluster("France");
        // "Atlantis" names no listed cluster, so the France choice stays.
        service.setCurrentCluster("Atlantis");
        assertEquals("France", service.getCurrentCluster());
        // France is the third cluster, index 2, and an explicit pick turns automatic selection
        // off.
        assertEquals(2, ClusterPrefs.getSelectedClusterIndex(app));
        assertFalse(ClusterPrefs.isAutoSelection(app));
    }

    /**
     * A null list leaves new_server_list out of the JSON entirely.
     */
    private static SetupConnectionRawResponse response(String newServerList) {
        return new Gson().fromJson("{\"status\":\"success\"" + (newServerList == null ? "" : ",\"new_server_list\":" + newServerList) + "}",
                SetupConnectionRawResponse.class);
    }

    @Test
    public void setupConnectionResponseReplacesListsAndKeepsTheSelectionWhileItIsListed() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Without a server list nothing is stored.
        ClusterPrefs.saveSetupConnectionResponse(app, response(null));
        assertFalse(prefs.contains("cluster_list_timestamp"));
        assertEquals(0, ClusterPrefs.getClusters(app).size());
        // -1 marks that no cluster is selected.
        assertEquals(-1, ClusterPrefs.getSelectedClusterIndex(app));

        ClusterPrefs.saveSetupConnectionResponse(app, response("{\"clusters\":[{\"name\":\"Germany\",\"servers\":[\"de-fra-1\"]},"
                + "{\"name\":\"France\",\"servers\":[\"fr-par-1\"]}],\"vpnlist\":[{\"name\":\"de-fra-1\"},{\"name\":\"fr-par-1\"}]}"));
        assertTrue(prefs.contains("cluster_list_timestamp"));
        assertEquals("Germany", ClusterPrefs.getSelectedCluster(app).getName());

        // Selects France, index 1 in the first list.
        ClusterPrefs.saveSelectedCluster(app, ClusterPrefs.getClusters(app).get(1));
        ClusterPrefs.saveSetupConnectionResponse(app, response("{\"clusters\":[{\"name\":\"Spain\",\"servers\":[\"es-mad-1\",\"fr-par-1\"]},"
                + "{\"name\":\"France\",\"servers\":[\"fr-par-1\"]}],\"vpnlist\":[{\"name\":\"fr-par-1\"},{\"name\":\"es-mad-1\"}]}"));
        assertEquals("Spain,France", names(ClusterPrefs.getClusters(app)));
        assertEquals("fr-par-1,es-mad-1", names(ClusterPrefs.getServers(app)));
        // France is still listed, so the selection follows it to its new position, index 1.
        assertEquals(1, ClusterPrefs.getSelectedClusterIndex(app));
        assertEquals("Spain", prefs.getString("es-mad-1", null));
        // A server keeps the cluster first recorded for it.
        assertEquals("France", prefs.getString("fr-par-1", null));

        // The selected cluster left the list: the first one takes its place.
        ClusterPrefs.saveSetupConnectionResponse(app, response("{\"clusters\":[{\"name\":\"Spain\",\"servers\":[\"es-mad-1\"]}]}"));
        assertEquals("Spain", ClusterPrefs.getSelectedCluster(app).getName());
        // This response has no vpnlist, so the stored servers stay as they were.
        assertEquals("fr-par-1,es-mad-1", names(ClusterPrefs.getServers(app)));
        // An empty list keeps the old selection.
        ClusterPrefs.saveSetupConnectionResponse(app, response("{\"clusters\":[]}"));
        // The stored list becomes the empty one, yet the selected cluster still reads as Spain.
        assertEquals(0, ClusterPrefs.getClusters(app).size());
        assertEquals("Spain", ClusterPrefs.getSelectedCluster(app).getName());
    }
}
