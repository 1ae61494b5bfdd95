/*
 * Checks PrefsStore through the "PRIVATE_WIFI_PREFS" file it writes to. getApplicationId picks its
 * branch by AppMode: with ready set it returns the stored id, even null; otherwise with enabled
 * set it returns the fixed "ANDROID-DATACOMPRESS"; with neither set it returns the stored id and
 * throws IllegalStateException when none is stored. saveLocation moves the previous LAT/LONG to
 * OLD_LAT/OLD_LONG and writes -1 there when no earlier location existed.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test reads and clears this file directly, so it has to be the file PrefsStore writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("PRIVATE_WIFI_PREFS", Context.MODE_PRIVATE);

    @After
    public void resetMode() {
        // Both mode flags are static; clearing them puts the next test back on the default branch.
        AppMode.ready = false;
        AppMode.enabled = false;
    }

    @Test
    public void applicationIdComesFromTheBranchOfTheAppMode() {
        // The app's start (Init.initSDK) stored its id; app_id names no hybrid build.
        assertEquals("SELVALIN_ANDROID", PrefsStore.getApplicationId());
        PrefsStore.setApplicationId("APP-2");
        assertEquals("APP-2", PrefsStore.getApplicationId());
        assertEquals("APP-2", PrefsStore.getStoredAppId());

        // clear drops every key, including the id stored at startup, so the default branch has
        // nothing to return.
        prefs.edit().clear().commit();
        try {
            PrefsStore.getApplicationId();
            fail();
        } catch (IllegalStateException expected) {
        }
        AppMode.enabled = true;
        assertEquals("ANDROID-DATACOMPRESS", PrefsStore.getApplicationId());
        // Ready comes first and gives the stored id, even none.
        AppMode.ready = true;
        assertNull(PrefsStore.getApplicationId());
        // The ready branch reads the stored id, so a newly set id is returned at once.
        PrefsStore.setApplicationId("APP-3");
        assertEquals("APP-3", PrefsStore.getApplicationId());
    }

    @Test
    public void savedLocationKeepsThePreviousOneAsOld() {
        Location location = new Location("network");
        location.setLatitude(50.1109);
        location.setLongitude(8.6821);
        PrefsStore.saveLocation(location);
        // getFloat's default of 0 tells a missing key apart from the -1 written when there was no
        // earlier location.
        assertEquals(-1f, prefs.getFloat("OLD_LAT", 0), 0f);
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        PrefsStore.saveLocation(location);
        // Values come back as floats, so 50.1109 is compared as 50.1109f with zero tolerance.
        assertEquals(50.1109f, prefs.getFloat("OLD_LAT", 0), 0f);
        assertEquals(8.6821f, prefs.getFloat("OLD_LONG", 0), 0f);
        assertEquals(48.8566f, prefs.getFloat("LAT", 0), 0f);
        assertEquals(2.3522f, prefs.getFloat("LONG", 0), 0f);
    }
}
