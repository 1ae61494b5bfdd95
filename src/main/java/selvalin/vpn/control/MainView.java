/*
 * Groups the VPN controls behind one interface: connect, disconnect, status, ad blocking and data
 * compression, along with the real IP, the country code and cluster choice. Each asynchronous
 * lookup has its own single-method listener.
 */
package selvalin.vpn.control;

import android.app.Activity;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

import selvalin.vpn.main.MainContract;

/**
 * Contract the presenter uses to drive the VPN connection and read its state, the real IP and
 * country code, and the current cluster.
 */
public interface MainView {

    interface ClustersListener {
        void onClusters(List<InitResponse.Cluster> clusters);
    }

    interface PublicIpListener {
        void onPublicIp(String ip);
    }

    /**
     * Delivers IP and country code together in one callback, whereas PublicIpListener delivers
     * only the IP.
     */
    interface IpAndCountryListener {
        void onIpAndCountry(String ip, String countryCode);
    }

    /**
     * Reports the start of a connection, intermediate events as id and message pairs, and the
     * stop.
     */
    interface StatusListener {
        void onStart();
        void onEvent(String id, String message);
        void onStop();
    }

    boolean isAdBlockingEnabled();

    boolean isDataCompressionEnabled();

    boolean isConnecting();

    int getStatus();

    boolean isConnected();

    void setAdBlockingEnabled(boolean enabled);

    /**
     * Registers the presenter that receives status updates.
     */
    void setStatusCallback(MainContract.PresenterContract statusCallback);

    void requestIpAndCountry(IpAndCountryListener listener);

    void requestPublicIp(PublicIpListener listener);

    void disconnect();

    void setRealCountryCode(String countryCode);

    void setupAccount();

    String getRealCountryCode();

    String getCurrentCluster();

    String getRealIp();

    void setRealIp(String ip);

    void setDataCompressionEnabled(boolean enabled);

    void loadClusters(ClustersListener listener);

    void setCurrentCluster(String cluster);

    void connect(Activity activity);
}
