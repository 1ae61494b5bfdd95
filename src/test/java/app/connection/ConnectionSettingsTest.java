/*
 * Checks how ConnectionSettings chooses the active connection flags. It covers defaults with
 * AppMode.ready off and on, then JSON saved in the default shared preferences.
 */
package app.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.settings.AppMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsTest {

    /**
     * AppMode.ready is static, so it is reset after the test to keep the change from reaching
     * other tests.
     */
    @After
    public void resetMode() {
        AppMode.ready = false;
    }

    @Test
    public void savedSettingsOfTheActiveModeWinOverDefaultsByAccount() {
        // Defaults: manual only, unless the account is an AOL one.
        ConnectionHolder.ConnectionFlags flags = ConnectionSettings.getActiveSettings().getFlags();
        assertTrue(flags.isManualOnly());
        assertFalse(flags.isAutoSwitch() || flags.isEnabled());
        // Once the mode is ready, the defaults carry no flags at all.
        AppMode.ready = true;
        flags = ConnectionSettings.getActiveSettings().getFlags();
        assertFalse(flags.isManualOnly() || flags.isAutoSwitch() || flags.isEnabled());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Stores JSON settings for both modes. commit writes synchronously, so the reads that
        // follow see them.
        prefs.edit().putString("AUTO_CONNECTION_SETTINGS_STATE_SP_KEY", "{\"flags\":{\"enabled\":true,\"autoSwitch\":true}}")
                .putString("MANUAL_CONNECTION_SETTINGS_STATE_SP_KEY", "{\"flags\":{\"enabled\":true,\"manualOnly\":true}}").commit();
        // With AUTO_STATE_KEY not stored, the auto mode and its saved flags are active.
        assertTrue(ConnectionSettings.isAutoConnection());
        assertTrue(ConnectionSettings.getActiveSettings().getFlags().isAutoSwitch());
        // Setting AUTO_STATE_KEY to false switches to the saved manual settings.
        prefs.edit().putBoolean("AUTO_STATE_KEY", false).commit();
        flags = ConnectionSettings.getActiveSettings().getFlags();
        assertTrue(flags.isEnabled() && flags.isManualOnly());
        assertFalse(flags.isAutoSwitch());
    }
}
