/*
 * Drives MainActivity through Robolectric against the hosts that AndroidHost prepares. It covers
 * the startup dialogs, billing and the permission request, the InitializeFragment that registers
 * the installation, the drawer's screens and back handling, and the trial banner. setUp turns off
 * the startup dialogs and ads, so each test shows only what it enables. Two tests point the ident
 * URL system property at a port where nothing listens, to make registration fail, and restore the
 * old value afterwards. launchToMain grants the permissions and waits until MainFragment is
 * current, which is where several tests begin.
 */
package selvalin.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import selvalin.vpn.dialogs.AboutDialog;
import selvalin.vpn.dialogs.ActivationDialog;
import selvalin.vpn.dialogs.BuyNowDialog;
import selvalin.vpn.initialize.InitializeFragment;
import selvalin.vpn.main.MainFragment;
import selvalin.vpn.model.ActiveOption;
import selvalin.vpn.settings.SettingsFragment;
import selvalin.vpn.update.UpdateFragment;
import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's state preferences, from which registration, the active option and the trial
        // warning flag are read back.
        prefs = app.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        AndroidHost.prepare(app);
        // Every test starts with the startup dialogs marked as seen and ads off; a test turns
        // dialogs back on before it builds.
        AppConfig.StartupFlags.aboutDismissed = true;
        AppConfig.StartupFlags.buyNowDismissed = true;
        AppConfig.StartupFlags.activationDismissed = true;
        AppConfig.AdConfig.adsEnabled = false;
    }

    /**
     * Permissions are granted on the shadow before setup, because the activity asks for them
     * during setup; requiredPermissions can already be read from the controller's activity.
     */
    private ActivityController<MainActivity> build(boolean granted) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        if (granted) {
            shadowOf(app).grantPermissions(controller.get().requiredPermissions);
        }
        controller.setup();
        // Runs the work the activity posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private MainActivity launchToMain() throws Exception {
        MainActivity main = build(true).get();
        // Initialization finishes asynchronously, so the host is driven until MainFragment
        // replaces InitializeFragment.
        assertTrue(AndroidHost.runUntil(app, () -> main.getCurrentFragment() instanceof MainFragment));
        return main;
    }

    /**
     * Returns null when no activity was started or when the intent names no component.
     */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Only dialogs still showing count, because dismissed ones remain in ShadowDialog's list.
     */
    private static List<Class<?>> shownDialogs() {
        List<Class<?>> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog.getClass());
            }
        }
        return shown;
    }

    /** Toolbar and drawer, the startup dialogs the flags call for, billing, permissions, InitializeFragment. */
    @Test
    public void launchShowsStartupDialogsSetsUpBillingAsksPermissionsThenInitializes() {
        // Turns the About and activation dialogs back on, while Buy now stays off.
        AppConfig.StartupFlags.aboutDismissed = false;
        AppConfig.StartupFlags.activationDismissed = false;
        ActivityController<MainActivity> controller = build(false);
        MainActivity main = controller.get();

        assertNotNull(main.getSupportActionBar());
        assertNotNull(main.getDrawer());
        List<Class<?>> shown = shownDialogs();
        // Exactly the two enabled dialogs show, so Buy now is not among them.
        assertEquals(2, shown.size());
        assertTrue(shown.contains(AboutDialog.class) && shown.contains(ActivationDialog.class));
        // The billing stand-in supports subscriptions and owns nothing.
        assertTrue(MainActivity.billingHelper.subscriptionsSupported());
        // The billing setup leaves no subscription and the active option at NONE.
        assertFalse(MainActivity.hasSubscription);
        assertEquals(ActiveOption.NONE, prefs.getInt("current_active_option", 0));
        // The permissions are asked; nothing starts before they are granted.
        assertArrayEquals(main.requiredPermissions, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Without the permissions, no fragment is pushed.
        assertEquals(null, main.getCurrentFragment());

        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission reads
        // as granted.
        int[] granted = new int[main.requiredPermissions.length];
        shadowOf(app).grantPermissions(main.requiredPermissions);
        main.onRequestPermissionsResult(1, main.requiredPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof InitializeFragment);
        // The drawer stays locked shut while initialization runs.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.getDrawer().getDrawerLockMode(GravityCompat.START));
        controller.pause().stop().destroy();

        // A new start after a session that closed with no screen initializes once.
        prefs.edit().putString("saved_top_fragment", "null").commit();
        // The saved top fragment is the string "null", not a missing key.
        main.getNavigator().backStack.clear();
        MainActivity again = build(true).get();
        // Exactly one entry: the new start pushes InitializeFragment only once.
        assertEquals(1, again.getNavigator().backStack.size());
        assertTrue(again.getCurrentFragment() instanceof InitializeFragment);
    }

    /** Verification and registration, then MainFragment with the drawer unlocked and the activation screen on top. */
    @Test
    public void initializeRegistersOnceOpensMainAndActivationScreen() throws Exception {
        MainActivity main = launchToMain();

        // Registration was stored during the launch.
        assertTrue(prefs.getBoolean("is_app_registered", false));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.getDrawer().getDrawerLockMode(GravityCompat.START));
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        // The licence stand-in refuses: the user is not activated.
        assertEquals(ActiveOption.NOT_ACTIVATED, PSApplication.loadActivation().getType());
        // The activation screen is started on top of the main screen.
        assertEquals(ActivationCodeActivity.class.getName(), nextStarted());

        // Once registered, a later start sends no registration: with the server gone it still opens MainFragment.
        String ident = System.getProperty("selvalin.ident.url");
        // The property is restored in finally, so later tests see the working address.
        try {
            System.setProperty("selvalin.ident.url", closedAddress());
            // Pushing InitializeFragment again runs initialization once more, now with the
            // registration address unreachable.
            main.getNavigator().pushFragment(InitializeFragment.newInstance(), null, true, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getCurrentFragment() instanceof InitializeFragment);
            // It still reaches MainFragment, so an installation that is already registered sends
            // no registration.
            assertTrue(AndroidHost.runUntil(app, () -> main.getCurrentFragment() instanceof MainFragment));
            assertTrue(prefs.getBoolean("is_app_registered", false));
        } finally {
            System.setProperty("selvalin.ident.url", ident);
        }
    }

    /** The installation can't be registered; the message shows, then the screen is left after 2 s. */
    @Test
    public void initializeWithoutRegistrationShowsMessageAndLeaves() throws Exception {
        String ident = System.getProperty("selvalin.ident.url");
        try {
            System.setProperty("selvalin.ident.url", closedAddress());
            MainActivity main = build(true).get();
            String text = app.getString(R.string.unable_to_register_installation);
            // Waits until the current fragment's message view shows the registration failure text.
            assertTrue(AndroidHost.runUntil(app, () -> main.getCurrentFragment() != null
                    && text.equals(((TextView) main.getCurrentFragment().getView().findViewById(R.id.message)).getText().toString())));
            long shownAt = SystemClock.uptimeMillis();
            assertFalse(main.isFinishing());
            assertTrue(AndroidHost.runUntil(app, main::isFinishing));
            // 1900 ms leaves a margin below the 2 s delay for timer granularity.
            assertTrue(SystemClock.uptimeMillis() - shownAt >= 1900);
            // With a default of true, this passes only if false was stored.
            assertFalse(prefs.getBoolean("is_app_registered", true));
            // The failed registration never opens MainFragment.
            assertFalse(main.getCurrentFragment() instanceof MainFragment);
        } finally {
            System.setProperty("selvalin.ident.url", ident);
        }
    }

    /** The drawer's items, the fragments and actions they open, and back. */
    @Test
    public void drawerOpensItsScreensAndActionsAndBackPopsThenFinishes() throws Exception {
        MainActivity main = launchToMain();
        // Drops the activation screen started at launch, so nextStarted later sees only the
        // drawer's own start.
        shadowOf(app).clearNextStartedActivities();
        ListView list = main.navigationViewList;
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString();
        }
        // The adapter's rows render their titles in android.R.id.text1.
        assertArrayEquals(new String[]{"Main", "Settings", "Update", "About", "Activation code", "Upgrade"}, titles);

        // Position 1 is Settings; position 0 would be Main.
        click(list, 1);
        assertTrue(main.getCurrentFragment() instanceof SettingsFragment);
        click(list, 2);
        assertTrue(main.getCurrentFragment() instanceof UpdateFragment);
        // As a user would, waits for the store's version before leaving the screen.
        TextView status = main.findViewById(R.id.text_second_line_2);
        // Waits until the update screen shows the store's version before leaving it.
        assertTrue(AndroidHost.runUntil(app, () -> status.getText().length() > 0));
        click(list, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        click(list, 4);
        assertEquals(ActivationCodeActivity.class.getName(), nextStarted());
        // Upgrade is the last item, at position 5.
        click(list, 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyNowDialog);
        // Dismissed so the Buy now dialog does not sit above the next checks.
        ShadowDialog.getLatestDialog().dismiss();

        // Back first closes an open drawer, then pops to the main screen, then finishes.
        main.getDrawer().openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it, and the current screen stays.
        main.onBackPressed();
        assertTrue(main.getCurrentFragment() instanceof UpdateFragment);
        // The drawer's closing animation settles only on a draw pass, which Robolectric doesn't run.
        main.getDrawer().closeDrawer(GravityCompat.START, false);
        // With the drawer shut, back pops UpdateFragment.
        main.onBackPressed();
        // The pop to MainFragment completes on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        assertFalse(main.isFinishing());
        // On MainFragment with nothing left to pop, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void click(ListView list, int position) {
        // Passes a null view; the click is dispatched by position and id, both given the same
        // index.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Days remaining or expired; swipe up or close hides the banner and stores issued_warning; upgrade opens Buy now. */
    @Test
    public void trialBannerShowsDaysOrExpiredAndHides() {
        // Without permissions the activity stops before initialization, which leaves the banner
        // free to test on its own.
        MainActivity main = build(false).get();
        View banner = main.trialView;
        TextView days = main.remainingDaysView;
        // With a default of true, this passes only if the launch stored false.
        assertFalse(prefs.getBoolean("issued_warning", true));

        // 5 gives the days-remaining text; -1 further down gives the expired text.
        main.showTrialDialog(5);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("(5 days of trial remaining)", days.getText().toString());
        assertEquals(app.getString(R.string.get_the_full_version_now), main.trialViewMessage.getText().toString());
        long t = SystemClock.uptimeMillis();
        // The finger moves from y 400 to 100 in two steps, a 300 px upward swipe.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 250, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(prefs.getBoolean("issued_warning", false));

        // Resets the flag so the close button can be seen storing it again.
        prefs.edit().putBoolean("issued_warning", false).commit();
        main.showTrialDialog(-1);
        assertEquals("(" + app.getString(R.string.your_free_trial_has_expired) + ")", days.getText().toString());
        main.closeTrialDialog.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(prefs.getBoolean("issued_warning", false));

        shadowOf(Looper.getMainLooper()).idle();
        // Shown again so the upgrade button can be tried.
        main.showTrialDialog(-1);
        // Upgrade hides the banner and opens Buy now.
        main.upgradeButton.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyNowDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** An address on 127.0.0.1 where nothing listens. */
    private static String closedAddress() throws Exception {
        // Opening port 0 yields a free port, and the socket closes on return, so nothing listens
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/ident18000/";
        }
    }
}
