/*
 * Checks how DeviceId.getDeviceId builds its result. Without the phone-state permission it returns
 * ANDROID_ID unchanged. With the permission and a telephony device id it returns a UUID string
 * whose upper 64 bits equal the ANDROID_ID's hashCode. That string is the same on repeated calls
 * and changes when the telephony id changes.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void deviceIdIsTheAndroidIdOrWithPhoneStateAUuidOfIt() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4086");
        assertEquals("5f3a9c2e7b1d4086", DeviceId.getDeviceId());

        // Robolectric shadows grant READ_PHONE_STATE and set the device id that TelephonyManager
        // reports.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        String id = DeviceId.getDeviceId();
        // String.hashCode is an int, so it is sign-extended to the long that the UUID's upper half
        // is compared with.
        assertEquals("5f3a9c2e7b1d4086".hashCode(), UUID.fromString(id).getMostSignificantBits());
        assertEquals(id, DeviceId.getDeviceId());
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643810");
        // Changing the telephony id by one digit changes the result, so that id feeds into it
        // alongside ANDROID_ID.
        assertNotEquals(id, DeviceId.getDeviceId());
    }
}
