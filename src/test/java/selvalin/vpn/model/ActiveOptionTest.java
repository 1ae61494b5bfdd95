package selvalin.vpn.model;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActiveOptionTest {

    private static int daysLeft(String date) {
        ActiveOption option = new ActiveOption();
        option.setActivationDate(date);
        return option.getDaysLeft();
    }

    private static String inHours(int hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    /** Days left to the stored date, a started day counting whole; 0 without a readable date. */
    @Test
    public void daysLeftCountsStartedDaysFromStoredDate() {
        assertEquals(7, daysLeft(inHours(7 * 24 - 1)));
        assertEquals(1, daysLeft(inHours(2)));
        assertEquals(-2, daysLeft(inHours(-2 * 24 - 1)));
        assertEquals(0, daysLeft(""));
        assertEquals(0, daysLeft(null));
        assertEquals(0, daysLeft("2024-13"));
    }

    /** The names the screens use for one state are one value: what one stores, another recognizes. */
    @Test
    public void namesOfOneStateShareOneValue() {
        // stored by RegistrationService and ApiClusterSource; refused a purchase, shown as licence, no alarm
        assertEquals(ActiveOption.OPTION_CODE, ActiveOption.ACTIVATION_CODE);
        assertEquals(ActiveOption.OPTION_CODE, ActiveOption.TYPE_LICENSE);
        assertEquals(ActiveOption.OPTION_CODE, ActiveOption.ACTIVE);
        assertEquals(ActiveOption.OPTION_CODE, ActiveOption.ACTIVATED);
        // stored by ApiClusterSource and the billing check; opens the activation screen
        assertEquals(ActiveOption.INACTIVE, ActiveOption.NOT_ACTIVATED);
        assertEquals(ActiveOption.NONE, ActiveOption.NOT_ACTIVATED);
        assertEquals(ActiveOption.DEFAULT_OPTION, ActiveOption.NOT_ACTIVATED);
        // stored by the billing check; shown as Pro
        assertEquals(ActiveOption.SUBSCRIPTION, ActiveOption.TYPE_PRO);
        assertEquals(ActiveOption.SUBSCRIPTION, ActiveOption.SUBSCRIBED);
        assertEquals(ActiveOption.TRIAL, ActiveOption.TYPE_TRIAL);
        assertEquals(ActiveOption.TRIAL_EXPIRED, ActiveOption.TYPE_TRIAL_EXPIRED);
    }
}
