/*
 * Keeps the item type and raw JSON for toString, plus the two fields read from it. The constructor
 * is package-private, so only billing code builds these.
 */
package selvalin.vpn.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the purchase data JSON that the billing service returns.
 */
public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String sku;
    private final boolean autoRenewing;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // opt reads do not throw. A missing productId gives an empty SKU, and a missing
        // autoRenewing gives false.
        this.sku = o.optString("productId");
        this.autoRenewing = o.optBoolean("autoRenewing");
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
