/*
 * Error logging hook whose verbose flag is copied from DebugFlags once, when the class loads.
 */
package app.log;

import app.settings.DebugFlags;

public class Logger {

   private static final boolean debugEnabled = DebugFlags.verbose;

   public static void logError(String tag, String message, Throwable throwable) {
      boolean enabled = debugEnabled;
   }

}
