package selvalin.vpn;

/**
 * App-wide switches and links.
 */
public class AppConfig {

    public static class AdConfig {
        // the one ads switch: banner, interstitials and the trial banner's text follow it
        public static boolean adsEnabled = false;
    }

    /**
     * A startup dialog shows until it has once been dismissed.
     */
    public static class StartupFlags {
        public static boolean aboutDismissed;
        public static boolean buyNowDismissed;
        public static boolean activationDismissed;
    }

    public static class Links {
        // the store page of this app; set on first use
        public static String STORE_URL = System.getProperty("selvalin.store.url", "https://play.google.com/store/apps/details?id=")
                + PSApplication.getAppContext().getString(R.string.package_name);
    }
}
