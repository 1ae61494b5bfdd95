/*
 * Drives MainActivity under Robolectric to check SettingsFragment against the
 * "state_shared_preferences" file. Each click on a box must write its key, and a freshly pushed
 * settings screen must read both boxes back. Choosing a language must store saved_locale and
 * replace the activity with one in that locale. Each screen is opened by pushing a new fragment on
 * the activity's navigator and idling the main looper. The language change is awaited through
 * AndroidHost.runUntil until the controller holds a different activity.
 */
package selvalin.vpn.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import selvalin.vpn.AppConfig;
import selvalin.vpn.MainActivity;
import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** The two boxes persist under "100000" and "10"; a language pick stores saved_locale and recreates the screen in it. */
    @Test
    public void boxesPersistAndLanguagePickRecreatesScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is read directly, so the assertions see what the fragment stored, not just what
        // the check boxes show.
        SharedPreferences prefs = app.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // Must run before the activity is built: it clears statics left by an earlier test in this
        // sandbox and readies the device the app reaches at startup.
        AndroidHost.prepare(app);
        AppConfig.StartupFlags.aboutDismissed = true;
        AppConfig.StartupFlags.buyNowDismissed = true;
        AppConfig.StartupFlags.activationDismissed = true;
        // setup() drives the activity through create, start and resume, so its navigator can take
        // a pushed fragment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        SettingsFragment settings = open(main);
        // Both boxes start unchecked, so the true values read below can only come from the clicks.
        assertFalse(settings.checkBoxAdBlocking.isChecked() || settings.checkBoxDataCompression.isChecked());
        settings.checkBoxAdBlocking.performClick();
        settings.checkBoxDataCompression.performClick();
        // No looper run comes between the click and this read, so the test requires each box to
        // write its key during the click itself.
        assertTrue(prefs.getBoolean("100000", false));
        assertTrue(prefs.getBoolean("10", false));
        settings.checkBoxAdBlocking.performClick();
        // The default of true means this passes only if the key is stored as false, not if it is
        // merely missing.
        assertFalse(prefs.getBoolean("100000", true));

        // A new fragment instance, so its check box states can only come from the stored
        // preferences.
        SettingsFragment again = open(main);
        assertFalse(again.checkBoxAdBlocking.isChecked());
        assertTrue(again.checkBoxDataCompression.isChecked());
        // Nothing has stored saved_locale yet, and the spinner then starts at the first entry.
        assertEquals(0, again.languagesSpinner.getSelectedItemPosition());

        again.languagesSpinner.setSelection(2);
        // main was captured before the pick, so the condition holds once the controller's activity
        // is a different object, that is, once the screen has been recreated.
        assertTrue(AndroidHost.runUntil(app, () -> controller.get() != main));
        assertEquals("fr", prefs.getString("saved_locale", null));
        MainActivity recreated = controller.get();
        assertNotSame(main, recreated);
        assertEquals("fr", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The cast requires the recreated activity to show a SettingsFragment again, and its
        // spinner must read the stored locale back to position 2.
        assertEquals(2, ((SettingsFragment) recreated.getCurrentFragment()).languagesSpinner.getSelectedItemPosition());
    }

    /**
     * One idle runs only the tasks that are due now, which this test counts on to bind the
     * fragment's views before their fields are read.
     */
    private static SettingsFragment open(MainActivity main) {
        SettingsFragment fragment = new SettingsFragment();
        main.getNavigator().push(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }
}
