/*
 * View side of the settings screen: a progress toggle and display of the two settings flags.
 */
package selvalin.vpn.settings;

public interface SettingsContract {

    interface SettingsView {
        void showProgress();

        void hideProgress();

        void showSettings(boolean adBlocking, boolean dataCompression);
    }
}
