/*
 * Declares an asynchronous source of the account's activation state, delivered as an ActiveOption
 * through ClusterCallback.
 */
package selvalin.vpn.control;

import selvalin.vpn.model.ActiveOption;

public interface ClusterSource {

    interface ClusterCallback {
        void onClustersLoaded(ActiveOption activeOption);
    }

    void loadClusters(final ClusterCallback callback);
}
