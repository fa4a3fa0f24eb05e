/*
 * Bridges Google Play Billing and the game's Unity side through a lazily created singleton that
 * owns one BillingClient per Activity lifecycle. init builds the client and connects; once setup
 * succeeds, owned purchases are re-queried so unfinished ones are acknowledged, consumed or
 * re-reported. queryProducts and purchase are called from Unity; the purchase result arrives later
 * through onPurchasesUpdated, which verifies each purchase's RSA signature before finishing it.
 * Every async callback checks the client it captured and a lifecycle token against the current
 * ones, so callbacks from a torn-down client are dropped. Results go back to Unity as JSON
 * messages, and successful orders are also handed to OrderManager.
 */
package net.cyrara.coc.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyrara.coc.CocLibrary;
import net.cyrara.coc.CocUtils;
import net.cyrara.order.OrderManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the client's purchase listener in init, so every purchase flow result, including
 * cancellations, arrives in onPurchasesUpdated.
 */
public class PaymentManager implements PurchasesUpdatedListener {
    private static final String TAG = "PaymentManager";

    /**
     * Created on first getInstance call and never replaced, so state such as the product cache
     * survives repeated init and onDestroy cycles.
     */
    private static PaymentManager instance;
    private Activity activity;
    private BillingClient billingClient;
    private Context context;
    /**
     * Incremented by both init and onDestroy. Each async call captures the value at launch, and
     * its callback runs only if the value is unchanged. Example: a query starts with token 1,
     * onDestroy raises it to 2, and the callback then sees 1 != 2 and returns without acting.
     */
    private int lifecycleToken = 0;
    /**
     * Starts true, so every check through isCurrentBillingClient fails until init runs; onDestroy
     * sets it back to true.
     */
    private boolean destroyed = true;
    /**
     * The listener's failure and cancel callbacks carry no Purchase, so these three fields
     * remember the last purchase() request to label those results. They are also the fallbacks in
     * extractProductId, extractPayload and resolveProductType.
     */
    private String lastRequestedProductId = "";
    private String lastRequestedPayload = "";
    private String lastRequestedProductType = BillingClient.ProductType.INAPP;
    /**
     * Keyed by product id and filled by queryProducts and purchase. It is read to find a
     * purchase's product type and its price for the success message, and nothing clears it.
     */
    private Map<String, ProductDetails> productDetailsCache = new HashMap<>();

    /**
     * Picks the verification key by the running package name. Before init, context is null, so the
     * global key is returned.
     */
    private String getPublicKey() {
        if (context != null && PACKAGE_NAME_GAT.equals(context.getPackageName())) {
            return PUBLIC_KEY_GAT;
        }
        return PUBLIC_KEY_GLOBAL;
    }

    /**
     * No synchronization guards the lazy creation, so callers are expected to use it from one
     * thread.
     */
    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * Can be called again for a new Activity; the token bump then invalidates callbacks still
     * pending on the previous client.
     */
    public void init(Activity activity) {
        lifecycleToken++;
        destroyed = false;
        // Ends the previous connection before replacing it, so two clients never deliver purchases
        // to this listener at the same time.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // Init OrderManager to enable automatic re-delivery
        OrderManager.getInstance().init(activity);

        Log.d(TAG, "PaymentManager initialized");

        // Initialize BillingClient
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        // Connection is asynchronous; until setup succeeds, isReady() is false and queryProducts
        // and purchase answer with failures.
        startConnection();
    }

