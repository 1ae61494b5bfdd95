/*
 * Follows vpnActivate from the start of the engine to either a connected profile or a config
 * failure. setUp installs a ServerReconnectStrategy, resets VpnState, signs in and waits for the
 * six servers, then registers a listener that records each notified state. Each test replaces the
 * saved clusters with two clusters of one server each. When one server is refused, the config
 * request moves on to the next cluster's server; when both are refused, the state ends DISABLED
 * with CONFIG_ERROR.
 */
package com.jalmelor.pwfvpnsdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.util.ClusterPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.data.VpnProfile;

import app.settings.PrefsStore;
import stubs.AndroidHost;

/**
 * The config request from engine start to profile, through the strongSwan stand-in and the
 * provider API stand-in, which refuses a server it does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRequestHelperImplTest {

    private Application app;
    private PwfAPIService service;
    private final List<VpnState.State> states = new ArrayList<>();
    /**
     * Records VpnState.getState() at each notification, so states holds the sequence the listeners
     * saw.
     */
    private final VpnState.VpnStateListener listener = () -> states.add(VpnState.getState());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidHost.prepare(app);
        // A fresh strategy for each test, so no server name tried in an earlier test gets skipped.
        VpnConfiguration.setVpnReconnectStrategy(new ServerReconnectStrategy());
        // VpnState is static; resetting both state and error keeps a CONNECTED or CONFIG_ERROR
        // left by an earlier test from leaking in.
        VpnState.setState(VpnState.State.NONE);
        VpnState.setErrorState(VpnState.ErrorState.NO_ERROR);
        service = Robolectric.buildService(PwfAPIService.class).create().get();
        // Signed in with the provider's demo account once its servers are saved.
        service.setupUserAccount("demo@example.com", "demo-pass-1");
        // Waiting for all six servers ensures the sign-in has saved its init reply before
        // saveClusters overwrites it.
        assertTrue(AndroidHost.runUntil(app, () -> ClusterPrefs.getServers(app).size() == 6));
        // Registered only after sign-in, so states holds just the transitions caused by
        // activation.
        VpnState.registerListener(listener);
    }

    @After
    public void tearDown() {
        VpnState.unregisterListener(listener);
    }

    /** Saves two clusters as the SDK saves an init reply; "gone" servers are unknown to the provider. */
    private void saveClusters(String first, String second) {
        String json = "{'result':{'clusters':[{'name':'Germany','servers':['" + first + "']},"
                + "{'name':'United States','servers':['" + second + "']}],"
                + "'vpnlist':[{'name':'" + first + "','hostname':'127.0.0.1'},{'name':'" + second + "','hostname':'127.0.0.1'}]}}";
        ClusterPrefs.saveInitResponse(app, new Gson().fromJson(json, InitResponse.class));
    }

    @Test
    public void refusedServerIsRetriedOnTheNextWhoseProfileConnects() throws Exception {
        saveClusters("de-gone-1", "us-nyc-1");
        service.vpnActivate();
        assertTrue(AndroidHost.runUntil(app, () -> VpnState.getState() == VpnState.State.CONNECTED));
        // One REQUEST_CONFIG per server tried: de-gone-1 is refused, then us-nyc-1 is accepted and
        // connects.
        assertEquals(Arrays.asList(VpnState.State.REQUEST_CONFIG, VpnState.State.REQUEST_CONFIG,
                VpnState.State.CONNECTING, VpnState.State.CONNECTED), states);
        assertEquals(VpnState.ErrorState.NO_ERROR, VpnState.getErrorState());
        // The server that connected is the one stored as the current server name.
        assertEquals("us-nyc-1", PrefsStore.getServerName());
        // Reads the integrator's private profile field by reflection to check the credentials set
        // on it: a "vpn-" username and a 24-character password.
        VpnProfile profile = (VpnProfile) field(StrongSwanVpnIntegrator.class, "profile").get(VpnConfiguration.getVpnIntegrator());
        assertTrue(profile.getUsername().startsWith("vpn-"));
        assertEquals(24, profile.getPassword().length());
    }

    @Test
    public void noServerLeftFailsTheConfigRequest() throws Exception {
        saveClusters("de-gone-1", "us-gone-1");
        service.vpnActivate();
        assertTrue(AndroidHost.runUntil(app, () -> VpnState.getState() == VpnState.State.DISABLED));
        // Two requests, one per cluster, then DISABLED; there is no CONNECTING step because no
        // server was accepted.
        assertEquals(Arrays.asList(VpnState.State.REQUEST_CONFIG, VpnState.State.REQUEST_CONFIG,
                VpnState.State.DISABLED), states);
        assertEquals(VpnState.ErrorState.CONFIG_ERROR, VpnState.getErrorState());
        // The error text names the last refused server, us-gone-1, not the first one.
        assertEquals("Unknown server us-gone-1", VpnConfiguration.getVpnConfigRequestHelper().getErrorAdditionalInfo());
    }

    /**
     * Looks the field up on the given class only, not on its superclasses, and makes it readable
     * despite its access modifier.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
