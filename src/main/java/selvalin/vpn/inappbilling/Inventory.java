/*
 * Holds the purchases that IabHelper.queryPurchases adds. getPurchase returns null for a SKU that
 * is not owned.
 */
package selvalin.vpn.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases, by SKU.
 */
public class Inventory {

    /**
     * Keyed by productId, so a second purchase with the same SKU replaces the first.
     */
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
