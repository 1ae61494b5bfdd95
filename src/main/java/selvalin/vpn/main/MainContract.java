/*
 * Declares the two sides of the main screen's presenter–view split. The presenter side receives
 * VPN state events and elapsed connection time, and the view side exposes the display operations
 * the presenter drives in response.
 */
package selvalin.vpn.main;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

public interface MainContract {

    interface PresenterContract {

        void loadClusters();

        /**
         * seconds is the elapsed connection time; the presenter formats it as hours, minutes and
         * seconds before passing it to showConnectionTime.
         */
        void updateConnectionTime(int seconds);

        void onConnected();
        void onDisconnected();

        void onSetupFailed();

        void onNotAvailableInTrial();
    }

    interface ViewContract {

        void showConnecting();
        void showProgress();
        void showDisconnecting();
        void setConnected(boolean value);

        void showNotAvailableInTrial();
        void showClusters(List<InitResponse.Cluster> clusters);
        void enableButtons();
        void updateVirtualLocationFlag();
        void showConnectionError();

        void hideProgress();

        void showIp(String ip);
        void showRealLocationName(String realLocation);
        void showRealLocationFlag(String realLocationFlag);
        void showVirtualLocationName(String name);
        void showVirtualIp(String ip);

        void showConnectionTime(String connectionTime);
    }

}
