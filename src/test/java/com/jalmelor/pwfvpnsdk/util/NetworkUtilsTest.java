/*
 * Drives NetworkUtils.getNetworkStatus and isNetworkConnected through Robolectric's
 * ConnectivityManager and WifiManager shadows. Each case sets the active network and the Wi-Fi
 * scan list, then reads the resulting ConnectionStatus. On Wi-Fi the status comes from matching
 * the connected SSID against the scan results and reading their capability strings. The radio
 * state and the location permission are changed last, because each one overrides the Wi-Fi
 * classification.
 */
package com.jalmelor.pwfvpnsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.jalmelor.pwfvpnsdk.util.NetworkUtils.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted for every test, because without it the status is IS_NOT_ALLOWED.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Makes the active network of the given type, with the connected Wi-Fi's quoted SSID. */
    private void activeNetwork(int type, String extraInfo) {
        NetworkInfo info = null;
        // A negative type passes null to the shadow, so there is no active network.
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            // extraInfo carries the SSID in quotes, while the scan results use the bare name.
            shadowOf(info).setExtraInfo(extraInfo);
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Sets the scan list from SSID and capabilities pairs, in order. */
    private void scanResult(String... ssidsAndCapabilities) {
        List<ScanResult> scans = new ArrayList<>();
        // Arguments come in SSID and capabilities pairs; an odd count would index past the end of
        // the array.
        for (int i = 0; i < ssidsAndCapabilities.length; i += 2) {
            ScanResult scan = new ScanResult();
            scan.SSID = ssidsAndCapabilities[i];
            scan.capabilities = ssidsAndCapabilities[i + 1];
            scans.add(scan);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(scans);
    }

    private ConnectionStatus status() {
        return NetworkUtils.getNetworkStatus(app).status;
    }

    @Test
    public void reportsWifiMobileAndNoConnection() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, "\"HomeNet\"");
        scanResult("HomeNet", "[WPA2-PSK-CCMP][ESS]");
        // A WPA2 entry for HomeNet makes the Wi-Fi secured.
        assertEquals(ConnectionStatus.IS_SECURED_WIFI, status());
        assertTrue(NetworkUtils.isNetworkConnected(app));

        activeNetwork(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(ConnectionStatus.IS_MOBILE_CONNECTION, status());
        assertTrue(NetworkUtils.isNetworkConnected(app));

        activeNetwork(-1, null);
        assertEquals(ConnectionStatus.IS_NOT_CONNECTED, status());
        assertFalse(NetworkUtils.isNetworkConnected(app));
    }

    @Test
    public void classifiesWifiByScanMatchRadioAndPermission() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, "\"Cafe\"");
        scanResult("Cafe", "[WEP][ESS]");
        // WEP counts as unsecured, the same as no protection at all.
        assertEquals(ConnectionStatus.IS_UNSECURED_WIFI, status());
        scanResult("Cafe", "[ESS]");
        assertEquals(ConnectionStatus.IS_UNSECURED_WIFI, status());
        // A nearby network whose name is part of the connected one's does not decide.
        scanResult("Caf", "[ESS]", "Cafe", "[WPA2-PSK-CCMP][ESS]");
        // Had "Caf" matched by containment, it would have decided first and given unsecured; the
        // secured result shows that only the exact "Cafe" entry is used.
        assertEquals(ConnectionStatus.IS_SECURED_WIFI, status());
        // No scan result for the connected SSID.
        scanResult("Other", "[WPA2-PSK-CCMP][ESS]");
        // Wi-Fi with no scan entry for its SSID is reported as another kind of connection.
        assertEquals(ConnectionStatus.IS_OTHER_CONNECTION, status());
        // Active Wi-Fi while the radio is off.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        // A disabled radio overrides the active Wi-Fi network.
        assertEquals(ConnectionStatus.IS_NOT_CONNECTED, status());
        // Without the location permission nothing else counts.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A denied permission is checked ahead of every case above.
        assertEquals(ConnectionStatus.IS_NOT_ALLOWED, status());
    }
}
