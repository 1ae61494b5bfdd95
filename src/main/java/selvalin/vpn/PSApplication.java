/*
 * Sets up process-wide services at application start and offers static helpers around them: the
 * stored context and main-thread handler, an app folder on external storage holding
 * AES-hex-encrypted device id and key files, and activation, trial and alarm state kept in the
 * "state_shared_preferences" file. onCreate must have run before any helper, since every one of
 * them goes through the context it stores. Reads fall back between sources: the device id comes
 * from its file or from system settings, and the active code from preferences or from the key
 * file.
 */
package selvalin.vpn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.jalmelor.pwfvpnsdk.app.Init;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

import selvalin.vpn.alarm.TrialExpiredAlarmReceiver;
import selvalin.vpn.model.ActiveOption;
import selvalin.vpn.utilities.AesHexCipher;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PSApplication extends MultiDexApplication {
    private static final String logTag = "PSApplication";

    private static Context appContext;
    private static Handler mainHandler;
    public static ArrayList<BaseFragment> fragmentStack = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Kept in statics so helpers and other classes can reach a context and post to the main
        // thread without holding an activity.
        appContext = getApplicationContext();
        mainHandler = new Handler(appContext.getMainLooper());

        // admob initialization

        MobileAds.initialize(appContext, getString(R.string.admob_id));

        // font initialization

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Swis.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Installs a VM policy built with no detections or penalties, replacing any policy set
        // before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Init.initSDK(this, "SELVALIN_ANDROID");
    }

    // get application context object
    public static Context getAppContext() {
        return appContext;
    }

    // get main handler
    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static String getAppDataDir() {
        // Example: for package a.b this yields the external storage root followed by /.a.b, a
        // hidden folder outside the app's private storage.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + appContext.getPackageName();
    }

    public static String getIdFilePath() {
        return getAppDataDir() + "/id.txt";
    }

    /**
     * Overwrites id.txt with the encrypted value; a mkdirs result is ignored and write errors are
     * only printed.
     */
    public static void saveAndroidId(String androidId) {
        // create dirs if not exist
        new File(getAppDataDir()).mkdirs();

        // write to file
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(getIdFilePath())));
            writer.write(AesHexCipher.encrypt(androidId));
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A decryption exception makes this return null.
     */
    public static String readAndroidId() {
        String androidId = "";
        File idFile = new File(getIdFilePath());
        // The file is consulted only on Android 8.0 (O) and later; older versions and a missing
        // file fall back to the system ANDROID_ID setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && idFile.exists()) {
            Log.e(logTag, "getAndroidID: reading from file");
            // read from file
            try {
                InputStream inputStream = new FileInputStream(getIdFilePath());
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined without separators, so the encrypted text is read as one
                // string.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                androidId = stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // decrypt it
            String tempKey = null;
            try {
                tempKey = AesHexCipher.decrypt(androidId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempKey;
        } else {
            Log.e(logTag, "getAndroidID: reading from settings");
            return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static String getKeyFilePath() {
        return getAppDataDir() + "/key.txt";
    }

    /**
     * Same write path as saveAndroidId, but to key.txt.
     */
    public static void saveKey(String key) {
        // create dirs if not exist
        new File(getAppDataDir()).mkdirs();

        // write to file
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(getKeyFilePath())));
            writer.write(AesHexCipher.encrypt(key));
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preference value, when present, goes through decrypt just like the file contents, so
     * both are expected in encrypted form.
     */
    public static String readActiveCode() {
        // check in SharedPreferences
        String tempCodeVar = getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).getString("active_code", "");

        if (!tempCodeVar.isEmpty()) {
            return tempCodeVar;
        } else {
            // read from file
            try {
                // Reached only when the preference is empty; a read failure leaves tempCodeVar
                // empty and is only printed.
                InputStream inputStream = new FileInputStream(getKeyFilePath());
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                tempCodeVar = stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // decrypt it
        String tempKey = null;
        // Any decryption exception makes the method return null.
        try {
            tempKey = AesHexCipher.decrypt(tempCodeVar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempKey;
    }

    /**
     * Pro means any stored option other than DEFAULT_OPTION and FREE_OPTION; with nothing stored
     * the read gives DEFAULT_OPTION, so a fresh install is not pro.
     */
    public static boolean isAppPro() {
        Log.e("MenuProvider", "isAppPro: ");
        SharedPreferences stateStoragePreference = PSApplication.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int activationState = stateStoragePreference.getInt("current_active_option", ActiveOption.DEFAULT_OPTION);
        if (activationState == ActiveOption.DEFAULT_OPTION || activationState == ActiveOption.FREE_OPTION) {
            Log.e("MenuProvider", "isAppPro: false");
            return false;
        } else {
            Log.e("MenuProvider", "isAppPro: true");
            return true;
        }
    }

    /**
     * Stores all four fields in one commit, which writes synchronously, under the same keys that
     * loadActivation reads back.
     */
    public static void saveActivation(ActiveOption activationInfo) {
        SharedPreferences stateStoragePreference = PSApplication.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int activationState = stateStoragePreference.getInt("current_active_option", ActiveOption.DEFAULT_OPTION);
        // a stored fixed option is never overwritten
        if (activationState != ActiveOption.FIXED_OPTION) {
            SharedPreferences.Editor editor = stateStoragePreference.edit();
            editor.putInt("current_active_option", activationInfo.getOption());
            editor.putInt("current_active_months_left", activationInfo.getMonthsLeft());
            editor.putString("current_active_activation_date", activationInfo.getActivationDate());
            editor.putInt("current_active_max_devices", activationInfo.getMaxDevices());
            editor.commit();
        }
    }

    /**
     * Builds a fresh ActiveOption each call; absent keys give DEFAULT_OPTION, zero months, an
     * empty date and zero devices.
     */
    public static ActiveOption loadActivation() {
        ActiveOption activationInfo = new ActiveOption();
        SharedPreferences preferences = PSApplication.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        activationInfo.setOption(preferences.getInt("current_active_option", ActiveOption.DEFAULT_OPTION));
        activationInfo.setMonthsLeft(preferences.getInt("current_active_months_left", 0));
        activationInfo.setActivationDate(preferences.getString("current_active_activation_date", ""));
        activationInfo.setMaxDevices(preferences.getInt("current_active_max_devices", 0));
        return activationInfo;
    }

    /**
     * Keeps one weekly alarm to TrialExpiredAlarmReceiver in step with the trial_expired_alarm_set
     * flag.
     */
    public static void setTrialExpiredAlarm(boolean trialExpired) {
        SharedPreferences sharedPreferences = getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean isExpiredAlarmSet = sharedPreferences.getBoolean("trial_expired_alarm_set", false);
        AlarmManager alarmManager = (AlarmManager) getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent trialExpiredAlarmIntent = new Intent(getAppContext(), TrialExpiredAlarmReceiver.class);
        // Request code 0 and the same intent match the PendingIntent from an earlier call, so the
        // cancel below removes an alarm set before.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getAppContext(), 0, trialExpiredAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (trialExpired && !isExpiredAlarmSet) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // First firing is now, then every INTERVAL_DAY * 7 ms, that is weekly; RTC_WAKEUP
            // wakes the device for it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
            Log.e(logTag, "setTrialExpiredAlarm: set");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("trial_expired_alarm_set", true);
            editor.commit();
        } else {
            alarmManager.cancel(pendingIntent);
            Log.e(logTag, "setTrialExpiredAlarm: unset");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("trial_expired_alarm_set", false);
            editor.commit();
        }
    }
}
