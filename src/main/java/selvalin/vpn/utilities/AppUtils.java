/*
 * Static helpers for the app: posting work to the main thread through the application's handler,
 * showing and hiding the soft keyboard, converting dp to pixels and capitalizing text. Others
 * choose a flag image and a region for a country name, and judge whether a network is switched on.
 * The flag and region lookups both draw on the UK and US name lists in AppConstants, so a name
 * added there changes both results. Two background looper threads are created and started as soon
 * as the class is first loaded.
 */
package selvalin.vpn.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selvalin.vpn.AppConstants;
import selvalin.vpn.PSApplication;
import selvalin.vpn.R;

public class AppUtils {
    public static final String TAG = "e";
    private static final Object LOCK = new Object();

    /**
     * Each LooperThread starts itself in its constructor, so both threads run from class load
     * onward.
     */
    public static LooperThread uiLooper = new LooperThread("uiLooperThread");
    public static LooperThread scanLooper = new LooperThread("scanLooperThread");

    public static void runOnUiThread(Runnable runnable){
        synchronized (LOCK) {
            // The runnable is queued on the main handler and runs later, so the caller is not
            // blocked until it has run.
            PSApplication.getMainHandler().post(runnable);
        }
    }

    public static void hideKeyboard(View view){
        // This uses the view's window token, so the view must be attached to a window for the
        // keyboard to hide.
        InputMethodManager imm = (InputMethodManager) PSApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) PSApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view argument is not used here, and SHOW_FORCED toggles the keyboard for the whole
        // input method.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static float dpToPx(float valueInDp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The value is scaled by densityDpi / 160, so 10 dp at 480 dpi gives 10 × 3 = 30. The
        // rounded int comes back as a float, so results are whole pixels, and the metrics come
        // from system resources rather than from any activity.
        return Math.round(valueInDp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static String capitalize(String str) {
        // Null and empty input both give an empty string.
        if(str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    public static Drawable getFlagDrawable(String country) {
        int drawableId;
        // A null country throws NullPointerException here, since switching on a String calls its
        // hashCode. Matches are case-sensitive, and unmatched names fall to the unknown flag.
        switch (country) {
            default:
                drawableId = R.drawable.ic_flag_unknown;
                break;
            case "Brazil":
                drawableId = R.drawable.ic_flag_brazil;
                break;
            case "Canada":
                drawableId = R.drawable.ic_flag_canada;
                break;
            case "France":
                drawableId = R.drawable.ic_flag_france;
                break;
            case "Germany":
                drawableId = R.drawable.ic_flag_germany;
                break;
            case "India":
                drawableId = R.drawable.ic_flag_india;
                break;
            case "Mexico":
                drawableId = R.drawable.ic_flag_mexico;
                break;
            case "Netherlands":
                drawableId = R.drawable.ic_flag_nederland;
                break;
            case "South Korea":
                drawableId = R.drawable.ic_flag_southkorea;
                break;
            case "Spain":
                drawableId = R.drawable.ic_flag_spain;
                break;
            case "Sweden":
                drawableId = R.drawable.ic_flag_sweden;
                break;
            case "Turkey":
                drawableId = R.drawable.ic_flag_turkey;
                break;
            case "Ukraine":
                drawableId = R.drawable.ic_flag_ukraine;
                break;
        }

        // These loops run after the switch and override its choice, matching case-insensitively. A
        // name in both lists ends with the US flag, because that loop runs last.
        for(String ukPool : AppConstants.CountryLists.UK_COUNTRIES){
            if(ukPool.equalsIgnoreCase(country)){
                drawableId = R.drawable.ic_flag_uk;
            }
        }
        for (String usPool : AppConstants.CountryLists.US_COUNTRIES) {
            if (usPool.equalsIgnoreCase(country)) {
                drawableId = R.drawable.ic_flag_usa;
            }
        }
        return ContextCompat.getDrawable(PSApplication.getAppContext(), drawableId);
    }

    public static AppConstants.Region getRegion(String country) {
        List<String> asiaSouth = Arrays.asList("India");
        List<String> asiaEast = Arrays.asList("South Korea");
        List<String> asiaMiddle = Arrays.asList("Turkey");

        List<String> europe = new ArrayList<>(Arrays.asList("France", "Germany", "Netherlands", "Sweden", "Spain", "Ukraine"));
        europe.addAll(AppConstants.CountryLists.UK_COUNTRIES);
        List<String> northAmerica = new ArrayList<>(Arrays.asList("Canada", "Mexico"));
        northAmerica.addAll(AppConstants.CountryLists.US_COUNTRIES);
        List<String> southAmerica = Arrays.asList("Brazil");

        List<String> australia = Arrays.asList("Australia");
        // The empty string is the only entry here, so "" maps to AFRICA.
        List<String> africa = Arrays.asList("");

        // Checks run in this order and the first list holding the name wins. Here contains is
        // case-sensitive, unlike the flag lookup.
        if (asiaSouth.contains(country)) {
            return AppConstants.Region.SOUTH_ASIA;
        }
        if (asiaEast.contains(country)) {
            return AppConstants.Region.EAST_ASIA;
        }
        if (asiaMiddle.contains(country)) {
            return AppConstants.Region.MIDDLE_EAST;
        }
        if (europe.contains(country)) {
            return AppConstants.Region.EUROPE;
        }
        if (northAmerica.contains(country)) {
            return AppConstants.Region.NORTH_AMERICA;
        }
        if (southAmerica.contains(country)) {
            return AppConstants.Region.SOUTH_AMERICA;
        }
        if (australia.contains(country)) {
            return AppConstants.Region.AUSTRALIA;
        }
        if (africa.contains(country)) {
            return AppConstants.Region.AFRICA;
        }
        // Any name not found, such as "Japan", falls back to EUROPE.
        return AppConstants.Region.EUROPE;
    }

    public static boolean isNetworkAvailable(Context appContext) {
        boolean isWifiOn = false;
        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            isWifiOn = wifiManager.isWifiEnabled();
        }

        boolean isMobileNetworkOn = false;
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // A missing mobile_data setting reads as the default 1, which counts mobile data as
            // on.
            if (Settings.Global.getInt(appContext.getContentResolver(), "mobile_data", 1) == 1) {
                isMobileNetworkOn = true;
            }
        }

        // The result rests on Wi-Fi being enabled, or on a ready SIM with mobile data switched on,
        // rather than on a checked live connection.
        return isWifiOn || isMobileNetworkOn;
    }
}
