/*
 * Stores and reads app settings in the private preferences file PRIVATE_WIFI_PREFS, each getter
 * returning null, or 0 for the list version, when unset. The application id is resolved from
 * AppMode state in this order: ready, enabled, hybrid, otherwise stored.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.Build;

import com.jalmelor.pwfvpnsdk.R;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;

public class PrefsStore {

   private static final String NAME = "PRIVATE_WIFI_PREFS";
   private static final String APP_ID_KEY = "prefs_app_id_key";
   private static final String EMAIL_KEY = "email_key";
   private static final String ENCRYPTED_PASS_KEY = "encrypted_password_key";
   private static final String NEW_LIST_VERSION_KEY = "new_server_list_version";
   private static final String SERVERIP = "serverip";
   private static final String SERVER_NAME = "servername";
   private static final String DEVICE_NAME_KEY = "device_name_key";
   private static final String CLIENT_IP = "client_ip";
   private static final String LAT = "LAT";
   private static final String LONG = "LONG";
   private static final String OLD_LAT = "OLD_LAT";
   private static final String OLD_LONG = "OLD_LONG";

   public static String getApplicationId() {
      String applicationId;
      final Context context = getAppContext();
      // When ready, the id comes from prefs_app_id_key and may be null; the exception below only
      // guards the paths that follow.
      if (AppMode.isReady()) {
         return getStoredAppId();
      }
      if (AppMode.isEnabled()) {
         // Enabled mode reads the PrefKeys key and falls back to ANDROID-DATACOMPRESS instead of
         // throwing.
         applicationId = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(PrefKeys.appIdKey, null);

         return null != applicationId ? applicationId : "ANDROID-DATACOMPRESS";
      }

      if (AppMode.isHybrid()) {
         // Hybrid builds take the id from the is_from_store bool resource alone, ignoring stored
         // values, so this branch never yields null.
         applicationId = context.getResources().getBoolean(R.bool.is_from_store) ? "ANDROID-PWF-INAPP" : "ANDROID-PWF-NINAPP";
      } else {
         applicationId = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(PrefKeys.appIdKey, null);
      }
      // Only the non-hybrid stored lookup can be null here, for example before setApplicationId
      // has run.
      if (null == applicationId) {
         throw new IllegalStateException("Can't create Application ID");
      }

      return applicationId;

   }

   /**
    * Reads the prefs_app_id_key copy, not the PrefKeys key that getApplicationId uses outside
    * ready mode.
    */
   public static String getStoredAppId() {
      return getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(APP_ID_KEY, null);
   }

   /**
    * Gives the Android ID or a derived UUID, depending on whether phone state permission is
    * granted.
    */
   public static String getDeviceId() {
      return DeviceId.getDeviceId();
   }

   public static String getDeviceModel() {
      return Build.MODEL;
   }

   public static void setEmail(final String email) {
      final Editor editor = getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
      editor.putString(EMAIL_KEY, email);
      // apply updates memory at once and writes to disk in the background, so a getEmail right
      // after sees the new value.
      editor.apply();
   }

   public static String getEncryptedPassword() {
      return getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(ENCRYPTED_PASS_KEY, null);
   }

   public static String getEmail() {
      return getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(EMAIL_KEY, null);
   }

   public static int getServerListVersion() {
      // Zero means no server list version has been stored yet.
      return getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(NEW_LIST_VERSION_KEY, 0);
   }

   public static String getServerIp() {
      return getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(SERVERIP, null);
   }

   public static String getServerName() {
      return getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(SERVER_NAME, null);
   }

   private static Context getAppContext() {
      return VpnConfiguration.getApplicationContext();
   }

   public static void setDeviceName(final String deviceName) {
      final Editor editor = getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
      editor.putString(DEVICE_NAME_KEY, deviceName);
      editor.apply();
   }

   public static void setEncryptedPassword(final String encryptedPassword) {
      final Editor editor = getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
      editor.putString(ENCRYPTED_PASS_KEY, encryptedPassword);
      editor.apply();
   }

   public static void setClientIp(final String clientIp) {
      final Editor editor = getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
      editor.putString(CLIENT_IP, clientIp);
      editor.apply();
   }

   public static void setServerIp(final String serverIp) {
      final Editor editor = getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
      editor.putString(SERVERIP, serverIp);
      editor.apply();
   }

   public static void setServerName(final String serverName) {
      final Editor editor = getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
      editor.putString(SERVER_NAME, serverName);
      editor.apply();
   }

   public static String getClientIp() {
      return getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(CLIENT_IP, null);
   }

   public static void setApplicationId(final String applicationId) {
      final SharedPreferences sharedPreferences = getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
      // Writes the id under both keys that getApplicationId reads, the PrefKeys key and
      // prefs_app_id_key, through two separate edits.
      sharedPreferences.edit().putString(PrefKeys.appIdKey, applicationId).apply();
      sharedPreferences.edit().putString(APP_ID_KEY, applicationId).apply();
   }

   public static void setServerListVersion(final int serverListVersion) {
      final Editor editor = getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
      editor.putInt(NEW_LIST_VERSION_KEY, serverListVersion);
      editor.apply();
   }

   public static void saveLocation(final Location location) {

      final SharedPreferences prefsStore = getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
      // first copy existed lat/long value to old one
      float lat = prefsStore.getFloat(LAT, -1);
      // A position never saved reads as -1, so the first save stores -1 in both old fields.
      float longitude = prefsStore.getFloat(LONG, -1);
      Editor editor = prefsStore.edit();
      editor.putFloat(OLD_LAT, lat);
      editor.putFloat(OLD_LONG, longitude);
      // Doubles narrow to float, so each coordinate keeps about seven significant digits.
      editor.putFloat(LAT, (float) location.getLatitude());
      editor.putFloat(LONG, (float) location.getLongitude());
      editor.apply();
   }


}
