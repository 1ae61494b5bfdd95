/*
 * Robolectric tests of two alarm receivers and of PSApplication.setTrialExpiredAlarm. The tests
 * work through the state_shared_preferences file and a shadow AlarmManager, both fetched in setUp.
 * The first test fires TrialExpiredAlarmReceiver directly and follows its notification's tap into
 * MainActivity. It then arms and cancels the weekly alarm and checks the trial_expired_alarm_set
 * flag after each step. The second test seeds a stored time and fires AlarmReceiver, then checks
 * the alarm it schedules for the next day.
 */
package selvalin.vpn.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import selvalin.vpn.MainActivity;
import selvalin.vpn.PSApplication;
import selvalin.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The receivers and setTrialExpiredAlarm read and write flags in this file, so the name
        // has to match theirs; a different name would leave every read here at its default.
        prefs = app.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // The shadow records alarms set through the real AlarmManager API, so the tests can read
        // type, interval, trigger time and PendingIntent without a device.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The receiver posts the notification, a tap opens MainActivity; the weekly alarm is armed and cancelled. */
    @Test
    public void trialExpiredNotificationOpensMainAndWeeklyAlarmArmsAndCancels() throws Exception {
        new TrialExpiredAlarmReceiver().onReceive(app, new Intent());
        // Id 0 is the notification id the receiver is expected to post under; a different id would
        // make this lookup return null.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(app.getString(R.string.trial_version_expired_message), shadowOf(note).getContentText().toString());
        // Sending the PendingIntent makes Robolectric record the activity start instead of
        // launching it, and getNextStartedActivity returns that recorded intent.
        note.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PSApplication.setTrialExpiredAlarm(true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // INTERVAL_DAY is 86,400,000 ms, so the expected repeat interval is 604,800,000 ms, one
        // week.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(TrialExpiredAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs.getBoolean("trial_expired_alarm_set", false));

        PSApplication.setTrialExpiredAlarm(false);
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(prefs.getBoolean("trial_expired_alarm_set", true));
    }

    /** The daily alarm re-arms itself for the stored time, a day on. */
    @Test
    public void dailyAlarmRearmsForStoredTime() {
        // hours 7, period 1 (PM): 19:30
        prefs.edit().putInt("hours", 7).putInt("minutes", 30).putInt("period", 1).putBoolean("new_alarm_scheduled", true).commit();
        // Hours are on a 12-hour clock with period 1 meaning PM, so 7 with period 1 must come out
        // as hour 19.
        new AlarmReceiver().onReceive(app, new Intent());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Both calendars use the default time zone, so hour, minute and day of year compare in
        // local time; tomorrow is taken from the current instant plus one day.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm.triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(19, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertFalse(prefs.getBoolean("new_alarm_scheduled", true));
    }
}
