/*
 * Relays the two settings flags between the settings view and the object returned by
 * VpnManager.getInstance(). Each read or write is wrapped in showProgress and hideProgress. Every
 * call here is synchronous, so the progress bar is hidden again before each method returns.
 */
package selvalin.vpn.settings;

import selvalin.vpn.control.MainView;
import selvalin.vpn.control.VpnManager;

public class SettingsPresenter {

    private static final String TAG = "b";

    private final SettingsContract.SettingsView view;
    private MainView mainView;

    public SettingsPresenter(final SettingsContract.SettingsView view) {
        this.view = view;
        mainView = VpnManager.getInstance();
    }

    public void loadSettings() {
        view.showProgress();
        view.showSettings(mainView.isAdBlockingEnabled(), mainView.isDataCompressionEnabled());
        view.hideProgress();
    }

    public void setAdBlocking(boolean state) {
        view.showProgress();
        mainView.setAdBlockingEnabled(state);
        view.hideProgress();
    }

    public void setDataCompression(boolean state) {
        view.showProgress();
        mainView.setDataCompressionEnabled(state);
        view.hideProgress();
    }

}
