package selvalin.vpn.main;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

public interface MainContract {

    /**
     * Calls into the presenter. MainPresenter also passes itself to the VPN manager as its status
     * callback, so the state methods can arrive from there.
     */
    interface PresenterContract {

        void loadClusters();

        /**
         * MainPresenter formats this value as whole seconds.
         */
        void updateConnectionTime(int ms);

        void onConnected();
        void onDisconnected();

        void onConnecting();

        void onError();
    }

    /**
     * UI operations the presenter drives. Implementations only render what they are given.
     */
    interface ViewContract {

        void requestVpnPermission();
        void showDisconnectedView();
        void showConnectedView();
        void setConnected(boolean value);

        void showLoading();
        void showClusters(List<InitResponse.Cluster> clusters);
        void showStopping();
        void showStarting();
        void showConnectionError();

        void hideProgress();

        void showIp(String ip);
        void showRealLocationName(String realLocation);
        void showRealLocationFlag(String realLocationFlag);
        void showVirtualLocationName(String realLocation);
        void showVirtualLocationFlag(String realLocationFlag);

        void showConnectionTime(String connectionTime);
    }

}
