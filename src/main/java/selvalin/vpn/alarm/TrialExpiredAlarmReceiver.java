/*
 * Whenever a broadcast reaches this receiver, it posts a max-priority notification with the
 * trial-expired message; tapping the notification opens MainActivity.
 */
package selvalin.vpn.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import selvalin.vpn.MainActivity;
import selvalin.vpn.R;

public class TrialExpiredAlarmReceiver extends BroadcastReceiver {

    private static String TAG = TrialExpiredAlarmReceiver.class.getSimpleName();

    public TrialExpiredAlarmReceiver(){
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e(TAG, "onReceive: ");

        final String intentMessage = context.getString(R.string.trial_version_expired_message);

        final Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // With request code 0 and no flags, an existing matching PendingIntent is reused
        // unchanged.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                mainActivityIntent, 0);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name_short))
                .setTicker(context.getString(R.string.app_name_short))
                .setContentText(intentMessage)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        final Notification note = mBuilder.build();
        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes a repeated broadcast replace the earlier notification instead of
        // stacking another one.
        mNotificationManager.notify(0, note);
    }
}
