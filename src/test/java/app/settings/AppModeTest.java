/*
 * Checks that AppMode.isAolAccount needs both the static ready flag and the program "ACC" from
 * AolProgramRequest.getAolProgram. That method reads the default shared preferences and gives
 * "ACC" when nothing is stored there.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import app.connection.request.AolProgramRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppModeTest {

    @After
    public void resetMode() {
        // ready is static and outlives each test, so it is cleared to keep later tests in the same
        // process from starting as ready.
        AppMode.ready = false;
    }

    @Test
    public void aolAccountNeedsReadyAndTheAccProgram() {
        assertEquals("ACC", AolProgramRequest.getAolProgram());
        assertFalse(AppMode.isAolAccount());
        AppMode.ready = true;
        assertTrue(AppMode.isAolAccount());
        // commit writes at once, so the next read already sees "PRE". With that program,
        // isAolAccount turns false even though ready is still true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("SP_KEY_AOL_PROGRAM", "PRE").commit();
        assertEquals("PRE", AolProgramRequest.getAolProgram());
        assertFalse(AppMode.isAolAccount());
        // app_id is SELVALIN_ANDROID.
        assertFalse(AppMode.isHybrid());
    }
}
