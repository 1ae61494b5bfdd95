/*
 * Binds the billing service, then runs one asynchronous operation at a time on it. startSetup's
 * connection callback stores the service and records whether subscriptions are supported.
 * queryInventoryAsync and launchPurchaseFlow both read that stored service, so they depend on
 * setup having connected. Both claim the shared asyncInProgress flag through flagStartAsync. A
 * purchase ends in handleActivityResult, which matches the remembered request code and listener.
 * dispose unbinds and drops the pending listener.
 */
package selvalin.vpn.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's in-app billing helper (billing API version 3). It binds Google Play's billing
 * service, reads the owned purchases and starts a subscription purchase. Without the service,
 * setup reports billing as unavailable. Listeners are called on the main thread.
 */
public class IabHelper {

    /**
     * Response codes as the billing service returns them. USER_CANCELED is also reported locally
     * whenever the purchase activity does not return RESULT_OK.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Passed as the API version in every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The application context binds and later unbinds the service, so both calls use the same
     * context and no activity is held.
     */
    private final Context context;
    /**
     * queryInventoryAsync posts its whole query here, so the service calls also run on the main
     * thread, not only the listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only when bindService accepted the intent. dispose unbinds only in that case.
     */
    private boolean bound;
    /**
     * Stays false until setup has checked it. Until then, inventory queries skip subscriptions.
     */
    private boolean subscriptionsSupported;
    /**
     * Set by flagStartAsync. It is cleared when the inventory runnable finishes, on every purchase
     * failure path and in handleActivityResult.
     */
    private boolean asyncInProgress;
    /**
     * Remembered only while a purchase is pending. A non-null purchaseListener is what marks a
     * purchase as pending.
     */
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    /**
     * Purchases are not checked against the key here; MainActivity.verifyPurchase decides.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /**
     * The result arrives later from onServiceConnected, or at once when binding is refused.
     */
    public void startSetup(final SetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // In-app support is required. A non-OK code is handed to the listener
                    // unchanged as the result code.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional. A non-OK answer only leaves the flag
                    // false, and setup still succeeds.
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    // Any remote failure during the checks is reported as code 6.
                    listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // setPackage makes the intent explicit, which bindService requires on Android 5.0 and
        // later.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    /**
     * Reads the owned in-app items and, where supported, subscriptions.
     */
    public void queryInventoryAsync(final InventoryListener listener) throws IabAsyncInProgressException {
        // Throws if another operation is pending. The flag is set before posting, so a second call
        // before the runnable runs is also refused.
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // In-app items come first. Subscriptions are read only when that succeeded and
                    // setup found them supported. The reported code is that of the last query
                    // made.
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
                } catch (Exception e) {
                    // Any exception, including a JSON parse failure, becomes code 6. The inventory
                    // may then hold only the purchases parsed so far.
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                // Cleared before the listener runs, so the listener may start another operation.
                asyncInProgress = false;
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        // A null continuation token asks for the list from its start.
        Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
        // Bundle.getInt yields 0 for a missing key, so a reply without RESPONSE_CODE counts as OK.
        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == BILLING_RESPONSE_RESULT_OK) {
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            // Each entry is one purchase's JSON text. Inventory keys it by SKU, so a repeated SKU
            // keeps the later entry.
            for (String purchaseData : purchaseDataList) {
                inventory.addPurchase(new Purchase(itemType, purchaseData));
            }
        }
        return response;
    }

    /**
     * Asks the service for the subscription's buy intent and starts it; the result comes back
     * through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        try {
            // The buy intent is always requested as a subscription, whatever the sku.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                asyncInProgress = false;
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // The request code and listener are stored before the flow starts, so
            // handleActivityResult can recognize its result.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            this.requestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            asyncInProgress = false;
            purchaseListener = null;
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent."), null);
        }
    }

    /**
     * Returns false for a result that is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result is left to the caller. A false return means nothing was consumed.
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        // State is cleared before the listener runs, so the listener can start a new purchase.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncInProgress = false;
        // No data intent counts as error 6. A data intent without RESPONSE_CODE counts as OK.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Every non-OK activity result is reported as a user cancel, whatever its cause.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // An OK code with no purchase data becomes 6. For example, response 0 with null data
            // gives code 6, so a failure never carries 0.
            listener.onPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, "Problem purchasing item."), null);
        } else {
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_SUBS, purchaseData);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
                // The result still belongs to the purchase flow, so it counts as handled.
                return true;
            }
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    /**
     * Leaves asyncInProgress as it is.
     */
    public void dispose() {
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        service = null;
        purchaseListener = null;
    }

    /**
     * Every path that ends an operation resets the flag this sets.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        asyncInProgress = true;
    }

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
