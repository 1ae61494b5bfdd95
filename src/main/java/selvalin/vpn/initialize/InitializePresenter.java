/*
 * Forwards an active-option request to a cluster source and relays the result to the view,
 * signalling loading start before the request and loading finish just before the result.
 */
package selvalin.vpn.initialize;

import selvalin.vpn.control.ClusterSource;
import selvalin.vpn.model.ActiveOption;

public class InitializePresenter {
    ClusterSource optionCalculator;
    InitializeContract.InitializeView view;
    public InitializePresenter(InitializeContract.InitializeView view, ClusterSource optionCalculator) {
        this.view = view;
        this.optionCalculator = optionCalculator;
    }

    public void calculateActiveOption() {
        view.onLoadingStarted();
        optionCalculator.loadClusters(new ClusterSource.ClusterCallback() {
            @Override
            public void onClustersLoaded(ActiveOption activeOption) {
                view.onLoadingFinished();
                view.onActiveOptionCalculated(activeOption);
            }
        });
    }
}
