/*
 * Runs PwfAPIService sign-in end to end under Robolectric. setUp prepares the host, empties the
 * saved clusters and registers a callback that appends API statuses, error types and services
 * statuses to reports. signIn clears reports, calls setupUserAccount and pumps the app until the
 * first report arrives, and that report is the outcome the tests check. A successful sign-in saves
 * the clusters in both ClusterStore and ClusterPrefs, sets the current cluster and stores the
 * email, while each refusal maps to its own VpnMgrErrorType.
 */
package com.jalmelor.pwfvpnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse.VpnMgrErrorType;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;
import com.jalmelor.pwfvpnsdk.util.ClusterPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.PrefsStore;
import stubs.AndroidHost;

/**
 * Sign-in through PwfAPIService.setupUserAccount against the provider API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PwfAPIServiceTest {

    private Application app;
    private PwfAPIService service;
    /** The callback's reports in order: API statuses, error types, services statuses. */
    private final List<Object> reports = new ArrayList<>();
    /**
     * Text of the most recent error callback, read after the device-limit refusal.
     */
    private String message;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidHost.prepare(app);
        // Emptying the saved clusters first means the final null check in the refusal test shows
        // that no refused sign-in stored any.
        ClusterStore.saveClusters(null);
        // Robolectric runs the service's onCreate before the callback is registered on it.
        service = Robolectric.buildService(PwfAPIService.class).create().get();
        // Only the callbacks that report a sign-in or services outcome add to reports, so an
        // unrelated callback can never become reports.get(0).
        service.registerStatusCallback(new IPwfStatusCallback() {
            public void onVpnAPIStatusCallback(PwfAPIService.VpnApiStatus status) {
                reports.add(status);
            }

            public void onServicesReceivedCallback(PwfAPIService.VpnServicesStatus status, List<GetServicesResponse.Service> list) {
                reports.add(status);
            }

            public void onServicesEnabledCallback(PwfAPIService.VpnServicesStatus status) {
            }

            public void onUsageSessionsReceivedCallback(PwfAPIService.VpnUsageStatus status, List<UsageResponse.Session> list, List<UsageResponse.Session> list1) {
            }

            public void onVpnErrorCallback(VpnMgrErrorType type, String text) {
                reports.add(type);
                message = text;
            }

            public void onVpnNetworkStateCallback(PwfAPIService.VpnNetworkState state) {
            }
        });
    }

    private Object signIn(String email, String password) throws Exception {
        reports.clear();
        service.setupUserAccount(email, password);
        // runUntil returns false if the condition never holds, which fails the test instead of
        // reading from an empty list.
        assertTrue(AndroidHost.runUntil(app, () -> !reports.isEmpty()));
        // Only the first report is checked; any that arrive later during the same pumping stay in
        // the list unchecked.
        return reports.get(0);
    }

    /**
     * Reduces clusters to their names so that content and order compare as plain string lists.
     */
    private static List<String> names(List<InitResponse.Cluster> clusters) {
        List<String> names = new ArrayList<>();
        for (InitResponse.Cluster cluster : clusters) {
            names.add(cluster.getName());
        }
        return names;
    }

    @Test
    public void signInRegistersTheDeviceAndSavesClusters() throws Exception {
        assertEquals(PwfAPIService.VpnApiStatus.VPN_READY_TO_ACTIVATE, signIn("demo@example.com", "demo-pass-1"));
        List<String> clusters = Arrays.asList("Germany", "United States", "France");
        // Both stores hold the clusters in the order Germany, United States, France.
        assertEquals(clusters, names(ClusterStore.getClusters()));
        assertEquals(clusters, names(ClusterPrefs.getClusters(app)));
        // Six servers across the three clusters.
        assertEquals(6, ClusterPrefs.getServers(app).size());
        // Germany, the first cluster in the saved order, is the current cluster.
        assertEquals("Germany", service.getCurrentCluster());
        assertEquals("demo@example.com", PrefsStore.getEmail());
        // The provider answers only a device registered on the account.
        reports.clear();
        // getServicesList answers through onServicesReceivedCallback, which adds its status to
        // reports.
        service.getServicesList();
        assertTrue(AndroidHost.runUntil(app, () -> !reports.isEmpty()));
        assertEquals(PwfAPIService.VpnServicesStatus.VPN_SERVICES_STATUS_SUCCESS, reports.get(0));
        // Signing in again on the known device fetches its serial instead.
        assertEquals(PwfAPIService.VpnApiStatus.VPN_READY_TO_ACTIVATE, signIn("demo@example.com", "demo-pass-1"));
    }

    @Test
    public void signInRefusalsMapToErrorTypes() throws Exception {
        // signIn clears reports each time, so each result is the first report of that sign-in
        // alone.
        assertEquals(VpnMgrErrorType.AUTH_ERROR_WRONG_PASSWORD, signIn("demo@example.com", "wrong-pass"));
        assertEquals(VpnMgrErrorType.AUTH_ERROR_WRONG_CREDENTIALS, signIn("nobody@example.com", "demo-pass-1"));
        assertEquals(VpnMgrErrorType.ACCOUNT_ERROR_ACCOUNT_EXPIRED, signIn("expired@example.com", "expired-pass-1"));
        assertEquals(VpnMgrErrorType.ACCOUNT_ERROR_DEVICE_LIMIT_REACHED, signIn("full@example.com", "full-pass-1"));
        // message holds the text of the last error callback, here the device-limit refusal.
        assertEquals("The device limit of the account full@example.com has been reached.", message);
        // None of the four refusals saved any clusters.
        assertNull(ClusterStore.getClusters());
    }
}