    /**
     * Each call reuses the current client rather than building a new one. It does nothing once
     * onDestroy has nulled the client or set destroyed.
     */
    private void startConnection() {
        // Captured so the callbacks can tell whether this client is still the live one when they
        // run.
        final BillingClient currentClient = billingClient;
        final int currentToken = lifecycleToken;

        if (currentClient == null || destroyed) {
            Log.w(TAG, "startConnection skipped because BillingClient is invalid");
            return;
        }

        currentClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A setup result from a client replaced by init or ended by onDestroy must not
                // start queries on it.
                if (!isCurrentBillingClient(currentClient, currentToken)) {
                    Log.w(TAG, "Ignore stale Billing setup callback");
                    return;
                }

                // Only on a successful setup are owned purchases re-checked, which completes
                // orders left unfinished by an earlier crash or disconnect.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing Setup Finished. Connection Established.");

                    // Query pending purchases on startup to recover lost transactions
                    queryPendingPurchases(currentClient, currentToken);
                } else {
                    Log.e(TAG, "Billing Setup Failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (!isCurrentBillingClient(currentClient, currentToken)) {
                    return;
                }

                // Nothing is restarted here; the builder's automatic service reconnection is
                // relied on instead.
                Log.w(TAG, "Billing Service Disconnected. Retrying...");
                // Reconnection is left to the client's automatic service reconnection
            }
        });
    }


    /**
     * Used before any Unity message and before launching the billing UI, both of which need a live
     * Activity.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The reference equality plus token comparison identify one specific client instance from one
     * init; a fresh client built from a later init fails this check for older callbacks.
     */
    private boolean isCurrentBillingClient(BillingClient client, int token) {
        return !destroyed && client != null && client == billingClient && token == lifecycleToken;
    }

    /**
     * Adds the connection state, for calls that must actually reach the billing service.
     */
    private boolean isCurrentBillingClientReady(BillingClient client, int token) {
        return isCurrentBillingClient(client, token) && client.isReady();
    }

    /**
     * Returns false and drops the message when the Activity is finishing or gone, so results
     * produced after teardown never reach Unity.
     */
    private boolean sendUnityMessage(String message) {
        if (!isActivityAlive()) {
            Log.w(TAG, "Skip Unity callback because Activity is not alive: " + message);
            return false;
        }

        CocLibrary.getInstance(activity).Android2Unity(message);
        return true;
    }

    // 与 Unity 对接，查询商品详情
    public void queryProducts(List<String> skuList, String productType) {
        Log.d(TAG, "queryProducts called: " + skuList + ", type: " + productType);

        // Captured before the readiness check so the callback is validated against the same client
        // that ran the query.
        final BillingClient currentClient = billingClient;
        final int currentToken = lifecycleToken;
        // When not ready, Unity still gets an empty details list, so a caller waiting for the
        // event is always answered.
        if (!isCurrentBillingClientReady(currentClient, currentToken)) {
            Log.e(TAG, "BillingClient not ready");
            // Send empty result to Unity
            sendSkuDetails(Collections.emptyList(), productType);
            return;
        }

        // Every id gets the same productType, so one call cannot mix in-app products and
        // subscriptions.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(productType)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // Results are cached before being sent, which later lets resolveProductType and
        // sendPurchaseSuccess work on purchases made from this list.
        currentClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            if (!isCurrentBillingClient(currentClient, currentToken)) {
                Log.w(TAG, "Ignore stale queryProducts callback");
                return;
            }

            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            // A failed query is reported to Unity as an empty list, the same shape as a product
            // that does not exist.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                for (ProductDetails details : productDetailsList) {
                    productDetailsCache.put(details.getProductId(), details);
                }
                sendSkuDetails(productDetailsList, productType);
            } else {
                Log.e(TAG, "Query Failed: " + billingResult.getDebugMessage());
                sendSkuDetails(Collections.emptyList(), productType);
            }
        });
    }

    public void purchase(String productId, String payload, String productType) {
        Log.d(TAG, "purchase called: " + productId + ", payload: " + payload + ", type: " + productType);
        // Cached first so failures reported from here and later listener callbacks can name this
        // product and payload.
        cacheLastRequestedOrder(productId, payload, productType);

        if (!isActivityAlive()) {
            Log.e(TAG, "Activity is not alive, abort purchase");
            sendPurchaseFail("Activity is not alive", BillingClient.BillingResponseCode.ERROR, productId, payload);
            return;
        }

        final BillingClient currentClient = billingClient;
        final int currentToken = lifecycleToken;
        // Reports failure with code -1 at once instead of waiting for the reconnection it
        // requests.
        if (!isCurrentBillingClientReady(currentClient, currentToken)) {
            Log.e(TAG, "BillingClient not ready. Reconnecting...");
            startConnection();
            // Return a failure so Unity can retry
            sendPurchaseFail("BillingClient not ready", -1, productId, payload);
            return;
        }

        // Query ProductDetails first
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // Product details are fetched fresh on every purchase; the cache is written here but never
        // read to skip this query.
        currentClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            // Checks readiness as well as currency, since launchBillingFlow below needs a
            // connected client.
            if (!isCurrentBillingClientReady(currentClient, currentToken)) {
                Log.w(TAG, "Ignore stale purchase query callback");
                return;
            }

            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            if (!isActivityAlive()) {
                Log.w(TAG, "Activity is not alive after product query, abort launchBillingFlow");
                sendPurchaseFail("Activity is not alive", BillingClient.BillingResponseCode.ERROR, productId, payload);
                return;
            }

            // Only the first returned product is used, which matches the single-item query built
            // above.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
                ProductDetails productDetails = productDetailsList.get(0);
                productDetailsCache.put(productDetails.getProductId(), productDetails);
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;

                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails);

                // For subscriptions, we need an offer token. Pick the first one.
                if (BillingClient.ProductType.SUBS.equals(productType)) {
                    // A subscription cannot be launched without an offer token, so the first offer
                    // is used and a product with no offers fails as ITEM_UNAVAILABLE.
                    if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                        productDetailsParamsBuilder.setOfferToken(offerToken);
                    } else {
                        // Subscription offer not found
                        sendPurchaseFail("Subscription offer not found", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, productId, payload);
                        return;
                    }
                }

                productDetailsParamsList = Collections.singletonList(productDetailsParamsBuilder.build());

                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList);

                // Add payload if available
                if (payload != null && !payload.isEmpty()) {
                    // An empty or null payload is left out, so purchases made without one carry no
                    // account identifiers, which the subscription branch of handlePurchase relies
                    // on.
                    flowParamsBuilder.setObfuscatedAccountId(payload);
                }

                BillingResult launchResult = currentClient.launchBillingFlow(activity, flowParamsBuilder.build());
                // Only a launch failure is reported here; a successful launch reports its result
                // through onPurchasesUpdated.
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    sendPurchaseFail(launchResult.getDebugMessage(), launchResult.getResponseCode(), productId, payload);
                }
            } else {
                Log.e(TAG, "Product not found: " + productId);
                sendPurchaseFail("Product not found: " + productId, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, productId, payload);
            }
        });
    }

    // 处理从 Google Play 返回的购买结果
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Play can deliver updates after teardown, and they are dropped here.
        if (destroyed) {
            Log.w(TAG, "Ignore purchase update because PaymentManager is destroyed");
            return;
        }

        // OK with a null list produces no message at all.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle user cancellation
            Log.i(TAG, "User canceled purchase");
            // The cancel result has no Purchase, so the last requested product and payload
            // identify which order was cancelled.
            sendPurchaseFail("user canceled", billingResult.getResponseCode(), lastRequestedProductId, lastRequestedPayload);
        } else {
            Log.e(TAG, "Purchase failed: " + billingResult.getDebugMessage());
            sendPurchaseFail(billingResult.getDebugMessage(), billingResult.getResponseCode(), lastRequestedProductId, lastRequestedPayload);
        }
    }

    private void handlePurchase(Purchase purchase) {
        handlePurchase(purchase, null);
    }

    /**
     * productType is null when called from onPurchasesUpdated and is the queried type when called
     * from queryPendingPurchasesByType.
     */
    private void handlePurchase(Purchase purchase, String productType) {
        if (destroyed) {
            Log.w(TAG, "Ignore purchase because PaymentManager is destroyed");
            return;
        }

        // Verify signature
        boolean valid = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
        // A purchase whose signature fails is never acknowledged or consumed and is reported to
        // Unity as a failure.
        if (!valid) {
            Log.e(TAG, "Invalid Signature. Purchase verification failed.");
            sendPurchaseFail("invalid signature", BillingClient.BillingResponseCode.ERROR, extractProductId(purchase), extractPayload(purchase));
            return;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Without a given type, the type comes from the product cache or, failing that, from
            // the last purchase request.
            String resolvedProductType = productType == null || productType.isEmpty()
                    ? resolveProductType(purchase)
                    : productType;

            // Subscriptions are acknowledged, not consumed, so they stay owned and keep coming
            // back from queryPendingPurchases.
            if (BillingClient.ProductType.SUBS.equals(resolvedProductType)) {
                // Subscription handling: acknowledge on the client first.
                if (!purchase.isAcknowledged()) {
                    // On success, acknowledge itself sends the success message.
                    acknowledge(purchase);
                } else {
                    // An already acknowledged subscription is re-reported only when it carries a
                    // payload. Since pending purchases are re-queried on every successful
                    // connection, such a subscription is reported again each time.
                    String payload = "";
                    if (purchase.getAccountIdentifiers() != null) {
                        payload = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                    }
                    if (payload == null || payload.isEmpty()) {
                        // This is a subscription bought with old SDK (no payload).
                        // It is already acknowledged, so it is not delivered again.
                        Log.i(TAG, "Skipping acknowledged subscription without payload (old SDK): " + purchase.getOrderId());
                    } else {
                        Log.i(TAG, "Acknowledged subscription with payload, retrying delivery: " + purchase.getOrderId());
                        sendPurchaseSuccess(purchase);
                    }
                }
            } else {
                // Consumable/Inapp handling
                if (!purchase.isAcknowledged()) {
                    // consume sends the success message from its callback, after the consume call
                    // returns.
                    consume(purchase);
                } else {
                    // Re-verify/Re-credit
                    sendPurchaseSuccess(purchase);
                }
            }
        } else {
            // Covers states other than PURCHASED, such as PENDING from onPurchasesUpdated; the
            // pending query path filters those out before calling here.
            sendPurchaseFail("purchase state is not purchased", BillingClient.BillingResponseCode.ERROR, extractProductId(purchase), extractPayload(purchase));
        }
    }

    private void acknowledge(Purchase purchase) {
        // Guards against double acknowledgement when handlePurchase's snapshot is out of date; the
        // order is simply reported as a success.
        if (purchase.isAcknowledged()) {
            sendPurchaseSuccess(purchase);
            return;
        }

        final BillingClient currentClient = billingClient;
        final int currentToken = lifecycleToken;
        // When skipped, nothing is sent to Unity; the purchase stays unacknowledged and is found
        // again by the next queryPendingPurchases.
        if (!isCurrentBillingClientReady(currentClient, currentToken)) {
            Log.w(TAG, "Skip acknowledge because BillingClient is not ready");
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The Purchase is captured by the callback, so the success message is built from the
        // object passed in rather than a refreshed one.
        currentClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (!isCurrentBillingClient(currentClient, currentToken)) {
                    Log.w(TAG, "Ignore stale acknowledge callback");
                    return;
                }

                // Unity is told of success only after Play confirms the acknowledgement.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    sendPurchaseSuccess(purchase);
                } else {
                    Log.e(TAG, "Acknowledge failed: " + billingResult.getDebugMessage());
                    sendPurchaseFail(billingResult.getDebugMessage(), billingResult.getResponseCode(), extractProductId(purchase), extractPayload(purchase));
                }
            }
        });
    }

    /**
     * Public, so it can also be called directly; it still needs the current ready client.
     */
    public void consume(Purchase purchase) {
        Log.d(TAG, "consume called for token: " + purchase.getPurchaseToken());
        final BillingClient currentClient = billingClient;
        final int currentToken = lifecycleToken;
        // A skipped consume sends nothing to Unity, and the purchase stays owned until a later
        // query finds it.
        if (!isCurrentBillingClientReady(currentClient, currentToken)) {
            Log.w(TAG, "Skip consume because BillingClient is not ready");
            return;
        }

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // The token passed back by the callback is not used; the success message is built from the
        // captured Purchase.
        currentClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (!isCurrentBillingClient(currentClient, currentToken)) {
                Log.w(TAG, "Ignore stale consume callback");
                return;
            }

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Consumption success or already consumed (code 8)");
            } else {
                Log.e(TAG, "Consumption failed: " + billingResult.getDebugMessage() + " code: " + billingResult.getResponseCode());
            }

            // Always notify Unity of success, whatever the consume result
            sendPurchaseSuccess(purchase);
        });
    }

    /**
     * Passes the current Activity, so this form always passes the stale-Activity check in
     * onDestroy(Activity).
     */
    public void onDestroy() {
        onDestroy(activity);
    }

    public void onDestroy(Activity activity) {
        // Stops an old Activity's late onDestroy from tearing down the client a newer Activity set
        // up through init.
        if (activity != this.activity) {
            Log.w(TAG, "Ignore onDestroy from stale Activity");
            return;
        }

        // Bumping the token together with setting destroyed makes every pending callback of the
        // ended client return early.
        lifecycleToken++;
        destroyed = true;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        this.activity = null;
    }

    /**
     * Public entry that checks against the current client and token at call time.
     */
    public void queryPendingPurchases() {
        queryPendingPurchases(billingClient, lifecycleToken);
    }

    // 同时检查 INAPP 和 SUBS，找回所有未处理订单
    private void queryPendingPurchases(BillingClient client, int token) {
        // Does nothing while disconnected; startConnection runs this again after each successful
        // setup.
        if (!isCurrentBillingClientReady(client, token)) {
            Log.e(TAG, "queryPendingPurchases: BillingClient not ready");
            return;
        }

        // Query in-apps
        queryPendingPurchasesByType(client, token, BillingClient.ProductType.INAPP);
        // Query subs
        queryPendingPurchasesByType(client, token, BillingClient.ProductType.SUBS);
    }

    /**
     * Builds the JSON array Unity receives; an empty list gives an empty array, not an error.
     */
    private void sendSkuDetails(List<ProductDetails> productDetailsList, String productType) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (ProductDetails details : productDetailsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", details.getProductId());
                jsonObject.put("type", details.getProductType());
                jsonObject.put("title", details.getTitle());
                jsonObject.put("description", details.getDescription());

                // Handle One-Time Purchase Pricing and Subscription Pricing
                if (details.getOneTimePurchaseOfferDetails() != null) {
                    // Play price micros are millionths of the currency unit, so a product priced
                    // 1.99 gives 1990000.
                    jsonObject.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    jsonObject.put("priceAmountMicros", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    // The same value is written under a second, capitalized key, so readers using
                    // either spelling find it.
                    jsonObject.put("PriceAmountMicros", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    jsonObject.put("priceCurrencyCode", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                } else if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                    // Use first offer for simplicity in display
                    ProductDetails.SubscriptionOfferDetails offer = details.getSubscriptionOfferDetails().get(0);
                    // A subscription's price comes from the first pricing phase of its first
                    // offer. If that offer has no phases, no price keys are written for the
                    // product.
                    if (offer.getPricingPhases().getPricingPhaseList() != null && !offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                        ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                        jsonObject.put("price", phase.getFormattedPrice());
                        jsonObject.put("priceAmountMicros", phase.getPriceAmountMicros());
                        jsonObject.put("PriceAmountMicros", phase.getPriceAmountMicros());
                        jsonObject.put("priceCurrencyCode", phase.getPriceCurrencyCode());
                    }
                }
                jsonArray.put(jsonObject);
            }

            Log.d(TAG, "Got SKU Details: " + jsonArray.toString());

            // if type is SUBS -> "SubsSkuDetails" else "SkuDetails"
            HashMap<String, Object> parameters = new HashMap<>();
            // The details array is sent as a JSON string inside the message parameters, not as a
            // nested object.
            parameters.put("details", jsonArray.toString());
            // The event name tells Unity which query the list answers, since in-app and
            // subscription results arrive separately.
            String event = BillingClient.ProductType.SUBS.equals(productType) ? "SubsSkuDetails" : "SkuDetails";
            // Any exception while building the JSON goes to the catch below, and Unity then
            // receives no details event for this query.
            sendUnityMessage(CocUtils.BuildMessage(event, parameters));

        } catch (Exception e) {
            Log.e(TAG, "Error querying SKU details", e);
        }
    }

    /**
     * Does not recheck readiness itself and relies on queryPendingPurchases having done so. The
     * two calls made from there run in parallel, and their callbacks may come back in either
     * order.
     */
    private void queryPendingPurchasesByType(BillingClient client, int token, @BillingClient.ProductType String productType) {
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                (billingResult, purchases) -> {
                    // Runs only for the client and lifecycle that started the query.
                    if (!isCurrentBillingClient(client, token)) {
                        Log.w(TAG, "Ignore stale queryPendingPurchases callback");
                        return;
                    }

                    // Only PURCHASED entries are handed on, so pending payments are left alone
                    // until they complete.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchases != null && !purchases.isEmpty()) {
                            Log.i(TAG, "queryPendingPurchases(" + productType + "): Found " + purchases.size() + " pending purchases.");
                            for (Purchase purchase : purchases) {
                                // Ensure we only process PURCHASED items
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    // Trigger logic to Ack or Consume or Deliver
                                    handlePurchase(purchase, productType);
                                }
                            }
                        } else {
                            Log.i(TAG, "queryPendingPurchases(" + productType + "): No pending purchases found.");
                        }
                    } else {
                        Log.e(TAG, "queryPendingPurchases(" + productType + ") failed: " + billingResult.getDebugMessage());
                    }
                });
    }

    /**
     * Null product ids and payloads become empty strings, and a missing type becomes INAPP, so the
     * fallback getters never return null.
     */
    private void cacheLastRequestedOrder(String productId, String payload, String productType) {
        lastRequestedProductId = productId == null ? "" : productId;
        lastRequestedPayload = payload == null ? "" : payload;
        lastRequestedProductType = productType == null || productType.isEmpty() ? BillingClient.ProductType.INAPP : productType;
    }

    /**
     * Used only for failure reports, where the purchase may lack products; the last requested
     * product fills the gap.
     */
    private String extractProductId(Purchase purchase) {
        if (purchase != null
                && purchase.getProducts() != null
                && !purchase.getProducts().isEmpty()) {
            String productId = purchase.getProducts().get(0);
            // Only the first product is reported, even when a purchase holds several.
            return productId == null ? lastRequestedProductId : productId;
        }
        return lastRequestedProductId;
    }

    /**
     * A purchase without an account id, or with an empty one, takes the payload of the last
     * request.
     */
    private String extractPayload(Purchase purchase) {
        if (purchase != null && purchase.getAccountIdentifiers() != null) {
            String payload = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            if (payload != null && !payload.isEmpty()) {
                return payload;
            }
        }
        return lastRequestedPayload;
    }

    /**
     * The first product found in the cache with a type decides. A purchase whose products were
     * never queried in this process falls back to the last request's type, which is INAPP unless
     * purchase() said otherwise.
     */
    private String resolveProductType(Purchase purchase) {
        if (purchase != null && purchase.getProducts() != null) {
            for (String productId : purchase.getProducts()) {
                ProductDetails details = productDetailsCache.get(productId);
                if (details != null
                        && details.getProductType() != null
                        && !details.getProductType().isEmpty()) {
                    return details.getProductType();
                }
            }
        }
        return lastRequestedProductType;
    }

    /**
     * The parameter keys match those of sendPurchaseSuccess, which always sends code 0, so Unity
     * can tell the two results apart by code.
     */
    private void sendPurchaseFail(String msg, int responseCode, String productId, String payload) {
        HashMap<String, Object> parameters = new HashMap<>();
        // Keep code != 0 for failure
        // -1 for BillingClient not ready, user cancelled uses SDK's error code
        parameters.put("code", responseCode);
        parameters.put("msg", msg == null ? "failed" : msg);
        parameters.put("pbid", productId == null ? "" : productId);
        parameters.put("extra", payload == null ? "" : payload);
        // Like every message, this is dropped when the Activity is not alive.
        sendUnityMessage(CocUtils.BuildMessage("Brasaria_PaymentFail", parameters));
    }

    private void sendPurchaseSuccess(Purchase purchase) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("code", 0);
        parameters.put("msg", "success");

        // Extract Product ID
        String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
        // An empty product list gives an empty pbid; the optional price lookup below is then
        // skipped.
        parameters.put("pbid", productId);

        // Extract Payload (from obfuscatedAccountId)
        String payload = "";
        if (purchase.getAccountIdentifiers() != null) {
            payload = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        }
        // Normalized so the JSON fields and saveOrder below never get null.
        if (payload == null) payload = "";
        parameters.put("extra", payload);

        //--- 构建包含JSON对象的 sdkPayInfo ---//
        try {
            // 1. 构建最外层的 JSON 对象
            JSONObject sdkPayInfoJson = new JSONObject();

            // 2. 构建 'common' 对象
            JSONObject commonJson = new JSONObject();
            commonJson.put("serviceId", "YOUR_SERVICE_ID");
            commonJson.put("channelId", "YOUR_CHANNEL_ID");
            commonJson.put("deviceGroupId", "0000");
            commonJson.put("localeId", "11");

            // 2.1 构建 'common.device' 对象
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("mac", "");
            deviceJson.put("idfa", "");
            deviceJson.put("deviceUniqueId", "");
            deviceJson.put("phoneNum", "");
            // When the Activity is gone the device id is left empty, since CocLibrary is reached
            // only through a live Activity.
            String deviceUdId = isActivityAlive() ? CocLibrary.getInstance(activity).getDeviceUdId() : "";
            deviceJson.put("deviceUdId", deviceUdId);

            commonJson.put("device", deviceJson);
            sdkPayInfoJson.put("common", commonJson);

            // 3. 构建 'options' 对象
            JSONObject optionsJson = new JSONObject();
            optionsJson.put("propId", productId);
            optionsJson.put("extendParams", payload);
            optionsJson.put("payType", "0");
            optionsJson.put("sdkVersion", "3.5.0.10605.013");

            // Get real game version
            String gameVersion = "";
            try {
                if (context != null) {
                    // A failed lookup is ignored and leaves the version empty, so it never blocks
                    // the success message.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    gameVersion = pInfo.versionName;
                }
            } catch (Exception e) {
                // ignore
            }
            optionsJson.put("gameClientVersion", gameVersion);

            // 3.1 构建 'options.data' 对象
            JSONObject dataJson = new JSONObject();
            dataJson.put("ssid", "");
            dataJson.put("result", 1);
            // The order id from Play goes into other_ssid; the original JSON and signature go in
            // beside it for checking elsewhere.
            dataJson.put("other_ssid", purchase.getOrderId());
            dataJson.put("goodid", productId);
            dataJson.put("sign", "");
            dataJson.put("purchase_Info", purchase.getOriginalJson());
            dataJson.put("purchase_sign", purchase.getSignature());

            // Populate real price info
            String formattedPrice = "";
            String priceCurrency = "";
            // Price fields are filled only for a product in the cache that has one-time offer
            // details, so subscriptions and uncached products send empty price strings.
            if (!productId.isEmpty() && productDetailsCache.containsKey(productId)) {
                ProductDetails details = productDetailsCache.get(productId);
                if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
                    formattedPrice = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    priceCurrency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                }
            }

            dataJson.put("price", ""); 
            dataJson.put("localCurrencyCode", priceCurrency);
            dataJson.put("localPrice", formattedPrice);

            optionsJson.put("data", dataJson);
            optionsJson.put("adjustAdid", CocLibrary.AdjustAdid);
            optionsJson.put("appInstanceId", "");
            optionsJson.put("appsflyerId", "");

            sdkPayInfoJson.put("options", optionsJson);

            // 4. 将构建好的完整 JSON 对象转换为字符串，并放入 parameters
            parameters.put("sdkPayInfo", sdkPayInfoJson.toString());

        } catch (Exception e) {
            Log.e(TAG, "Json Error constructing sdkPayInfo", e);
        }

        // Delegate with sdkPayInfo to OrderManager for cache
        OrderManager.getInstance().saveOrder(productId, payload, parameters.get("sdkPayInfo") != null ? parameters.get("sdkPayInfo").toString() : "");
        // The order is saved before Unity is notified, so the record exists even when
        // sendUnityMessage drops the message because the Activity is gone. If building the JSON
        // failed, the order is saved with an empty sdkPayInfo.
        Log.d(TAG, "Order cached to DB: " + productId);

        // Notify Unity of success
        sendUnityMessage(CocUtils.BuildMessage("Brasaria_PaymentSuccess", parameters));
    }


    /**
     * Returns false instead of throwing for missing data or a key that does not parse, so
     * handlePurchase treats both as an invalid signature.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        String publicKey = getPublicKey();
        // Checked here and again in verifyPurchase, so both entry points refuse empty input.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        try {
            // The IOException from a key that does not parse is caught below and logged as a
            // verification failure.
            return Security.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Error during signature verification.", e);
            return false;
        }
    }

    // 安全工具类，用于处理签名验证
    // Class to handle the base-64 decoding of our application's public key.
    static class Security {
        private static final String KEY_FACTORY_ALGORITHM = "RSA";
        /**
         * The signature is RSA over a SHA-1 digest of the purchase's original JSON text.
         */
        private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

        /**
         * Decodes the key, then verifies; missing input returns false before any decoding.
         */
        public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
                Log.e(TAG, "Purchase verification failed: missing data.");
                return false;
            }

            // The key is decoded again on every verification; nothing is cached.
            PublicKey key = Security.generatePublicKey(base64PublicKey);
            return Security.verify(key, signedData, signature);
        }

        /**
         * The string is Base64 of an X.509 SubjectPublicKeyInfo, which is what X509EncodedKeySpec
         * expects.
         */
        public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
            try {
                byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
                return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                // This should never happen.
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                // An unparsable key becomes an IOException, which verifyValidSignature turns into
                // false.
                Log.e(TAG, "Invalid key specification.");
                throw new IOException("Invalid Key Specification: " + e);
            }
        }

        /**
         * Returns false for bad Base64, a wrong key type, a signature error or a mismatch; only a
         * missing algorithm throws.
         */
        public static boolean verify(PublicKey publicKey, String signedData, String signature) {
            Signature sig;
            byte[] signatureBytes;
            try {
                // The Play signature arrives Base64 encoded and must be decoded to raw bytes
                // first.
                signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Base64 decoding failed.");
                return false;
            }

            try {
                sig = Signature.getInstance(SIGNATURE_ALGORITHM);
                sig.initVerify(publicKey);
                // getBytes() uses the platform default charset, which must match the bytes Play
                // signed for verification to pass.
                sig.update(signedData.getBytes());
                if (!sig.verify(signatureBytes)) {
                    Log.e(TAG, "Signature verification failed.");
                    return false;
                }
                return true;
            } catch (NoSuchAlgorithmException e) {
                // This should never happen.
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key verification.");
            } catch (SignatureException e) {
                Log.e(TAG, "Signature exception.");
            }
            // Reached only from the InvalidKeyException and SignatureException handlers, which log
            // and fall through.
            return false;
        }
    }

    /**
     * getPublicKey compares the running package name with this constant to choose between the two
     * keys below.
     */
    private static final String PACKAGE_NAME_GAT = "com.ratinggame.cocglb.gplay";

    /**
     * Base64 RSA public keys in X.509 form, passed to Security.generatePublicKey; which one is
     * used depends only on the package check in getPublicKey.
     */
    private static final String PUBLIC_KEY_GAT = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl8fNXOJ6zMsd96X1+1MlakqaF/TcEhjtfg4voSuYvmlMRZOLrXG5mj35SlFYqtzqaOqtjnqdsh7adLHk9u6zkD2GAXPG4Wu8nTxuIJMF75qKx1nVJ6MPdsVYxZJA0OiT7HpAMVqvW5YckSq1sAoYRBwIJ2ShdNzsdTZp+OWax4kLKyiecIVj/7zphXmRY2hapxApJHFrblsfsb3LyKHTcRD29yLUlL2AZbz7crzEEWDGpvZRaTYvGaKi380jBNX/SPDPQEXOk1m0J5OB6W+xAR6NB5TqwQhdD7M7OSH55akuacA7CeOZB/iaqJj2cwUKh2G3w0MNLiPI4eBFPwJCYwIDAQAB";
    private static final String PUBLIC_KEY_GLOBAL = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtV7sHc6tOU3zEe2k2QI7XupnL6S+FQsnrb71juyTAWuR8zMULPhLrp18GIP/dHkmQ6C99k2YoNddigTrJ76Ukgn/3h79PFzRT0FFgty0k/n9jluRRGo+M/Dkp7y8zCj6CtHPK9GChN6Yt7kfdpiEhMtADXKQrVQvTR/h4SsJRzLFI3IgwpBfTM/UQtOt+kcQi6F/rKi/OdKCIXStRl84wd+l6V9aM99V51/oy+uQjiGoLuzF3W0cmPijW4eVpkHe9JqnGOBuG+d0qZYhFuTNWeK2tvmi3z3Vg+10bO1dqHNIDagSrVDIxoMTt/rl6kFj3/yV06Jz/X/Eq8xOG0/TiwIDAQAB";

}
