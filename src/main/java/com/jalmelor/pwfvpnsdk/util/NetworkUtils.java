/*
 * Classifies the device's active network into a ConnectionStatus. Without the coarse location
 * permission the result is IS_NOT_ALLOWED. Otherwise Wi-Fi is matched against the latest scan
 * results and rated by the security flags of the matching access point. Mobile data gives
 * IS_MOBILE_CONNECTION, and any other connected type gives IS_OTHER_CONNECTION. isNetworkConnected
 * is a simpler yes-or-no check on the active network.
 */
package com.jalmelor.pwfvpnsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context ctx) {

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, reported when there is none, counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public enum ConnectionStatus {
        IS_NOT_ALLOWED,
        IS_NOT_CONNECTED,
        IS_SECURED_WIFI,
        IS_UNSECURED_WIFI,
        IS_MOBILE_CONNECTION,
        IS_OTHER_CONNECTION,
        IS_VPN_SECURED_CONNECTION
    }


    /**
     * Holder for the result; getNetworkStatus always sets status before returning it.
     */
    public static class NetworkStatusResult{
        public ConnectionStatus status;
    }

    public static NetworkStatusResult getNetworkStatus(Context ctx) {
        // No network state is inspected at all without this permission; the scan results further
        // down are read only after it passes.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {


            NetworkStatusResult result = new NetworkStatusResult();
            result.status = ConnectionStatus.IS_NOT_ALLOWED;
            return result;
        }


        NetworkStatusResult result = new NetworkStatusResult();
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // Unlike isNetworkConnected, a network that is still connecting counts as connected here.
        if (info != null && info.isConnectedOrConnecting()) {

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi that is disabled or in an unknown state reports not connected, even though
                // the active network is of Wi-Fi type.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED ||
                        wifiManager.getWifiState() == WifiManager.WIFI_STATE_UNKNOWN) {
                    result.status = ConnectionStatus.IS_NOT_CONNECTED;
                    return result;
                } else {
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    // If the scan list is empty or no entry matches, the loop ends and the Wi-Fi
                    // network falls through to IS_OTHER_CONNECTION below.
                    if (scanResults != null && scanResults.size() > 0) {
                        for (ScanResult scanResult : scanResults) {
                            // The active network is matched to a scan result by name: its extra
                            // info, without surrounding quotes, must equal the scan's SSID. The
                            // first match in scan order decides the result.
                            if (!TextUtils.isEmpty(scanResult.SSID) && !TextUtils.isEmpty(info.getExtraInfo())) {
                                if (info.getExtraInfo().replaceAll("^\"|\"$", "").equals(scanResult.SSID)) {

                                    // The capability string is checked in this order:
                                    // "[WPA2-PSK-CCMP]" gives secured, "[WEP]" gives unsecured,
                                    // and a string with none of the listed words, such as "[ESS]",
                                    // is treated as open and unsecured.
                                    if (scanResult.capabilities.contains("WPA2")) {
                                        // Capable WPA2
                                        result.status = ConnectionStatus.IS_SECURED_WIFI;
                                    } else if (scanResult.capabilities.contains("WPA")) {
                                        // Capable WPA
                                        result.status = ConnectionStatus.IS_SECURED_WIFI;
                                    } else if (scanResult.capabilities.contains("WEP")) {
                                        // Capable WEP
                                        result.status = ConnectionStatus.IS_UNSECURED_WIFI;
                                    } else if (scanResult.capabilities.contains("VPN")) {
                                        // Logged into VPN connection
                                        result.status = ConnectionStatus.IS_VPN_SECURED_CONNECTION;
                                    } else {
                                        // Capable open
                                        result.status = ConnectionStatus.IS_UNSECURED_WIFI;
                                    }
                                    return result;
                                }
                            }
                        }
                    }
                }
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                result.status = ConnectionStatus.IS_MOBILE_CONNECTION;
                return result;
            }
            // Reached for connected types that are neither Wi-Fi nor mobile, and for Wi-Fi with no
            // matching scan result.
            result.status = ConnectionStatus.IS_OTHER_CONNECTION;
            return result;
        } else {
            result.status = ConnectionStatus.IS_NOT_CONNECTED;
            return result;
        }
    }
}
