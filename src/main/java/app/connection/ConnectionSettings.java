/*
 * Loads the connection holder from the default shared preferences, choosing the auto or the manual
 * key by a stored boolean. Stored JSON is parsed with Gson and returned as is. When nothing is
 * stored, a holder with default flags is built, its flags picked by account type, and returned
 * without being saved.
 */
package app.connection;

import android.preference.PreferenceManager;

import app.settings.AppMode;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;

public final class ConnectionSettings {


    public static ConnectionHolder getActiveSettings() {
        // AUTO_STATE_KEY defaults to true, so a fresh install reads the auto key.
        return loadSettings(isAutoConnection() ? "AUTO_CONNECTION_SETTINGS_STATE_SP_KEY" : "MANUAL_CONNECTION_SETTINGS_STATE_SP_KEY");

    }

    public static ConnectionHolder loadSettings(String key) {
        String value = PreferenceManager.getDefaultSharedPreferences(VpnConfiguration
                .getApplicationContext())
                .getString(key, null);
        // A missing key gives null and falls through to the defaults below; a stored value skips
        // the default flags entirely.
        if (value != null) {
            Gson gson = new Gson();
            return gson.fromJson(value, ConnectionHolder.class);
        }
        ConnectionHolder holder = new ConnectionHolder();
        holder.onFlagsChanged(createAutoSettings());
        // The account check is true only when AppMode is ready and the stored program equals ACC,
        // so before ready every default holder gets the hybrid flags (manualOnly true) and never
        // the all-false manual flags.
        if (!AppMode.isAolAccount()) {
            holder.setFlags(createHybridSettings());
        } else {

            holder.setFlags(createManualSettings());
        }

        return holder;
    }

    public static boolean isAutoConnection() {
        return 	PreferenceManager.getDefaultSharedPreferences(VpnConfiguration
                .getApplicationContext())
                .getBoolean("AUTO_STATE_KEY", true);
    }

    private static ConnectionHolder.ConnectionFlags createAutoSettings() {
        ConnectionHolder.ConnectionFlags settings = new ConnectionHolder.ConnectionFlags();
        settings.setEnabled(false);
        settings.setAutoSwitch(true);
        settings.setManualOnly(false);
        return settings;
    }

    private static ConnectionHolder.ConnectionFlags createHybridSettings() {
        ConnectionHolder.ConnectionFlags settings = new ConnectionHolder.ConnectionFlags();
        settings.setEnabled(false);
        settings.setAutoSwitch(false);
        settings.setManualOnly(true);
        return settings;
    }

    private static ConnectionHolder.ConnectionFlags createManualSettings() {
        ConnectionHolder.ConnectionFlags settings = new ConnectionHolder.ConnectionFlags();
        settings.setEnabled(false);
        settings.setAutoSwitch(false);
        settings.setManualOnly(false);
        return settings;
    }
}
