/*
 * Checks payments, product details and the cached order list. Purchases report failure through
 * Brasaria_PaymentFail, with the product id and order id echoed back. OrderManager is a shared
 * instance that the calls read: orders saved on it directly show up in the query calls and can be
 * deleted by product and extra. An order is stored once for each pair of product id and extra.
 */
package net.cyrara.coc;

import static net.cyrara.coc.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.cyrara.order.OrderManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    @Rule
    public final UnityHost host = new UnityHost();

    @Test
    public void googlePlayPurchaseEndsUnpaid() throws Exception {
        // The Google purchase ends with code 1. The answer carries prop_id as pbid and extra
        // unchanged.
        JSONObject fail = sent(host.play("SdkPay {\"platform\":\"google\",\"prop_id\":\"coin_100\",\"extra\":\"order-1\"}"), "Brasaria_PaymentFail");
        assertEquals(1, fail.getInt("code"));
        assertEquals("coin_100", fail.getString("pbid"));
        assertEquals("order-1", fail.getString("extra"));
    }

    @Test
    public void withoutTypeAnInAppProductIsBought() throws Exception {
        // With no type, vip_month is looked up as an in-app product; it exists only as a
        // subscription, so it is not found. With extra empty and cpOrderId "o-3", extra in the
        // answer is "o-3".
        JSONObject inapp = sent(host.play("SdkPay {\"platform\":\"google\",\"prop_id\":\"vip_month\",\"cpOrderId\":\"o-3\",\"extra\":\"\"}"), "Brasaria_PaymentFail");
        assertEquals("Product not found: vip_month", inapp.getString("msg"));
        assertEquals("o-3", inapp.getString("extra"));
    }

    @Test
    public void storesWithoutTheirModulesAnswerModuleNotFound() throws Exception {
        assertEquals("huawei module not found", sent(host.play("SdkPay {\"platform\":\"huawei\",\"prop_id\":\"coin_100\"}"), "Brasaria_PaymentFail").getString("msg"));
        // "OneStore" in mixed case is matched, and like huawei it fails because the module is not
        // found.
        assertEquals("oneStore module not found", sent(host.play("SdkPay {\"platform\":\"OneStore\",\"prop_id\":\"coin_100\"}"), "Brasaria_PaymentFail").getString("msg"));
    }

    @Test
    public void skuDetailsAreTheStoresDetailsForThoseIds() throws Exception {
        // Ids are split on commas with the spaces trimmed. Of "coin_550, unknown,vip_month", only
        // coin_550 is an in-app product, priced $4.99, which is 4,990,000 micros.
        JSONArray inapp = new JSONArray(sent(host.play("SdkSkuDetails coin_550, unknown,vip_month"), "SkuDetails").getString("details"));
        assertEquals(1, inapp.length());
        assertEquals("$4.99", inapp.getJSONObject(0).getString("price"));
        assertEquals(4990000, inapp.getJSONObject(0).getLong("priceAmountMicros"));
        JSONArray subs = new JSONArray(sent(host.play("SdkSubsSkuDetails vip_month"), "SubsSkuDetails").getString("details"));
        assertEquals("VIP Pass", subs.getJSONObject(0).getString("title"));
        // A list of only spaces and a comma gives an empty array, sent as the text "[]".
        assertEquals("[]", sent(host.play("SdkSkuDetails  , "), "SkuDetails").getString("details"));
    }

    @Test
    public void cachedOrdersAreListedAndDeleted() throws Exception {
        // With no cached orders, the sync query returns an empty string.
        assertTrue(host.play("QueryCacheOrderSync x").contains("returned: \n"));
        OrderManager.getInstance().saveOrder("coin_100", "order-0", "{}");
        OrderManager.getInstance().saveOrder("coin_550", "order-1", "{}");
        JSONArray orders = sent(host.play("SdkPayQuery google"), "QueryCacheOrder").getJSONArray("orders");
        assertEquals(2, orders.length());
        // An order is deleted by propId together with extend_params matched against its extra. The
        // text after the last "returned: " is the final query, which no longer lists coin_100.
        String out = host.play("QueryCacheOrderSync x",
                "DeleteCacheOrder {\"propId\":\"coin_100\",\"extend_params\":\"order-0\"}", "QueryCacheOrderSync x");
        assertTrue(out, out.contains("\"productId\":\"coin_100\",\"extra\":\"order-0\""));
        String last = out.substring(out.lastIndexOf("returned: "));
        assertFalse(last, last.contains("coin_100"));
        assertTrue(last, last.contains("\"productId\":\"coin_550\",\"extra\":\"order-1\""));
    }

    @Test
    public void anOrderIsKeptOncePerProductAndExtra() throws Exception {
        OrderManager orders = OrderManager.getInstance();
        assertTrue(orders.saveOrder("coin_100", "order-0", "{\"a\":1}"));
        // A second save with the same product and extra returns false and keeps the first
        // sdkPayInfo ({"a":1}). A different extra counts as a new order, making two.
        assertFalse(orders.saveOrder("coin_100", "order-0", "{\"a\":2}"));
        assertTrue(orders.saveOrder("coin_100", "order-1", "{}"));
        assertEquals(2, OrderManager.getOrderList().size());
        for (Map<String, Object> order : OrderManager.getOrderList()) {
            if (order.get("extra").equals("order-0")) assertEquals("{\"a\":1}", order.get("sdkPayInfo"));
        }
    }
}
