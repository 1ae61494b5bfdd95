package selvalin.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selvalin.vpn.utilities.AesHexCipher;

@RunWith(RobolectricTestRunner.class)
public class PSApplicationTest {

    /** The device id and the key are saved encrypted as hex and read back; before that the id comes from the device. */
    @Test
    public void idAndKeyFilesRoundTripThroughCipher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("0123456789abcdef", PSApplication.readAndroidId());

        PSApplication.saveAndroidId("5f3a9c2e7b1d4086");
        String stored = new String(Files.readAllBytes(Paths.get(PSApplication.getIdFilePath())));
        assertTrue(stored.matches("([0-9A-F]{2})+"));
        assertNotEquals("5f3a9c2e7b1d4086", stored);
        assertEquals("5f3a9c2e7b1d4086", AesHexCipher.decrypt(stored));
        assertEquals("5f3a9c2e7b1d4086", PSApplication.readAndroidId());

        // The key file answers when the preferences hold no code; a stored code comes first.
        PSApplication.saveKey("ABCDE12345FGHIJ67890");
        assertEquals("ABCDE12345FGHIJ67890", PSApplication.readActiveCode());
        app.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit().putString("active_code", "VWXYZ67890ABCDE12345").commit();
        assertEquals("VWXYZ67890ABCDE12345", PSApplication.readActiveCode());
    }
}
