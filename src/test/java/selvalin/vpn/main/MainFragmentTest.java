/*
 * Robolectric tests of MainFragment's connect button, status views and location picker.
 * launchAndSignIn builds MainActivity with its required permissions granted and waits for
 * MainFragment. Once the "Not available in trial" toast appears, it reaches into VpnManager by
 * reflection to set its state and sign in on the service it holds. It then waits for the connect
 * button to be enabled. Because connection, sign-in and lookups finish asynchronously, each test
 * drives the fragment by clicks and polls with AndroidHost.runUntil. The tests check VpnManager,
 * VpnState, PrefsStore and the service's current cluster. enabledServices asks the services
 * endpoint what is enabled for this device, using the credentials in PrefsStore.
 */
package selvalin.vpn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalmelor.pwfvpnsdk.IPwfAPIService;
import com.jalmelor.pwfvpnsdk.app.ServerReconnectStrategy;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.app.VpnState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import app.settings.PrefsStore;
import selvalin.vpn.AppConfig;
import selvalin.vpn.MainActivity;
import selvalin.vpn.R;
import selvalin.vpn.control.VpnManager;
import selvalin.vpn.dialogs.LocationDialog;
import stubs.AndroidHost;

/**
 * The main screen behind the licence check: the licence stand-in refuses the VPN credentials, and
 * the test then signs in to the provider stand-in with its demo account as VpnManager does once
 * credentials arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private Application app;
    private MainFragment fragment;
    /**
     * Taken from VpnManager inside launchAndSignIn; the location test later reads its current
     * cluster.
     */
    private IPwfAPIService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.StartupFlags.aboutDismissed = true;
        AppConfig.StartupFlags.buyNowDismissed = true;
        AppConfig.StartupFlags.activationDismissed = true;
        // The reconnect strategy is static, and the location test later calls it to pick a server
        // for the chosen cluster.
        VpnConfiguration.setVpnReconnectStrategy(new ServerReconnectStrategy());
        AndroidHost.prepare(app);
        // VPN consent already given.
        ShadowVpnService.setPrepareResult(null);
    }

    /** Launches the app as LaunchApp does, then signs in once the licence check has refused. */
    private void launchAndSignIn() throws Exception {
        // The controller is built but not yet set up, so the permissions can be granted before
        // onCreate runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // requiredPermissions is read by reflection from the activity instance before setup.
        shadowOf(app).grantPermissions((String[]) field(MainActivity.class, "requiredPermissions").get(controller.get()));
        final MainActivity main = controller.setup().get();
        // runUntil returns false if the condition never holds, which fails the assertion here
        // instead of leaving a null fragment.
        assertTrue(AndroidHost.runUntil(app, () -> main.getCurrentFragment() instanceof MainFragment));
        fragment = (MainFragment) main.getCurrentFragment();
        // The toast is the sign that the licence check has refused; until credentials arrive, the
        // connect button must stay disabled.
        assertTrue(AndroidHost.runUntil(app, () -> "Not available in trial".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(fragment.buttonConnectVPN.isEnabled());

        // As VpnManager does once credentials arrive: it marks the setup requested, then signs in
        // on the service it holds.
        VpnManager manager = (VpnManager) VpnManager.getInstance();
        // Both vpnService and state are private and reached by name. Renaming either field breaks
        // this test only at run time, with NoSuchFieldException.
        service = (IPwfAPIService) field(VpnManager.class, "vpnService").get(manager);
        // State 1 is set before signing in, as the comment above describes; after sign-in,
        // getStatus is expected to read 2.
        field(VpnManager.class, "state").set(manager, 1);
        service.setupUserAccount("demo@example.com", "demo-pass-1");
        // Sign-in completes asynchronously, so the test polls until the fragment enables the
        // button.
        assertTrue(AndroidHost.runUntil(app, () -> fragment.buttonConnectVPN.isEnabled()));
        assertEquals(2, manager.getStatus());
    }

    @Test
    public void activateConnectsShowsLocationsAndDeactivateDisconnects() throws Exception {
        // Ad blocking on, data compression off (settings): the sign-in enables the matching services.
        app.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit().putBoolean("100000", true).commit();
        launchAndSignIn();
        // The set is polled because enabledServices returns an empty set until the sign-in has
        // stored credentials and the endpoint answers.
        assertTrue(AndroidHost.runUntil(app, () -> enabledServices().equals(new HashSet<>(Arrays.asList("100000", "1000000")))));
        assertEquals("Germany", text(fragment.selectedLocationName));
        // Real address and country from the licence stand-in, the flag through Glide.
        assertTrue(AndroidHost.runUntil(app, () -> fragment.realLocationFlag.getDrawable() instanceof GlideBitmapDrawable));
        assertEquals("127.0.0.1", text(fragment.ipTextView));
        assertEquals("Germany", text(fragment.realLocationTextView));

        fragment.buttonConnectVPN.performClick();
        // The seconds are matched loosely because the elapsed time depends on how long polling
        // took; the minutes must still read 00.
        assertTrue(AndroidHost.runUntil(app, () -> text(fragment.connectionTime).matches("Connection time : 00:00:\\d\\d")));
        assertTrue(VpnManager.getInstance().isConnected());
        assertEquals(VpnState.State.CONNECTED, VpnState.getState());
        // The chosen server's name carries the prefix of the default Germany cluster.
        assertTrue(PrefsStore.getServerName().startsWith("de-fra-"));
        assertEquals("Deactivate", text(fragment.buttonConnectVPN));
        // Virtual address and the region of the virtual location.
        assertTrue(AndroidHost.runUntil(app, () -> "127.0.0.1".equals(text(fragment.virtualIPTextView))));
        assertEquals("Germany", text(fragment.virtualLocationTextView));
        // Only the region group of the virtual location is shown: Europe for Germany, North
        // America hidden.
        assertEquals(View.VISIBLE, fragment.locationEurope.getVisibility());
        assertEquals(View.GONE, fragment.locationNorthAmerica.getVisibility());

        // A second click on the same button disconnects; after that the views fall back to "Not
        // connected", the placeholder, and a hidden region.
        fragment.buttonConnectVPN.performClick();
        assertTrue(AndroidHost.runUntil(app, () -> "Activate".equals(text(fragment.buttonConnectVPN))));
        assertFalse(VpnManager.getInstance().isConnected());
        assertEquals(VpnState.State.DISABLED, VpnState.getState());
        assertEquals("Not connected", text(fragment.connectionTime));
        assertEquals("- - -", text(fragment.virtualLocationTextView));
        assertEquals(View.GONE, fragment.locationEurope.getVisibility());
    }

    @Test
    public void pickedLocationBecomesCurrentClusterAndNoPickKeepsIt() throws Exception {
        launchAndSignIn();
        assertEquals("Germany", text(fragment.selectedLocationName));

        // getChildCount counts only laid-out rows; all three clusters fit, so every name and flag
        // is read.
        RecyclerView list = openLocations();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text((TextView) list.getChildAt(i).findViewById(R.id.cluster)));
            assertTrue(((ImageView) list.getChildAt(i).findViewById(R.id.flag)).getDrawable() != null);
        }
        assertEquals(Arrays.asList("Germany", "United States", "France"), names);
        // Dismissing without a pick keeps both the fragment's selection and the service's cluster
        // at Germany.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Germany", text(fragment.selectedLocationName));
        assertEquals("Germany", service.getCurrentCluster());

        // Index 2 is France, by the list order asserted above.
        View france = openLocations().getChildAt(2);
        france.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("France", text(fragment.selectedLocationName));
        // The fragment reuses the row's drawable instance for the selected flag, so the two are
        // checked for the same instance, not just equality.
        assertSame(((ImageView) france.findViewById(R.id.flag)).getDrawable(), fragment.selectedLocationFlag.getDrawable());
        assertEquals("France", service.getCurrentCluster());
        // The next connection asks for a server of the picked cluster.
        VpnConfiguration.getVpnReconnectStrategy().prepareServerForConnection();
        assertTrue(PrefsStore.getServerName().startsWith("fr-par-"));
    }

    private RecyclerView openLocations() {
        fragment.selectVpnLocation.performClick();
        // The click shows the dialog; the idle afterwards lets the list bind its rows before they
        // are read.
        LocationDialog dialog = (LocationDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) dialog.findViewById(R.id.locations);
    }

    /** The services that the provider stand-in holds as enabled for this device. */
    private static Set<String> enabledServices() {
        Set<String> enabled = new HashSet<>();
        // Before sign-in, some PrefsStore values may be null, and FormBody.Builder.add rejects
        // null. That exception, a network failure or an unexpected body all land in the catch,
        // which returns the empty set so polling continues.
        FormBody form = new FormBody.Builder().add("app_id", PrefsStore.getStoredAppId()).add("email", PrefsStore.getEmail())
                .add("password", PrefsStore.getEncryptedPassword()).add("device_id", PrefsStore.getDeviceId()).build();
        // try-with-resources closes the response and its body even when parsing throws.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("pwfvpnsdk.api.url") + "services").post(form).build()).execute()) {
            // The body is expected to be an object with a "services" array whose entries carry
            // "id" and a boolean "enabled".
            for (JsonElement service : JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("services")) {
                if (service.getAsJsonObject().get("enabled").getAsBoolean()) {
                    enabled.add(service.getAsJsonObject().get("id").getAsString());
                }
            }
        } catch (Exception e) {
            // not signed in yet
        }
        return enabled;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * setAccessible lets the tests read and write private fields; a name that no longer exists
     * throws NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
