/*
 * Stand-in for Google Play Billing's BillingClient, serving both the ProductDetails and the older
 * SkuDetails calls. Connecting always succeeds; details come from PlayCatalogue. The store answers
 * unpaid: a billing flow for a product it sells opens and ends with USER_CANCELED. The account owns
 * what is in owned, which the store never fills (only tests do); queries list it by product type,
 * consume gives a purchase up, and acknowledge/consume of a token not owned answer ITEM_NOT_OWNED.
 * Every answer is posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The device account's purchases by token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored and no Play service is bound.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, where the library's build rejects
         * both with IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Never calls onBillingServiceDisconnected, which the library calls when the Play service
     * connection is lost.
     */
    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            PlayCatalogue product = PlayCatalogue.find(p.productId, p.productType);
            if (product != null) {
                found.add(new ProductDetails(product));
            }
        }
        BillingResult result = connectionResult();
        main.post(() -> listener.onProductDetailsResponse(result,
                new QueryProductDetailsResult(result.getResponseCode() == BillingResponseCode.OK ? found : Collections.emptyList())));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            PlayCatalogue product = PlayCatalogue.find(sku, params.type);
            if (product != null) {
                found.add(new SkuDetails(product));
            }
        }
        BillingResult result = connectionResult();
        main.post(() -> listener.onSkuDetailsResponse(result, result.getResponseCode() == BillingResponseCode.OK ? found : null));
    }

    /**
     * The activity and the flow's account id are ignored and no purchase screen is started, where
     * the library shows Play's purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = connectionResult();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        String productId = params.productId();
        if (PlayCatalogue.find(productId, null) == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item " + productId + " is not sold by the store");
        }
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase of " + productId + " was not paid"), null));
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        BillingResult result = connectionResult();
        List<Purchase> found = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                if (PlayCatalogue.find(purchase.getSkus().get(0), skuType) != null) {
                    found.add(purchase);
                }
            }
        }
        main.post(() -> listener.onQueryPurchasesResponse(result, result.getResponseCode() == BillingResponseCode.OK ? found : new ArrayList<>()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = ownership(params.purchaseToken, false);
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = ownership(params.purchaseToken, true);
        main.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /** The connection result, else ITEM_NOT_OWNED for a token the account does not own; consuming gives it up. */
    private BillingResult ownership(String purchaseToken, boolean consume) {
        BillingResult result = connectionResult();
        synchronized (owned) {
            if (result.getResponseCode() != BillingResponseCode.OK) {
                return result;
            }
            if (!owned.containsKey(purchaseToken)) {
                return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item with token " + purchaseToken + " is not owned");
            }
            if (consume) {
                owned.remove(purchaseToken);
            }
        }
        return result;
    }

    /** OK while connected, otherwise SERVICE_DISCONNECTED. */
    private BillingResult connectionResult() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }
}
