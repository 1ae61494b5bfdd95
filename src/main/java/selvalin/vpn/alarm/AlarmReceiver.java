/*
 * Runs each time its own alarm broadcast arrives. It reads the configured hour, minute and AM/PM
 * from state_shared_preferences and re-arms an exact wakeup alarm about a day later that targets
 * this receiver again. It then decides whether this firing counts as on time, checks whether
 * today's weekday is enabled, and clears the new_alarm_scheduled flag. The on-time decision is
 * kept in alarmFiring and the weekday result in a local.
 */
package selvalin.vpn.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    /**
     * Set false only when a new alarm had just been scheduled and this broadcast came more than
     * five minutes (300000 ms) after the configured time.
     */
    private boolean alarmFiring;

    public AlarmReceiver(){
        super();
    }

    /**
     * One day in milliseconds, 86,400,000, added to the base time when computing the next alarm.
     */
    public static long dayMillis = AlarmManager.INTERVAL_DAY;



    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e(TAG, "onReceive");
        final SharedPreferences preferences = context
                .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        final boolean newAlarmScheduled = preferences
                .getBoolean("new_alarm_scheduled", false);

        final Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        final long currentTimeMillis = calendar.getTimeInMillis();

        final Calendar alarmTime = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, so together with AM_PM below, hours 7 and period 1
        // (PM) give 19:00 today.
        alarmTime.set(Calendar.HOUR, preferences.getInt("hours", 0));
        alarmTime.set(Calendar.MINUTE, preferences.getInt("minutes", 0));
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.AM_PM, preferences.getInt("period", 0));

        final long alarmTimeMillis = alarmTime.getTimeInMillis();
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final Intent newIntent = new Intent(context, AlarmReceiver.class);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each re-arm
        // replaces the pending alarm instead of adding another.
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 12345, newIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        long nextTimeInMillis;
        // Example: the configured time is 09:00 today and it is now 09:01. 09:00 plus a day is
        // after now, so the next alarm is 09:00 tomorrow. The now-plus-a-day fallback applies only
        // when the configured time is a full day or more behind now.
        if (alarmTimeMillis + dayMillis > currentTimeMillis)
            nextTimeInMillis = dayMillis + alarmTimeMillis;
        else
            nextTimeInMillis = dayMillis + currentTimeMillis;

        // From Android M on, setExactAndAllowWhileIdle lets the alarm fire during Doze. From
        // KitKat up to L, setExact is used. Below KitKat, no alarm is re-armed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTimeInMillis,
                    alarmIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, nextTimeInMillis, alarmIntent);
        }

        // Check if we're late
        if (currentTimeMillis - alarmTimeMillis > 300000 && newAlarmScheduled) {
            Log.e(TAG, "onReceive: past alarm, not firing");
            alarmFiring = false;
        } else {
            Log.e(TAG, "onReceive: present alarm, firing!");
            alarmFiring = true;
        }

        boolean activateForToday;
        // Monday and Friday count as enabled when their preference was never stored. Every other
        // day defaults to off.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                activateForToday = preferences.getBoolean("sunday", false);
                break;
            case Calendar.MONDAY:
                activateForToday = preferences.getBoolean("monday", true);
                break;
            case Calendar.TUESDAY:
                activateForToday = preferences.getBoolean("tuesday", false);
                break;
            case Calendar.WEDNESDAY:
                activateForToday = preferences.getBoolean("wednesday", false);
                break;
            case Calendar.THURSDAY:
                activateForToday = preferences.getBoolean("thursday", false);
                break;
            case Calendar.FRIDAY:
                activateForToday = preferences.getBoolean("friday", true);
                break;
            case Calendar.SATURDAY:
                activateForToday = preferences.getBoolean("saturday", false);
                break;
            default:
                activateForToday = false;
                break;
        }

        // Once this is cleared, later broadcasts always count as firing, because the lateness test
        // also requires the flag.
        if (newAlarmScheduled) {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("new_alarm_scheduled", false);

            // commit writes synchronously, so the cleared flag is stored before onReceive returns.
            edit.commit();
        }
    }
}
