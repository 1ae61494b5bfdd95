/*
 * Static mode flags and checks read by the connection and preference code; both public flags start
 * false until set from outside.
 */
package app.settings;

import android.content.Context;

import app.connection.request.AolProgramRequest;

import com.jalmelor.pwfvpnsdk.R;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;

public final class AppMode {


   public static boolean ready;
   public static boolean enabled;


   public static boolean isReady() {
      return ready;
   }

   public static boolean isAolAccount() {
      // ACC is also the stored default, so a ready app with no program stored passes this check.
      return isReady() && "ACC".equals(AolProgramRequest.getAolProgram());
   }

   public static boolean isEnabled() {
      return enabled;
   }

   public static boolean isHybrid(){
      return    "HYBRID".equalsIgnoreCase(getAppContext().getString(R.string.app_id));
   }

   private static Context getAppContext() {
      return VpnConfiguration.getApplicationContext();
   }


}
