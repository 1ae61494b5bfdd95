package selvalin.vpn.control;

import android.app.Activity;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

import selvalin.vpn.main.MainContract;

/**
 * Contract the presenter uses to drive the VPN connection and read its state, protocol, server and
 * code.
 */
public interface MainView {

    interface ClustersListener {
        void onClusters(List<InitResponse.Cluster> clusters);
    }

    interface MessageListener {
        void onMessage(String message);
    }

    interface ErrorListener {
        void onError(String code, String errorMessage);
    }

    interface StatusListener {
        void onStart();
        void onEvent(String id, String message);
        void onStop();
    }

    boolean isPaused();

    boolean isReady();

    boolean isTrial();

    int getStatus();

    boolean isConnected();

    void setConnected(boolean connected);

    /**
     * The presenter receives the connection status callbacks.
     */
    void setStatusCallback(MainContract.PresenterContract statusCallback);

    void setErrorListener(ErrorListener errorListener);

    void setMessageListener(MessageListener messageListener);

    void disconnect();

    void setProtocol(String protocol);

    void setupAccount();

    String getProtocol();

    String getCode();

    String getServer();

    void setServer(String server);

    void setAutoConnect(boolean reconnect);

    /**
     * Clusters are delivered through ClustersListener, not returned.
     */
    void loadClusters(ClustersListener listener);

    void showError(String message);

    void connect(Activity activity);
}
