/*
 * Implements StoreRepository as a lazily created singleton holding the context from
 * PSApplication.getAppContext. Both version lookups post their work to AppUtils.uiLooper and hand
 * the result back through AppUtils.runOnUiThread. The latest version is scraped from the store
 * listing page with Jsoup; the installed one comes from PackageManager. openStore fires a VIEW
 * intent for AppConfig.Links.STORE_URL.
 */
package selvalin.vpn.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.jsoup.Jsoup;

import selvalin.vpn.AppConfig;
import selvalin.vpn.PSApplication;
import selvalin.vpn.R;
import selvalin.vpn.utilities.AppUtils;

public class StoreRepositoryImpl implements StoreRepository {

    private final Context context;
    private static StoreRepositoryImpl instance;
    private static final String TAG = "d";

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static StoreRepositoryImpl getInstance() {
        if (instance == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            instance = new StoreRepositoryImpl(PSApplication.getAppContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return instance;
    }

    private StoreRepositoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public void fetchLatestVersion(final StringCallback callback) {
        AppUtils.uiLooper.post(new Runnable() {
            @Override
            public void run() {
                // Any exception leaves this value unchanged for the callback, including a
                // connection failure, the 30-second timeout, or first() returning null when the
                // selector matches nothing.
                String latestVersion = "";

                try {
                    // The latest version is scraped from the store page HTML with a fixed CSS
                    // selector. Any change to that page's layout yields "" or a different element.
                    latestVersion = Jsoup
                            .connect(System.getProperty("selvalin.store.url", "https://play.google.com/store/apps/details?id=")
                                    + context.getString(R.string.package_name) + "&hl=en")
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get()
                            .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                            .first().text();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copied into a local that the inner Runnable can capture.
                String finalLatestVersion = latestVersion;

                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalLatestVersion);
                    }
                });
            }
        });
    }

    @Override
    public void fetchInstalledVersion(final StringCallback callback) {
        AppUtils.uiLooper.post(new Runnable() {
            @Override
            public void run() {
                // Stays null if the package lookup fails, so callers must handle null here,
                // whereas the latest-version lookup yields "" on failure.
                String installedVersion = null;

                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    installedVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                final String finalInstalledVersion = installedVersion;

                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalInstalledVersion);
                    }
                });
            }
        });
    }

    @Override
    public void openStore() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.Links.STORE_URL));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
