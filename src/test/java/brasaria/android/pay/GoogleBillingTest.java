/*
 * Drives Google Play billing through the channel that the SDK start hands out, against a store
 * where nothing is paid and no purchase passes its signature check. Covers purchases and their
 * repeat guard, queries, SKU and subscription details, and the promotion, points, early-access and
 * pre-registration code flows. Results are read from the game callbacks recorded by SdkHost, from
 * the captured log in host.out, and from the text of the reminder dialog on top. Redemptions past
 * the signature check are reached by calling private static methods through reflection.
 * OwnedPurchases holds the store's purchases and is cleared before each test.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.channels.Google.Brasaria_Google_Charging;
import brasaria.android.channels.Google.Brasaria_Google_Pay;
import brasaria.android.channels.Tstore.Brasaria_Tstore_Pay;

import com.android.billingclient.api.OwnedPurchases;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import platformserver.PlatformServer;

/** Google Play billing through the channel the SDK start hands out; the store answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    /**
     * A fixed delivery URL handed to the code offers and the pre-registration consume; no test
     * checks requests made to it.
     */
    private static final String DELIVER = "http://127.0.0.1/deliver";
    private PlatformServer server;
    private SdkHost host;
    private Brasaria_Base_Charging channel;
    private Brasaria_Tstore_Pay.TstorePayListener listener;

    @Before
    public void start() {
        // Cleared first so purchases given by an earlier test are not still owned.
        OwnedPurchases.clear();
        server = PlatformServer.start();
        host = new SdkHost().init();
        // Taken after init(), so it is the channel the SDK start chose.
        channel = Brasaria_Channels_Manage.getInstance().getChannel();
        // A recording listener: its calls land in host.callbacks as strings shaped like
        // payFail[103, coin_100, order-1, 1, ...].
        listener = host.recording(Brasaria_Tstore_Pay.TstorePayListener.class);
    }

    @After
    public void stop() {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        server.stop();
    }

    // ---------------------------------------------------------------- purchase and query

    @Test
    public void aPurchaseIsLoggedAndEndsUnpaid() {
        // pay() first waits out any running guard, so this purchase is the only one in progress.
        pay("coin_100", 0, "order-1").settleUntil("payFail");
        assertTrue(host.callbacks.toString(), host.callbacks.toString().contains("payFail[103, coin_100, order-1, 1, "));
        // The PayStart event is logged as JSON whose eventParams is itself an escaped JSON string,
        // hence the doubled backslashes.
        assertTrue(host.settleUntil("PayStart").out.toString().contains("{\"eventKey\":\"PayStart\",\"eventParams\":\"{\\\"propId\\\":\\\"coin_100\\\""));
    }

    @Test
    public void aRepeatWithinTwoSecondsAnUnsoldSkuAndAnInAppSkuAsSubscriptionFail() {
        pay("coin_100", 0, "order-1");
        // Called directly, without pay()'s wait, so it falls inside the guard of order-1 and is
        // answered PayRepeatClick[-1, coin_550, order-2].
        Brasaria_Google_Pay.startPay(host.activity, "coin_550", 0, "order-2", listener);
        assertTrue(host.callbacks.contains("PayRepeatClick[-1, coin_550, order-2]"));
        // gem_999 is not sold, and coin_100 as type 1 asks for an in-app SKU as a subscription;
        // both fail with -4.
        pay("gem_999", 0, "order-3").settleUntil("payFail[-4, gem_999");
        pay("coin_100", 1, "order-4").settleUntil("payFail[-4, coin_100");
        assertTrue(host.callbacks.toString(), host.callbacks.contains("payFail[-4, gem_999, order-3, 999, ]"));
        assertTrue(host.callbacks.toString(), host.callbacks.contains("payFail[-4, coin_100, order-4, 999, ]"));
    }

    @Test
    public void aQueryDeliversNoPurchaseWhoseSignatureFails() throws Exception {
        Purchase bought = OwnedPurchases.give("coin_100", "GPA.1", "order-1");
        Brasaria_Google_Pay.startQuery(host.activity, listener);
        // The given purchase carries no valid signature, so the query stops at the check and sends
        // no querySuccess.
        assertTrue(host.settleUntil("verifyValidSignature is fail").out.toString().contains("verifyValidSignature is fail"));
        assertFalse(host.callbacks.toString().contains("querySuccess"));
        // The purchase is still owned, so a failed check does not consume it.
        assertTrue(OwnedPurchases.owns(bought));
    }

    // ---------------------------------------------------------------- SKU details

    @Test
    public void skuDetailsOfTheListedIdsReachTheGame() throws Exception {
        // Three ids are asked for, but only coin_550 comes back: gem_999 is unknown and vip_month
        // is a subscription.
        channel.Channel_Spreads("SkuDetails", "coin_550", "gem_999", "vip_month");
        JSONArray details = new JSONArray(spread("SkuDetails"));
        assertEquals(1, details.length());
        assertEquals("coin_550", details.getJSONObject(0).getString("productId"));
        assertEquals("$4.99", details.getJSONObject(0).getString("price"));
        // Micros are the price times 1,000,000: $4.99 gives 4990000.
        assertEquals(4990000, details.getJSONObject(0).getLong("priceAmountMicros"));
    }

    @Test
    public void subscriptionDetailsAreOfSubscriptionsAndUnknownIdsGetAnEmptyAnswer() throws Exception {
        // Of vip_month and coin_100, only the subscription is returned; a lone unknown id then
        // yields the empty array "[]".
        channel.Channel_Spreads("SubsSkuDetails", "vip_month", "coin_100");
        JSONArray subs = new JSONArray(spread("SubsSkuDetails"));
        assertEquals(1, subs.length());
        assertEquals("VIP Pass", subs.getJSONObject(0).getString("title"));
        channel.Channel_Spreads("SkuDetails", "gem_999");
        assertEquals("[]", spread("SkuDetails"));
    }

    // ---------------------------------------------------------------- code purchases

    @Test
    public void aCodeTheServerListsIsOfferedButAnUnsignedOneIsNotRedeemed() throws Exception {
        // Code offers need a logged-in user, so each code test logs in first.
        login();
        Purchase points = OwnedPurchases.give("points_300", "GPA.2", "");
        Brasaria_Google_Pay.startQuery(host.activity, listener);
        offer("CheckGooglePointsCode", "brasaria_googlelib_pointscode_msg");
        // The server's code list is requested and answered; the points offer opens only after that
        // reply.
        assertTrue(host.out.toString().contains("/uPay/googleCodeMgr.do 0101 -> 21000"));
        host.click("brasaria_us_reminderbox_confirm");
        assertTrue(host.settleUntil("verifyValidSignature is fail").out.toString().contains("verifyValidSignature is fail"));
        // The unsigned points purchase never reaches the 0103 request, sends no callback and stays
        // owned.
        assertFalse(host.out.toString().contains("0103"));
        assertFalse(host.callbacks.toString().contains("CheckGooglePointsCode"));
        assertTrue(OwnedPurchases.owns(points));
    }

    @Test
    public void codeOrdersRedeemedBehindTheSignatureCheckReachTheGameOnce() throws Exception {
        login();
        Purchase gift = OwnedPurchases.give("gift_card_500", "GPA.3", "");
        Purchase points = OwnedPurchases.give("points_300", "GPA.4", "");
        Purchase eap = OwnedPurchases.give("eap_pack", "GPA.5", "");
        Purchase reward = OwnedPurchases.give("prereg_reward", "GPA.6", "");
        Brasaria_Google_Pay.startQuery(host.activity, listener);
        offer("CheckGooglePromotionCode", "brasaria_googlelib_promotioncode_msg");
        offer("CheckGooglePointsCode", "brasaria_googlelib_pointscode_msg");
        offer("CheckGoogleEapCode", "brasaria_googlelib_eapcode_msg");
        channel.Channel_Spreads("CheckGooglePreRegistrationCode", "prereg_reward");
        // The pre-registration check answers the game at once with 1, without opening an offer
        // box.
        assertTrue(host.settleUntil("CheckGooglePreRegistrationCode").callbacks.contains("Brasaria_Spreads[CheckGooglePreRegistrationCode, 1]"));
        // through the channel the unsigned reward stops at the signature check
        channel.Channel_Spreads("ConsumeGooglePreRegistrationCode", "prereg_reward", "role-1", "Hero", "server-1", DELIVER, "prereg-1");
        assertFalse(host.callbacks.toString().contains("ConsumeGooglePreRegistrationCode"));

        // Each redemption runs twice, expecting 1 on the first pass and 0 on the second. The log
        // check below asserts 21000 and then 21002 for 0102 and 0104, but only 21000 for 0103.
        for (String answer : new String[]{"1", "0"}) {
            redeem("verifyGooglePromotionCode", gift);
            // Promotion codes report through the reminder box text and not a callback. The lambda
            // form of settleUntil yields a boolean, which is asserted here.
            assertTrue(host.settleUntil(() -> host.string(answer.equals("1") ? "brasaria_googlelib_promotioncode_success_msg" : "brasaria_googlelib_promotioncode_fail_msg").equals(tip())));
            redeem("verifyGooglePointsCode", points);
            host.settleUntil("Brasaria_Spreads[CheckGooglePointsCode, " + answer);
            redeem("verifyGoogleEapCode", eap);
            host.settleUntil("Brasaria_Spreads[CheckGoogleEapCode, " + answer);
            redeem("verifyGooglePreRegistrationCode", reward);
            host.settleUntil("Brasaria_Spreads[ConsumeGooglePreRegistrationCode, " + answer);
        }
        String out = host.out.toString();
        // Each of these code-server exchanges must appear in the captured log.
        for (String request : new String[]{"0102 -> 21000", "0102 -> 21002", "0103 -> 21000", "0104 -> 21000", "0104 -> 21002"}) {
            assertTrue(request, out.contains("/uPay/googleCodeMgr.do " + request));
        }
        for (String spread : new String[]{"CheckGooglePointsCode", "CheckGoogleEapCode", "ConsumeGooglePreRegistrationCode"}) {
            assertTrue(host.callbacks.toString(), host.callbacks.contains("Brasaria_Spreads[" + spread + ", 1]"));
            assertTrue(host.callbacks.toString(), host.callbacks.contains("Brasaria_Spreads[" + spread + ", 0]"));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Starts a purchase once the previous one's two-second guard is over. */
    private SdkHost pay(String sku, int type, String extra) {
        // Brasaria_Google_Pay.isPayExecute stays set during the two-second guard; waiting for it
        // to clear prevents a PayRepeatClick answer.
        host.settleUntil(() -> !Brasaria_Google_Pay.isPayExecute);
        Brasaria_Google_Pay.startPay(host.activity, sku, type, extra, listener);
        return host;
    }

    private void login() {
        channel.Login();
        host.settleUntil("Brasaria_LoginSuccess");
    }

    /** The argument of the game's last Brasaria_Spreads callback for this key. */
    private String spread(String key) {
        String prefix = "Brasaria_Spreads[" + key + ", ";
        // Clearing first means only callbacks arriving after this call are considered.
        host.callbacks.clear();
        host.settleUntil(prefix);
        String last = host.callbacks.get(host.callbacks.size() - 1);
        assertTrue(last, last.startsWith(prefix));
        // Strips the prefix and the closing bracket: "Brasaria_Spreads[SkuDetails, []]" gives
        // "[]".
        return last.substring(prefix.length(), last.length() - 1);
    }

    /** Asks through the channel until the code's offer opens (the server's code list comes after the query). */
    private void offer(String command, String message) {
        // Each settle pass resends the command and idles the main looper, because the offer opens
        // only once the server's code list has arrived after the query.
        assertTrue(message, host.settleUntil(() -> {
            channel.Channel_Spreads(command, DELIVER, command + "-params");
            shadowOf(Looper.getMainLooper()).idle();
            return host.string(message).equals(tip());
        }));
    }

    /** What follows a passed signature check; no key here makes one pass, so the test begins there. */
    private void redeem(String method, Purchase purchase) throws Exception {
        Method verify = Brasaria_Google_Charging.class.getDeclaredMethod(method, Purchase.class);
        verify.setAccessible(true);
        // The methods are private static, so invoke takes null as the receiver. The purchase goes
        // straight to redemption, past the signature check.
        verify.invoke(null, purchase);
    }

    /** The message of the reminder box on top, if one is. */
    private String tip() {
        Dialog top = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown, or when the latest dialog has no
        // brasaria_us_reminder view.
        TextView tip = top == null ? null : top.findViewById(host.activity.getResources().getIdentifier("brasaria_us_reminder", "id", host.activity.getPackageName()));
        return tip == null ? null : tip.getText().toString();
    }
}
