/*
 * Holds the preference key under which PrefsStore reads and writes the application id; the field
 * is public and reassignable.
 */
package app.settings;

public final class PrefKeys {
   public static String appIdKey = "APP_ID_KEY";

}
