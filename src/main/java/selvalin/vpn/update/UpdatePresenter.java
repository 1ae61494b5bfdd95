/*
 * Fetches the installed and latest version strings from a StoreRepository and hands each to the
 * view through its callback, and opens the store on request. Both loads use progress step 2. The
 * view is told to hide the progress only inside the callback, so when that happens depends on when
 * the repository answers.
 */
package selvalin.vpn.update;

import selvalin.vpn.control.StoreRepository;

public class UpdatePresenter {

    private final StoreRepository storeRepository;
    private final UpdateContract.UpdateView view;

    public UpdatePresenter(final StoreRepository storeRepository, final UpdateContract.UpdateView view) {
        this.storeRepository = storeRepository;
        this.view = view;
    }

    public void loadLatestVersion() {
        view.showProgress(2);
        // Progress is hidden only when the callback runs.
        storeRepository.fetchLatestVersion(new StoreRepository.StringCallback() {
            @Override
            public void onResult(String result) {
                view.setLatestVersion(result);
                view.hideProgress(2);
            }
        });
    }

    public void loadCurrentVersion() {
        view.showProgress(2);
        storeRepository.fetchInstalledVersion(new StoreRepository.StringCallback() {
            @Override
            public void onResult(String result) {
                // The value is set before hideProgress, so the view has already redrawn the
                // version when the bar is hidden.
                view.setCurrentVersion(result);
                view.hideProgress(2);
            }
        });
    }

    public void startUpdate() {
        // No progress is shown here; the call goes straight to the repository.
        storeRepository.openStore();
    }
}
