/*
 * Abstracts app-store access: the latest published version and the installed version arrive
 * asynchronously as strings, and openStore launches the store.
 */
package selvalin.vpn.control;

public interface StoreRepository {


    public interface StringCallback {
        void onResult(String result);
    }

    void fetchLatestVersion(final StringCallback callback);

    void fetchInstalledVersion(final StringCallback callback);

    void openStore();
}
