/*
 * Robolectric tests of AboutDialog and BuyNowDialog, opened over a MainActivity that setUp builds
 * and runs to idle. The dialogs read their inputs from keys in state_shared_preferences and from
 * static fields on MainActivity. The tests set those inputs, build a dialog, and read its views by
 * id. The buy-now test also replaces MainActivity.billingHelper with an IabHelper subclass. That
 * subclass records each purchase flow and its outcome, so the test can check that a period pick
 * launches a flow. It also checks that a code-activated user is refused before any flow starts.
 */
package selvalin.vpn.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selvalin.vpn.AppConfig;
import selvalin.vpn.MainActivity;
import selvalin.vpn.R;
import selvalin.vpn.inappbilling.IabHelper;
import selvalin.vpn.model.ActiveOption;
import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Application app;
    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // Runs before the activity is built so that its setup happens first.
        AndroidHost.prepare(app);
        // The three startup flags are set before the activity is built, so they are already in
        // place when its setup runs.
        AppConfig.StartupFlags.aboutDismissed = true;
        AppConfig.StartupFlags.buyNowDismissed = true;
        AppConfig.StartupFlags.activationDismissed = true;
        // setup() drives the activity through create, start and resume; the looper idle then runs
        // tasks it posted, so the tests begin from a settled screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * dialog has no such view.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Version and licence label, validity, activation date, device id, licence number; "- - -" when missing. */
    @Test
    public void aboutShowsLicenceDetailsOrPlaceholders() {
        // With nothing stored yet, each licence field falls back to the placeholder; the device id
        // is still shown.
        AboutDialog empty = new AboutDialog(main);
        assertEquals("Version 1.0 ", text(empty, R.id.version));
        assertEquals("- - -", text(empty, R.id.license_validity));
        assertEquals("- - -", text(empty, R.id.activation_date));
        assertEquals("5f3a9c2e7b1d4086", text(empty, R.id.android_id));
        assertEquals("- - -", text(empty, R.id.license_number));

        // A code-activated user, as RegistrationService stores one, is shown as licence holder.
        prefs.edit().putInt("current_active_option", ActiveOption.OPTION_CODE).putInt("current_active_months_left", 18)
                .putInt("current_active_max_devices", 3).putString("current_active_activation_date", "2024-03-05 10:20:30")
                .putString("active_code", "ABCDE12345FGHIJ67890").commit();
        // Worked example of the stored values: 18 months left shows as "1 year", and the date-time
        // keeps only the date part before the space. The 20-character code is shown in groups of
        // five joined by dashes.
        AboutDialog about = new AboutDialog(main);
        about.show();
        assertEquals("Version 1.0 Pro", text(about, R.id.version));
        assertEquals("3 devices | 1 year", text(about, R.id.license_validity));
        assertEquals("2024-03-05", text(about, R.id.activation_date));
        assertEquals("ABCDE-12345-FGHIJ-67890", text(about, R.id.license_number));
        // One month left shows "1" plus the month string, and a 10-character code is not shown as
        // a licence number; the placeholder appears instead.
        prefs.edit().putInt("current_active_months_left", 1).putString("active_code", "ABCDE12345").commit();
        AboutDialog month = new AboutDialog(main);
        assertEquals("3 devices | 1 " + app.getString(R.string.month), text(month, R.id.license_validity));
        assertEquals("- - -", text(month, R.id.license_number));

        // The idle lets the click's dismissal finish before the dialog state and the startup flag
        // are read.
        about.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());
        assertTrue(AppConfig.StartupFlags.aboutDismissed);
    }

    /** Periods and title by subscription history; a pick runs the purchase flow, unpaid; a code user is refused. */
    @Test
    public void buyNowOffersPeriodsAndRunsUnpaidPurchaseOrRefusesCodeUser() {
        // With no subscription recorded, the dialog shows the period prompt and offers both the
        // year and the month rows.
        BuyNowDialog fresh = new BuyNowDialog(main, null);
        assertEquals(app.getString(R.string.subscription_period_prompt), text(fresh, R.id.title));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.year).getVisibility());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.month).getVisibility());
        fresh.show();
        fresh.findViewById(R.id.close_button).performClick();
        assertFalse(fresh.isShowing());

        // These statics are read when the dialog is built: an auto-renewing monthly subscription
        // hides the month row and its price and uses the update prompt.
        MainActivity.hasSubscription = true;
        MainActivity.isAutoRenewing = true;
        MainActivity.subscriptionSku = "monthly_subscription_new";
        BuyNowDialog monthly = new BuyNowDialog(main, null);
        assertEquals(app.getString(R.string.subscription_update_prompt), text(monthly, R.id.title));
        assertEquals(View.GONE, monthly.findViewById(R.id.month).getVisibility());
        assertEquals(View.GONE, monthly.findViewById(R.id.month_price).getVisibility());
        MainActivity.isAutoRenewing = false;
        // A yearly subscription that is not auto-renewing hides the year row, keeps the month row
        // and uses the re-signup prompt.
        MainActivity.subscriptionSku = "yearly_subscription_new";
        BuyNowDialog yearly = new BuyNowDialog(main, null);
        assertEquals(app.getString(R.string.subscription_resignup_prompt), text(yearly, R.id.title));
        assertEquals(View.GONE, yearly.findViewById(R.id.year).getVisibility());
        assertEquals(View.VISIBLE, yearly.findViewById(R.id.month).getVisibility());
        // Reset so that the purchase part below starts from a user with no subscription.
        MainActivity.hasSubscription = false;
        MainActivity.subscriptionSku = "";

        // The year pick runs the purchase flow; the billing stand-in completes no purchase.
        List<String> flows = new ArrayList<>();
        // The override wraps the caller's listener: it records the SKU and whether the result
        // failed, then forwards the call, so the dialog's own handling still runs.
        MainActivity.billingHelper = new IabHelper(main, "") {
            @Override
            public void launchPurchaseFlow(Activity act, String sku, int code, PurchaseFinishedListener listener, String extra)
                    throws IabAsyncInProgressException {
                super.launchPurchaseFlow(act, sku, code, (result, purchase) -> {
                    flows.add(sku + (result.isFailure() ? " not bought" : " bought"));
                    listener.onPurchaseFinished(result, purchase);
                }, extra);
            }
        };
        // Setup has to finish before a purchase flow can be launched; the idle runs the setup
        // callback.
        MainActivity.billingHelper.startSetup(result -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // goToUpgrade opens the buy-now dialog, which then becomes the latest dialog Robolectric
        // tracks.
        main.goToUpgrade(null);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof BuyNowDialog);
        // Picking the year closes the dialog and launches the yearly SKU flow; the flow ends in
        // failure, so no alert appears and the stored option stays at NONE.
        buy.findViewById(R.id.year).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(buy.isShowing());
        assertTrue(AppConfig.StartupFlags.buyNowDismissed);
        assertEquals(Arrays.asList("yearly_subscription_new not bought"), flows);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(MainActivity.hasSubscription);
        assertEquals(ActiveOption.NONE, prefs.getInt("current_active_option", 0));

        // A user activated by code is refused.
        prefs.edit().putInt("current_active_option", ActiveOption.OPTION_CODE).commit();
        main.goToUpgrade(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.month).performClick();
        assertEquals(app.getString(R.string.code_already_Activated), ShadowToast.getTextOfLatestToast());
        assertEquals(ActiveOption.OPTION_CODE, prefs.getInt("current_active_option", 0));
        assertEquals(1, flows.size());
    }
}
