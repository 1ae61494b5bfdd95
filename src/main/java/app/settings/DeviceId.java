/*
 * Returns a device identifier: the bare Android ID when phone state permission is missing,
 * otherwise a UUID mixed from the hashes of the Android ID, the telephony device id and the SIM
 * serial.
 */
package app.settings;

import static android.Manifest.permission.READ_PHONE_STATE;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;

import java.util.UUID;

public class DeviceId {

   public static String getDeviceId() {

      final TelephonyManager mgr = (TelephonyManager) VpnConfiguration.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
      if (ActivityCompat.checkSelfPermission(VpnConfiguration.getApplicationContext(), READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

         return Settings.Secure.getString(VpnConfiguration.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      final String tmDevice, tmSerial, androidId;
      // Concatenating with an empty string turns a null into the text null, so hashCode never
      // fails.
      tmDevice = "" + mgr.getDeviceId();
      tmSerial = "" + mgr.getSimSerialNumber();
      androidId = "" + Settings.Secure.getString(VpnConfiguration.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);


      // Android ID hash fills the high half; in the low half the device hash is shifted up 32 bits
      // and the serial hash ORed in, and a negative serial hash sign-extends, setting all of the
      // upper 32 bits.
      return new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode()).toString();

   }

}
