/*
 * View side of the update screen: setters for the version text, and progress toggling by step
 * number.
 */
package selvalin.vpn.update;

public interface UpdateContract {

    interface UpdateView {
        void showProgress(int step);

        void setLatestVersion(String latest);

        void hideProgress(int step);

        void setCurrentVersion(String current);
    }
}
