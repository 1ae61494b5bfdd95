/*
 * Stand-in for Google Play's in-app billing service (the com.android.vending app's
 * InAppBillingService, billing API version 3) under Robolectric. It answers for a user who has
 * paid nothing: in-app items and subscriptions are supported, nothing is owned, and no purchase is
 * ever completed (a buy request is answered "user canceled", so no buy intent runs).
 * register(app) makes IabHelper's bindService reach it.
 */
package stubs.billing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private static final List<String> ITEM_TYPES = Arrays.asList("inapp", "subs");

    public static void register(Application app) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", UnpaidBillingService.class.getName()),
                new UnpaidBillingService());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3 || packageName == null || !ITEM_TYPES.contains(type)) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        return RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        if (isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
            bundle.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return bundle;
        }
        // nothing is ever paid, so nothing is owned
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (isBillingSupported(apiVersion, packageName, type) != RESULT_OK || sku == null) {
            bundle.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return bundle;
        }
        // the user does not pay: the purchase is not completed
        bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return bundle;
    }
}
