package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Test helper: what the billing stub's account owns. The store never sells, so only tests give. */
public class OwnedPurchases {

    /** A paid purchase of sku whose signature no key verifies; extra is its obfuscated account id. */
    public static Purchase give(String sku, String orderId, String extra) throws JSONException {
        Purchase purchase = new Purchase(new JSONObject().put("orderId", orderId).put("purchaseToken", "token-" + orderId)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 1)
                .put("productIds", new JSONArray().put(sku)).put("obfuscatedAccountId", extra).toString(), "bm90IHNpZ25lZA==");
        synchronized (BillingClient.owned) {
            BillingClient.owned.put(purchase.getPurchaseToken(), purchase);
        }
        return purchase;
    }

    public static boolean owns(Purchase purchase) {
        synchronized (BillingClient.owned) {
            return BillingClient.owned.containsKey(purchase.getPurchaseToken());
        }
    }

    public static void clear() {
        synchronized (BillingClient.owned) {
            BillingClient.owned.clear();
        }
    }
}
