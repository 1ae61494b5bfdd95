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

    public MainPresenter(Activity activity, MainContract.ViewContract view) {
        this.activity = activity;
        this.view = view;
        // A singleton, so listeners and callbacks set here replace those set by any other user of
        // the manager.
        this.manager = VpnManager.getInstance();
    }

    @Override
    public void loadClusters() {
        // Once clusters arrive, the list is shown, the buttons are enabled and progress is hidden.
        // A connection still being set up is shown as connecting again.
        this.manager.loadClusters(new MainView.ClustersListener() {
            @Override
            public void onClusters(List<InitResponse.Cluster> clusters) {
                MainPresenter.this.view.showClusters(clusters);
                MainPresenter.this.view.enableButtons();
                MainPresenter.this.view.hideProgress();
                if (MainPresenter.this.isConnecting()) {
                    MainPresenter.this.view.showConnecting();
                }
            }
        });
    }

    /**
     * The view is asked first, then the manager is started with the hosting activity.
     */
    public void connect() {
        this.view.showConnecting();
        this.manager.connect(this.activity);
    }

    public void disconnect() {
        this.view.showDisconnecting();
        this.manager.disconnect();
    }

    /**
     * Registers as the status callback before reading the status, so later state changes reach
     * this presenter. Status 0 sets up the account, status 2 reloads clusters and syncs the view
     * with the current connection, and any other status changes only the view.
     */
    public void start() {
        this.view.showProgress();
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
        // The public IP is requested before the name is shown; it arrives later as the virtual IP.
        loadVirtualIp();
        this.view.showVirtualLocationName(this.manager.getCurrentCluster());
        this.view.updateVirtualLocationFlag();
    }

    @Override
    public void onDisconnected() {
        this.view.setConnected(false);
        this.view.hideProgress();
        this.view.updateVirtualLocationFlag();
    }

    public boolean isConnected() {
        return this.manager.isConnected();
    }

    public boolean isConnecting() {
        return this.manager.isConnecting();
    }

    /**
     * When not connected, this requests the real IP and country, shows them and stores them in the
     * manager. When connected, it reads those stored values back instead.
     */
    public void loadLocationInfo() {
        if (!isConnected()) {
            this.manager.requestIpAndCountry(new MainView.IpAndCountryListener() {
                @Override
                public void onIpAndCountry(String ip, String countryCode) {
                    MainPresenter.this.view.showIp(ip);
                    MainPresenter.this.view.showRealLocationFlag(countryCode);
                    // Turns a country code into a name in the default locale, e.g. "US" gives
                    // "United States".
                    MainPresenter.this.view.showRealLocationName(new Locale("", countryCode).getDisplayCountry());
                    MainPresenter.this.manager.setRealIp(ip);
                    MainPresenter.this.manager.setRealCountryCode(countryCode);
                }
            });
            return;
        }
        this.view.showIp(this.manager.getRealIp());
        this.view.showRealLocationFlag(this.manager.getRealCountryCode());
        this.view.showRealLocationName(new Locale("", this.manager.getRealCountryCode()).getDisplayCountry());
    }

    public void loadVirtualIp() {
        this.manager.requestPublicIp(new MainView.PublicIpListener() {
            @Override
            public void onPublicIp(String ip) {
                MainPresenter.this.view.showVirtualIp(ip);
            }
        });
    }

    @Override
    public void onSetupFailed() {
        this.view.showConnectionError();
        this.view.hideProgress();
    }

    @Override
    public void onNotAvailableInTrial() {
        this.view.showNotAvailableInTrial();
        this.view.hideProgress();
    }

    public void setSelectedLocation(String location) {
        this.manager.setCurrentCluster(location);
    }

    public String getCurrentLocation() {
        return this.manager.getCurrentCluster();
    }

    @Override
    public void updateConnectionTime(int seconds) {
        // Splits seconds into hours, minutes and seconds, e.g. 3725 gives "01:02:05". Hours of 100
        // or more print with three digits.
        this.view.showConnectionTime(padTwoDigits(seconds / 3600) + ":" + padTwoDigits((seconds % 3600) / 60) + ":" + padTwoDigits(seconds % 60));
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
