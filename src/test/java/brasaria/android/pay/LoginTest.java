/*
 * Covers the login channel's dialogs and callbacks: quick login, the exit box, logout, provider
 * switching, e-mail bind and login, the retry picker after a failed login, and the user centre.
 * Each test starts from a reset static login state, a running PlatformServer and an SdkHost whose
 * privacy prompt has been agreed. Flows are driven by clicking views by resource name, typing into
 * fields, and answering provider sign-ins with host.answer(true or false). Results are read from
 * recorded game callbacks, the dialog on top, toasts and the captured log. next() is the usual way
 * to consume a callback: it waits, returns the last match and clears the list, so each step sees
 * only new callbacks.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.widget.TextView;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.account.prompt.Brasaria_Prompt_Open;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.channels.FB_Play.Brasaria_EmailLogin_Charing;
import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeLogin;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeLoginTip;
import brasaria.android.channels.USLoginUi.Brasaria_US_ExitReminderBox;
import brasaria.android.channels.USLoginUi.Brasaria_US_Loginfail;
import brasaria.android.channels.USLoginUi.Brasaria_US_New_ReminderBox;
import brasaria.android.channels.USLoginUi.Brasaria_US_Ucenter_BindAccount;
import brasaria.android.channels.USLoginUi.Brasaria_US_UserCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platformserver.PlatformServer;

/** Quick login, exit, logout, switch, e-mail login, the login-retry picker and the user centre. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private PlatformServer server;
    private SdkHost host;

    @Before
    public void start() {
        // the channel's login state as a fresh start of the game has it
        Brasaria_FBPlay_Charging.now_Login_type = Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA;
        Brasaria_FBPlay_Charging.BindEmail = "";
        Brasaria_FBPlay_Charging.mBindMap = null;
        server = PlatformServer.start();
        host = new SdkHost().init();
        // Waits for the privacy prompt and agrees, so every test begins past the terms.
        host.settleUntil(() -> host.top() instanceof Brasaria_Prompt_Open);
        host.click("brasaria_protocol_show_agree_button");
        // Gives the shadow AccountManager a Google account, so a Google sign-in has one to use.
        shadowOf(AccountManager.get(host.activity)).addAccount(new Account("player@gmail.com", "com.google"));
    }

    @After
    public void stop() {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        server.stop();
    }

    private static Brasaria_Base_Charging channel() {
        return Brasaria_Channels_Manage.getInstance().getChannel();
    }

    /** Waits for a game callback of that name, gives the last one and forgets those heard so far. */
    private String next(String name) {
        host.settleUntil(name);
        String found = null;
        // Scans the whole list and keeps the last match; clearing afterwards drops callbacks of
        // every name, not only this one.
        for (String c : host.callbacks) if (c.startsWith(name)) found = c;
        assertNotNull(name + " in " + host.callbacks, found);
        host.callbacks.clear();
        return found;
    }

    private String quickLogin() {
        channel().Login();
        return id(next("Brasaria_LoginSuccess"));
    }

    private static String id(String callback) {
        // Takes the first "id":"digits" pair: a callback containing {"id":"10023"} gives "10023".
        Matcher m = Pattern.compile("\"id\":\"(\\d+)\"").matcher(callback);
        assertTrue(callback, m.find());
        return m.group(1);
    }

    /** Picks a provider in the switch dialog (skipping the bind-first warning) and signs in. */
    private String switchTo(String provider) {
        channel().Channel_Spreads("us_SwitchAccount");
        // The bind-first warning shows only for an unbound account; cancelling it moves on to the
        // provider list.
        if (host.top() instanceof Brasaria_US_ChangeLoginTip) host.click("brasaria_us_bindchange_cancel");
        host.click("brasaria_us_changelogin_" + provider);
        // answer(true) lets the provider's sign-in succeed; other tests pass false for a cancelled
        // or failed one.
        host.answer(true);
        return next("Brasaria_SwitchingAccount");
    }

    private static void assertSwitchedWith(String platformId, String callback) {
        // A successful switch starts with true and ends with that provider's userPlatformId, for
        // example "0330" for Google.
        assertTrue(callback, callback.startsWith("Brasaria_SwitchingAccount[true, ")
                && callback.endsWith("\"userPlatformId\":\"" + platformId + "\"}]"));
    }

    @Test
    public void quickLoginGivesThisDeviceTheSameAccountAgain() {
        String first = quickLogin();
        assertEquals(first, quickLogin());
    }

    @Test
    public void quickLoginAnswerWithoutUserInfoFailsTheLogin() throws Exception {
        quickLogin();
        // Reaches the quick-login network object and its callback by reflection, then feeds it a
        // success reply lacking userInfo; the game must get LoginFail[10].
        Object net = ReflectionHelpers.getField(Brasaria_FBPlay_Charging.mBrasaria_QuickLogin_Charging, "mLoginAuthority_Net");
        Brasaria_LoginAuthority_Net.Login_Net_callback answer = ReflectionHelpers.getField(net, "mCallback");
        // a success answer of the server that lacks its userInfo object
        answer.LoginSuccess(0, "token", new JSONObject("{\"tokenId\":\"token\"}"));
        assertEquals("[Brasaria_LoginFail[10]]", host.callbacks.toString());
    }

    @Test
    public void exitBoxEndsTheGameOnlyOnExit() {
        channel().Exit();
        assertTrue(host.top() instanceof Brasaria_US_ExitReminderBox);
        host.click("brasaria_us_reminderbox_confirm");
        // Confirm keeps the game running: 100 ms of looper time lets the box close, after which no
        // dialog and no ExitGame remain. Only cancel exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(host.top());
        assertFalse(host.callbacks.contains("Brasaria_ExitGame[]"));
        channel().Exit();
        host.click("brasaria_us_reminderbox_cancel");
        next("Brasaria_ExitGame");
    }

    @Test
    public void logoutAfterAFacebookLoginReachesTheGame() {
        channel().Channel_Spreads("Login");
        host.answer(true);
        next("Brasaria_SwitchingAccount");
        channel().logout();
        next("Brasaria_LogoutSuccess");
    }

    @Test
    public void logoutSignsOutOfTheLastLoginsProviderAndNothingAfterAQuickLogin() {
        quickLogin();
        channel().logout();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout after a quick login sends the game nothing.
        assertEquals("[]", host.callbacks.toString());
        for (String provider : new String[]{"google", "vk", "twitter"}) {
            switchTo(provider);
            channel().logout();
            assertEquals(provider, "[Brasaria_LogoutSuccess[]]", host.settleUntil("Brasaria_LogoutSuccess").callbacks.toString());
        }
    }

    @Test
    public void switchWarnsAnUnboundAccountFirstThenSwitchesToGoogle() {
        quickLogin();
        channel().Channel_Spreads("us_SwitchAccount");
        assertTrue(host.top() instanceof Brasaria_US_ChangeLoginTip);
        host.click("brasaria_us_bindchange_cancel");
        assertTrue(host.top() instanceof Brasaria_US_ChangeLogin);
        host.click("brasaria_us_changelogin_google");
        host.answer(true);
        assertSwitchedWith("0330", next("Brasaria_SwitchingAccount"));
    }

    @Test
    public void aBoundAccountSwitchesAtOnceToEachProviderWithItsPlatformId() {
        channel().Channel_Spreads("Login");
        host.answer(true);
        next("Brasaria_SwitchingAccount");
        // Each provider's expected userPlatformId. The Facebook login above binds the account, so
        // no warning appears before the switch dialog.
        String[][] providers = {{"fb", "0231"}, {"vk", "0488"}, {"twitter", "0325"}};
        for (String[] p : providers) {
            channel().Channel_Spreads("us_SwitchAccount");
            assertTrue(p[0], host.top() instanceof Brasaria_US_ChangeLogin);
            assertSwitchedWith(p[1], switchTo(p[0]));
        }
    }

    @Test
    public void aCancelledSwitchOffersARetryThatReopensTheSwitchDialog() {
        quickLogin();
        channel().Channel_Spreads("us_SwitchAccount");
        host.click("brasaria_us_bindchange_cancel");
        host.click("brasaria_us_changelogin_google");
        host.answer(false);
        assertTrue(host.top() instanceof Brasaria_US_New_ReminderBox);
        host.click("brasaria_us_reminderbox_confirm");
        assertTrue(host.top() instanceof Brasaria_US_ChangeLogin);
    }

    @Test
    public void emailLoginSwitchesToTheAccountOfThatEmail() {
        String owner = quickLogin();
        channel().Channel_Spreads("us_BindAccount");
        host.click("brasaria_us_bindaccount_email_msg");
        host.type("brasaria_emaildialog_user_editText", "player@example.com");
        host.click("brasaria_emaildialog_code_button");
        // The e-mail verification code is read from the captured log text "code is N".
        Matcher code = Pattern.compile("code is (\\d+)").matcher(host.settleUntil("code is").out.toString());
        assertTrue(code.find());
        host.type("brasaria_emaildialog_code_editText", code.group(1));
        host.type("brasaria_emaildialog_pwd_editText", "secret_42");
        host.click("brasaria_emaildialog_regist_button");
        host.settleUntil(() -> host.top() instanceof Brasaria_US_New_ReminderBox);
        // After the e-mail is bound to the quick account, switching to Google must land on a
        // different account id.
        assertFalse(owner.equals(id(switchTo("google"))));

        channel().Channel_Spreads("us_SwitchAccount");
        host.click("brasaria_us_changelogin_email");
        host.type("brasaria_registerdialog_user_editText", "player@example.com");
        host.type("brasaria_registerdialog_pwd_editText", "secret_42");
        host.click("brasaria_registerdialog_regist_button");
        // Logging in by the bound e-mail and password returns the original quick-login account.
        assertEquals(owner, id(next("Brasaria_SwitchingAccount[true, ")));
    }

    @Test
    public void emailLoginChecksItsFieldsInOrderLocallyThenShowsTheServersError() {
        channel().Channel_Spreads("us_SwitchAccount");
        host.click("brasaria_us_bindchange_cancel");
        host.click("brasaria_us_changelogin_email");
        // Each row passes the checks before it and fails exactly one, in the order the dialog
        // applies them: user, e-mail form, then password presence, length, all digits, all
        // letters, spaces, other characters.
        String[][] cases = {
                {"", "", "brasaria_regist_tip_username_null_email"},
                {"player", "", "brasaria_regist_tip_username_emailerror"},
                {"player@example.com", "", "brasaria_regist_tip_null_pwd"},
                {"player@example.com", "abc1", "brasaria_regist_tip_pwd_error"},
                {"player@example.com", "12345678", "brasaria_regist_tip_pwd_allnum"},
                {"player@example.com", "abcdefgh", "brasaria_regist_tip_pwd_allenglish"},
                {"player@example.com", "abc 1234", "brasaria_regist_tip_pwd_spaces"},
                {"player@example.com", "abc-1234", "brasaria_regist_tip_pwd_formaterror"}};
        for (String[] c : cases) {
            host.type("brasaria_registerdialog_user_editText", c[0]);
            host.type("brasaria_registerdialog_pwd_editText", c[1]);
            host.click("brasaria_registerdialog_regist_button");
            assertEquals(c[2], host.string(c[2]), ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected attempts sent the request logged as 0076, so these checks ran
        // locally.
        assertFalse(host.out.toString().contains(" 0076 "));

        host.type("brasaria_registerdialog_pwd_editText", "secret_43");
        host.click("brasaria_registerdialog_regist_button");
        String wrong = host.string("brasaria_us_ui_string_errorcode_9006");
        host.settleUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof Brasaria_EmailLogin_Charing);
    }

    @Test
    public void aFailedLoginOpensThePickerWhoseProvidersEachLogIn() {
        // Every provider in the retry picker must complete a login with its own platform id, one
        // per loop pass.
        String[][] providers = {{"fb", "0231"}, {"google", "0330"}, {"vk", "0488"}, {"twitter", "0325"}};
        for (String[] p : providers) {
            channel().Channel_Spreads("Login");
            host.answer(false);
            assertTrue(p[0], host.top() instanceof Brasaria_US_Loginfail);
            host.click("brasaria_us_retrylogin_" + p[0]);
            host.answer(true);
            assertSwitchedWith(p[1], next("Brasaria_SwitchingAccount"));
        }
    }

    @Test
    public void thePickersBackKeyFailsTheLogin() {
        channel().Channel_Spreads("Login");
        host.answer(false);
        host.callbacks.clear();
        // Pressing back on the picker fails the login with code 11 and closes it.
        host.back();
        assertEquals("[Brasaria_LoginFail[11]]", host.callbacks.toString());
        assertNull(host.top());
    }

    @Test
    public void userCenterOpensOnlyAfterALogin() {
        // Without a login, the user centre does not open at all.
        channel().Goto_UserCenter();
        assertNull(host.top());
        String id = quickLogin();
        channel().Goto_UserCenter();
        assertTrue(host.top() instanceof Brasaria_US_UserCenter);
        // The id shown in the user centre must be the one returned by quickLogin().
        TextView shown = host.top().findViewById(host.activity.getResources().getIdentifier("brasaria_us_usercenter_userid", "id", host.activity.getPackageName()));
        assertEquals(id, shown.getText().toString());
    }

    @Test
    public void userCenterLeadsToTheBindCentreWhoseBackArrowReturnsAndToTheSwitch() {
        quickLogin();
        channel().Goto_UserCenter();
        host.click("brasaria_us_usercenter_bind");
        assertTrue(host.top() instanceof Brasaria_US_Ucenter_BindAccount);
        host.click("brasaria_us_bindaccount_back_btn");
        assertTrue(host.top() instanceof Brasaria_US_UserCenter);
        host.click("brasaria_us_usercenter_switch");
        // From the user centre, switch on an unbound quick-login account opens the bind-first
        // warning first.
        assertTrue(host.top() instanceof Brasaria_US_ChangeLoginTip);
    }
}
