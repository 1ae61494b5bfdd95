/*
 * Reads the stored program string from the default shared preferences, falling back to ACC when
 * absent, which is the value AppMode tests for; running this request's background step throws
 * AbstractMethodError.
 */
package app.connection.request;

import android.preference.PreferenceManager;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.request.AsyncRequest;

public class AolProgramRequest extends AsyncRequest<Object> {
    public static String getAolProgram() {
        return PreferenceManager.getDefaultSharedPreferences(VpnConfiguration
                .getApplicationContext())
                .getString("SP_KEY_AOL_PROGRAM", "ACC");
    }

    protected Object doInBackground(Object[] params) {
        throw new AbstractMethodError();
    }
}
