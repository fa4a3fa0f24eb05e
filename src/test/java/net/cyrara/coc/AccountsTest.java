/*
 * Checks binding, switching and unbinding a sign-in account. Lines starting with @ are the
 * device's answers: @account sets the account the sign-in screen hands back, and @result answers
 * the screen that the previous call started. The @account line therefore has to come before the
 * call, and the @result line after it. Every bind failure is reported as a
 * Brasaria_Ucenter_BindAccount_Fail message with a msg text.
 */
package net.cyrara.coc;

import static net.cyrara.coc.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Rule
    public final UnityHost host = new UnityHost();

    @Test
    public void bindSendsTheAccountChosenOnTheSignInScreen() throws Exception {
        // bindType "GOOGLE" in upper case is accepted here and "google" in the switch test below,
        // so the type matches whatever its case.
        String out = host.play("@account knight@example.com", "SdkBindAccount {\"bindType\":\"GOOGLE\"}", "@result ok");
        JSONObject bound = sent(out, "Brasaria_Ucenter_BindAccount_Success");
        assertEquals("knight@example.com", bound.getString("email"));
        assertTrue(bound.getString("uid").length() > 0);
        assertTrue(bound.getString("token").length() > 0);
    }

    @Test
    public void switchSendsTheAccountChosenOnTheSignInScreen() throws Exception {
        String out = host.play("@account knight@example.com", "SdkSwitchAccount {\"bindType\":\"google\"}", "@result ok");
        assertEquals("knight@example.com", sent(out, "Brasaria_SwitchingAccount").getString("email"));
    }

    @Test
    public void unbindSendsSuccess() throws Exception {
        // Unbinding takes the plain type instead of JSON and sends it back as loginType.
        assertEquals("google", sent(host.play("SdkUnbindAccount google"), "Brasaria_Ucenter_unBindAccount_Success").getString("loginType"));
    }

    @Test
    public void bindFailsOnBadTypesAndWhenNoAccountIsChosen() throws Exception {
        // A missing argument, an empty or unknown type and malformed JSON each fail before any
        // screen starts. The empty type leaves the message ending in ": ".
        assertEquals("infoJson is null or empty", failure("SdkBindAccount"));
        assertEquals("Unsupported bindType: ", failure("SdkBindAccount {\"bindType\":\"\"}"));
        assertEquals("Unsupported bindType: facebook", failure("SdkBindAccount {\"bindType\":\"facebook\"}"));
        assertTrue(failure("SdkBindAccount {bindType").startsWith("JSON parse error"));
        // With no @account line, a screen answered ok still fails with code 12501, and a canceled
        // screen fails with a message of its own.
        assertEquals("Google Sign-In failed with code: 12501", failure("SdkBindAccount {\"bindType\":\"google\"}", "@result ok"));
        assertEquals("Sign-in failed or canceled", failure("SdkBindAccount {\"bindType\":\"google\"}", "@result cancel"));
    }

    /**
     * Plays the lines and returns the fail message's msg; if no fail message was sent, sent gives
     * null and getString throws.
     */
    private String failure(String... lines) throws Exception {
        return sent(host.play(lines), "Brasaria_Ucenter_BindAccount_Fail").getString("msg");
    }
}
