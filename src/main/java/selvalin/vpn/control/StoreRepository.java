package selvalin.vpn.control;

/**
 * Results come back through StringCallback, not as return values.
 */
public interface StoreRepository {


    public interface StringCallback {
        void onResult(String result);
    }

    void fetchRating(final StringCallback callback);

    void fetchVersion(final StringCallback callback);

    void openStore();
}
