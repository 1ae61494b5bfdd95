package selvalin.vpn.main;

import android.app.Activity;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;
import java.util.Locale;

import selvalin.vpn.control.MainView;
import selvalin.vpn.control.VpnManager;

/**
 * Connects the main screen to the shared VpnManager instance. Every state change is forwarded to
 * the view.
 */
public class MainPresenter implements MainContract.PresenterContract {

    private static final String TAG = "b";

    private Activity activity;
    private MainContract.ViewContract view;
    private MainView manager;

    public MainPresenter(Activity context, MainContract.ViewContract view) {
        this.activity = context;
        this.view = view;
        // A singleton, so listeners and callbacks set here replace those set by any other user of
        // the manager.
        this.manager = VpnManager.getInstance();
    }

    @Override
    public void loadClusters() {
        // Once clusters arrive, the list is shown and progress is hidden. The view is asked for
        // VPN permission only when manager.isTrial() returns true.
        this.manager.loadClusters(new MainView.ClustersListener() {
            @Override
            public void onClusters(List<InitResponse.Cluster> clusters) {
                MainPresenter.this.view.showClusters(clusters);
                MainPresenter.this.view.showStopping();
                MainPresenter.this.view.hideProgress();
                if (MainPresenter.this.isSetupComplete()) {
                    MainPresenter.this.view.requestVpnPermission();
                }
            }
        });
    }

    /**
     * The view is asked first, then the manager is started with the hosting activity.
     */
    public void requestVpnPermission() {
        this.view.requestVpnPermission();
        this.manager.connect(this.activity);
    }

    public void disconnect() {
        this.view.showConnectedView();
        this.manager.disconnect();
    }

    /**
     * Registers as the status callback before reading the status, so later state changes reach
     * this presenter. Status 0 sets up the account, status 2 reloads clusters and syncs the view
     * with the current connection, and any other status changes only the view.
     */
    public void connect() {
        this.view.showDisconnectedView();
        this.manager.setStatusCallback(this);
        int status = this.manager.getStatus();
        if (status == 0) {
            this.manager.setupAccount();
        } else if (status == 2) {
            loadClusters();
            if (isConnected()) {
                onConnected();
            } else {
                onDisconnected();
            }
        }
    }

    @Override
    public void onConnected() {
        this.view.setConnected(true);
        this.view.hideProgress();
        // Subscribed before the name is shown, so later messages keep updating the virtual flag.
        subscribeVirtualLocation();
        this.view.showVirtualLocationName(this.manager.getCode());
        this.view.showStarting();
    }

    @Override
    public void onDisconnected() {
        this.view.setConnected(false);
        this.view.hideProgress();
        this.view.showStarting();
    }

    public boolean isConnected() {
        return this.manager.isConnected();
    }

    public boolean isSetupComplete() {
        return this.manager.isTrial();
    }

    /**
     * When not connected, this installs a listener that shows the reported values and stores them
     * in the manager as server and protocol. When connected, it reads those stored values back
     * instead.
     */
    public void loadLocationInfo() {
        if (!isConnected()) {
            this.manager.setErrorListener(new MainView.ErrorListener() {
                @Override
                public void onError(String text, String from) {
                    MainPresenter.this.view.showIp(text);
                    MainPresenter.this.view.showRealLocationFlag(from);
                    // Turns a country code into a name in the default locale, e.g. "US" gives
                    // "United States".
                    MainPresenter.this.view.showRealLocationName(new Locale("", from).getDisplayCountry());
                    MainPresenter.this.manager.setServer(text);
                    MainPresenter.this.manager.setProtocol(from);
                }
            });
            return;
        }
        this.view.showIp(this.manager.getServer());
        this.view.showRealLocationFlag(this.manager.getProtocol());
        this.view.showRealLocationName(new Locale("", this.manager.getProtocol()).getDisplayCountry());
    }

    public void subscribeVirtualLocation() {
        this.manager.setMessageListener(new MainView.MessageListener() {
            @Override
            public void onMessage(String text) {
                MainPresenter.this.view.showVirtualLocationFlag(text);
            }
        });
    }

    @Override
    public void onConnecting() {
        this.view.showConnectionError();
        this.view.hideProgress();
    }

    @Override
    public void onError() {
        this.view.showLoading();
        this.view.hideProgress();
    }

    public void setSelectedLocation(String location) {
        this.manager.showError(location);
    }

    public String getCurrentLocation() {
        return this.manager.getCode();
    }

    @Override
    public void updateConnectionTime(int ms) {
        // Splits seconds into hours, minutes and seconds, e.g. 3725 gives "01:02:05". Hours of 100
        // or more print with three digits.
        this.view.showConnectionTime(padTwoDigits(ms / 3600) + ":" + padTwoDigits((ms % 3600) / 60) + ":" + padTwoDigits(ms % 60));
    }

    /**
     * Prefixes a zero only below 10, e.g. 7 gives "07" and 42 stays "42".
     */
    private String padTwoDigits(int no) {
        if (no < 10) {
            return "0" + String.valueOf(no);
        }
        return String.valueOf(no);
    }
}
