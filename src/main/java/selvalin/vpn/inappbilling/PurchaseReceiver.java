/*
 * Forwards every broadcast to the listener and ignores the intent's action and extras. Which
 * broadcasts arrive depends on the filter used when it is registered.
 */
package selvalin.vpn.inappbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's "purchases updated" broadcast and tells the listener.
 */
public class PurchaseReceiver extends BroadcastReceiver {

    private final PurchaseReceiverListener listener;

    public PurchaseReceiver(PurchaseReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onPurchasesUpdated();
    }

    public interface PurchaseReceiverListener {
        void onPurchasesUpdated();
    }
}
