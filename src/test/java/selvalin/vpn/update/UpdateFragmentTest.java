/*
 * Checks the update screen's button against the installed version. With version 1.0 installed, the
 * button must start an ACTION_VIEW intent whose data is the selvalin.store.url system property
 * followed by the package name. Once the package manager's versionName becomes 1.1.0, the button
 * must only toast, with no activity started. Results arrive asynchronously, so every check waits
 * through AndroidHost.runUntil.
 */
package selvalin.vpn.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selvalin.vpn.AppConfig;
import selvalin.vpn.MainActivity;
import selvalin.vpn.R;
import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {

    /** Installed 1.0 beside the store's 1.1.0 opens the store link; equal versions toast instead. */
    @Test
    public void updateOpensStoreWhenVersionsDifferAndToastsWhenEqual() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets what an earlier test left in this sandbox's statics and readies the device before
        // the activity is built.
        AndroidHost.prepare(app);
        AppConfig.StartupFlags.aboutDismissed = true;
        AppConfig.StartupFlags.buyNowDismissed = true;
        AppConfig.StartupFlags.activationDismissed = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted while starting, so anything it launches is queued
        // before the clear below.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops activities started during startup, so the next peek sees only what the update
        // button starts.
        shadowOf(app).clearNextStartedActivities();

        // Returns only once the status text equals this resource, which is the state the click
        // below depends on.
        UpdateFragment update = open(main, app, R.string.update_status_not_installed);
        assertEquals("Installed version: 1.0", update.currentAppVersion.getText().toString());
        update.appUpdateButton.performClick();
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line can still
        // take it.
        assertTrue(AndroidHost.runUntil(app, () -> shadowOf(app).peekNextStartedActivity() != null));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package name is appended straight to the property's value, with no separator added.
        assertEquals(System.getProperty("selvalin.store.url") + "selvalin.vpn", store.getDataString());

        // Makes the installed version equal the store's; a new screen is opened because only one
        // opened afterwards shows the changed status.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        UpdateFragment current = open(main, app, R.string.update_status_installed);
        current.appUpdateButton.performClick();
        String latest = app.getString(R.string.latest_version_already_installed);
        assertTrue(AndroidHost.runUntil(app, () -> latest.equals(ShadowToast.getTextOfLatestToast())));
        // Checked after the toast has appeared, so the click has already run and still started no
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Pushes a new update screen and waits for both versions. */
    private static UpdateFragment open(MainActivity main, Application app, int status) throws Exception {
        // A new instance each time, so the status checked below comes from this screen's own
        // check.
        UpdateFragment fragment = new UpdateFragment();
        main.getNavigator().push(fragment);
        String text = app.getString(status);
        // appUpdateStatus is null until the fragment's views are bound, so the null check keeps
        // the wait from failing before then.
        assertTrue(AndroidHost.runUntil(app, () -> fragment.appUpdateStatus != null
                && text.equals(fragment.appUpdateStatus.getText().toString())));
        return fragment;
    }
}
