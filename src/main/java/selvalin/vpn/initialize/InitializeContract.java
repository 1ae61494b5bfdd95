/*
 * Declares the callbacks a presenter uses to report loading and the computed active option to its
 * view.
 */
package selvalin.vpn.initialize;

import selvalin.vpn.model.ActiveOption;

public class InitializeContract {

    interface InitializeView {
        void onLoadingStarted();
        void onLoadingFinished();
        void onActiveOptionCalculated(ActiveOption activeOption);
    }
}
