/*
 * Global mutable debug switches, both false until assigned; Logger copies verbose once at load.
 */
package app.settings;

public class DebugFlags {

   public static boolean verbose;
   public static boolean debug;
}
