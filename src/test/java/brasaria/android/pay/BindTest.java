/*
 * Robolectric tests of the SDK's account-binding flows: provider binds and unbinds from the bind
 * centre, e-mail bind and unbind by mailed code, password change and reset, and play-again. Each
 * test starts a PlatformServer, boots an SdkHost until the policy screen, agrees and logs in.
 * Steps tap views by resource id name, then settleUntil waits for a text in host.out or for a
 * condition; checks read host.callbacks, toasts, dialog texts and Channel_Spreads answers.
 * Verification codes are taken from the mail lines in host.out.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeEmail_ResetPassWord;
import brasaria.android.channels.USLoginUi.Brasaria_US_EmailResetPassWord;
import brasaria.android.channels.USLoginUi.Brasaria_US_New_ReminderBox;
import brasaria.android.channels.USLoginUi.Brasaria_US_Ucenter_BindAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platformserver.PlatformServer;

/** The bind centre, the e-mail of an account, the bind checks and play again. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    /**
     * The address bound by the e-mail tests and given to the device as a Google account; the
     * detail and reset dialogs are expected to show it back.
     */
    private static final String EMAIL = "player.one@example.com";
    /**
     * Pairs of row id part and callback name: "fb" picks the view brasaria_us_bindaccount_fb_msg,
     * and its callbacks name "facebook".
     */
    private static final String[][] PROVIDERS = {{"fb", "facebook"}, {"google", "google"}, {"vk", "vk"}, {"twitter", "twitter"}};
    private PlatformServer server;
    private SdkHost host;
    private Brasaria_Base_Charging channel;

    @Before
    public void start() {
        server = PlatformServer.start();
        // Waits until "policy_show" appears, so the agree button clicked next is on screen.
        host = new SdkHost().init().settleUntil("policy_show");
        host.click("brasaria_protocol_show_agree_button");
        channel = Brasaria_Channels_Manage.getInstance().getChannel();
        login();
    }

    @After
    public void stop() {
        // Puts System.out back on the standard output descriptor before stopping the server, so no
        // stream set during the test stays as System.out.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        server.stop();
    }

    @Test
    public void eachProviderBindsAndUnbinds() {
        // Gives the device a com.google account named EMAIL before the four binds run.
        shadowOf(AccountManager.get(host.activity)).addAccount(new Account(EMAIL, "com.google"));
        for (String[] p : PROVIDERS) {
            bindProvider(p[0]);
            // The "{" in the awaited text requires that the success callback carries a JSON part
            // after the provider name.
            host.settleUntil("Ucenter_BindAccount_Success, " + p[1] + ", {");
        }
        openBindCentre();
        // With all four bound, every row offers "Unbind".
        for (String[] p : PROVIDERS) assertEquals("Unbind", text("brasaria_us_bindaccount_" + p[0] + "_msg"));
        // While another binding remains, a tap on the row unbinds with no reminder box to confirm;
        // only the first three providers go this way.
        for (int i = 0; i < 3; i++) {
            host.click("brasaria_us_bindaccount_" + PROVIDERS[i][0] + "_msg");
            host.settleUntil("Ucenter_unBindAccount_Success, " + PROVIDERS[i][1]);
        }
        // the last binding, with no e-mail bound, asks first
        host.click("brasaria_us_bindaccount_twitter_msg");
        host.click("brasaria_us_reminderbox_confirm");
        host.settleUntil("Ucenter_unBindAccount_Success, twitter");
        // Each provider's unbind reached the game and its row is back to "Bind".
        for (String[] p : PROVIDERS) {
            assertTrue(host.callbacks.toString(), host.callbacks.contains("Brasaria_Spreads[Ucenter_unBindAccount_Success, " + p[1] + "]"));
            assertEquals("Bind", text("brasaria_us_bindaccount_" + p[0] + "_msg"));
        }
        // "0" from us_checkBindAccount means the account has no binding left; the play-again test
        // shows "1" once something is bound.
        assertEquals("0", channel.Channel_Spreads("us_checkBindAccount"));
    }

    @Test
    public void aBindThatFailsShowsWhyAndItsCancelTellsTheGame() {
        // Binds Facebook on the first account; play again and login then give the device a second
        // account that opens the bind centre.
        bindProvider("fb");
        host.settleUntil("Ucenter_BindAccount_Success, facebook");
        channel.Channel_Spreads("us_Playagain");
        login();
        openBindCentre();
        // the second account of this device asks for the first one's Facebook account
        host.click("brasaria_us_bindaccount_fb_msg");
        // answer(true) lets the provider sign-in finish, so the server is asked for the Facebook
        // account already bound.
        host.answer(true);
        host.settleUntil(() -> host.top() instanceof Brasaria_US_New_ReminderBox);
        assertEquals("This Facebook account is already bound to another game account.", text("brasaria_us_reminder"));
        host.click("brasaria_us_reminderbox_cancel");
        // Cancelling the box reports Ucenter_BindAccount_Fail for facebook and leaves the bind
        // centre on top.
        assertTrue(host.callbacks.contains("Brasaria_Spreads[Ucenter_BindAccount_Fail, facebook]"));
        assertTrue(host.top() instanceof Brasaria_US_Ucenter_BindAccount);
        // a sign-in left unfinished: its code, 10, has a brasaria_ucenter_ text
        host.click("brasaria_us_bindaccount_vk_msg");
        // answer(false) leaves the vk sign-in unfinished, giving the error text checked below.
        host.answer(false);
        host.settleUntil(() -> host.top() instanceof Brasaria_US_New_ReminderBox);
        assertEquals("Sign-in failed, please try again.", text("brasaria_us_reminder"));
    }

    @Test
    public void theOnlyBindingUnbindsWithoutAskingWhenAnEmailIsBound() {
        // Facebook plus a bound e-mail: unlike the twitter case of the first test, no reminder box
        // is confirmed before the unbind.
        bindProvider("fb");
        bindEmail();
        openBindCentre();
        host.click("brasaria_us_bindaccount_fb_msg");
        host.settleUntil("Ucenter_unBindAccount_Success");
        assertTrue(host.callbacks.contains("Brasaria_Spreads[Ucenter_unBindAccount_Success, facebook]"));
    }

    @Test
    public void anEmailBindsWithTheMailedCodeAndUnbindsWithAnother() {
        bindEmail();
        // The e-mail bind's callback carries a JSON part with the bound address as "name".
        assertTrue(host.callbacks.contains("Brasaria_Spreads[Ucenter_BindAccount_Success, email, {\"name\":\"" + EMAIL + "\"}]"));
        openBindCentre();
        // A bound e-mail turns its row into "Details" instead of "Bind".
        assertEquals("Details", text("brasaria_us_bindaccount_email_msg"));
        host.type("brasaria_emaildeletedialog_code_editText", sendUnbindCode());
        host.click("brasaria_emaildeletedialog_regist_button");
        // The reminder box after the code is confirmed; only then are the unbind callback and the
        // "Bind" label checked.
        host.settleUntil(() -> host.top() instanceof Brasaria_US_New_ReminderBox);
        host.click("brasaria_us_reminderbox_confirm");
        assertTrue(host.callbacks.contains("Brasaria_Spreads[Ucenter_unBindAccount_Success, email]"));
        assertEquals("Bind", text("brasaria_us_bindaccount_email_msg"));
        assertEquals("0", channel.Channel_Spreads("us_checkBindEmailAccount"));
    }

    @Test
    public void aWrongCodeShowsTheServersErrorAndTellsTheGame() {
        // The right code is kept so the same dialog can still bind after the wrong try.
        String code = sendBindCode();
        // "000000" stands for a code the server did not mail.
        host.type("brasaria_emaildialog_code_editText", "000000");
        assertEquals("The verification code is wrong or has expired.", toastAfter("brasaria_emaildialog_regist_button"));
        assertTrue(host.callbacks.contains("Brasaria_Spreads[Ucenter_BindAccount_Fail, email]"));
        // A failed bind gives the send-code button back: enabled and showing its original label.
        assertCanSendCode("brasaria_emaildialog_code_button");
        host.type("brasaria_emaildialog_code_editText", code);
        host.click("brasaria_emaildialog_regist_button");
        host.settleUntil(() -> host.top() instanceof Brasaria_US_New_ReminderBox);
        host.click("brasaria_us_reminderbox_confirm");
        openBindCentre();
        sendUnbindCode();
        host.type("brasaria_emaildeletedialog_code_editText", "000000");
        assertEquals("The verification code is wrong or has expired.", toastAfter("brasaria_emaildeletedialog_regist_button"));
        assertTrue(host.callbacks.contains("Brasaria_Spreads[Ucenter_unBindAccount_Fail, email]"));
        // settleUntil returns the host, so its output can be searched for the DeleteEmailFail
        // event right away.
        assertTrue(host.settleUntil("DeleteEmailFail").out.toString().contains("\"eventKey\":\"DeleteEmailFail\""));
        assertCanSendCode("brasaria_emaildeletedialog_code_button");
    }

    @Test
    public void aBindPressedBeforeTheCodesAnswerArrivesIsAnsweredOnce() throws InterruptedException {
        openBindCentre();
        host.click("brasaria_us_bindaccount_email_msg");
        host.type("brasaria_emaildialog_user_editText", EMAIL);
        host.type("brasaria_emaildialog_pwd_editText", "secret_1");
        // the main looper does not run until the bind: the code's answer has come but is not read yet
        view("brasaria_emaildialog_code_button").performClick();
        // Polls host.out for the text " 0073 -> " at most 5000 times, 1 ms apart, on this thread
        // while the main looper stays idle.
        for (int i = 0; i < 5000 && !host.out.toString().contains(" 0073 -> "); i++) Thread.sleep(1);
        host.type("brasaria_emaildialog_code_editText", mailed("bind"));
        // The toast count before the bind lets the wait below see the new toast rather than an
        // older one.
        int toasts = shadowOf(host.activity.getApplication()).getShownToasts().size();
        host.click("brasaria_emaildialog_regist_button");
        // Waits for both a reminder box and a new toast, then checks there is exactly one box: the
        // late code answer and the bind answer must not each open one.
        host.settleUntil(() -> reminderBoxes() > 0 && shadowOf(host.activity.getApplication()).getShownToasts().size() > toasts);
        assertEquals("Success.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, reminderBoxes());
        assertEquals("The email was bound.", text("brasaria_us_reminder"));
    }

    @Test
    public void aFailedBindNeedsNoSpreadsCallback() {
        // a game may leave the optional spreads callback unset
        Brasaria_Statics.mSpreadsCallBack = null;
        // The failed vk sign-in, once cancelled, must still return to the bind centre with no
        // callback set.
        openBindCentre();
        host.click("brasaria_us_bindaccount_vk_msg");
        host.answer(false);
        host.settleUntil(() -> host.top() instanceof Brasaria_US_New_ReminderBox);
        host.click("brasaria_us_reminderbox_cancel");
        assertTrue(host.top() instanceof Brasaria_US_Ucenter_BindAccount);
        // The wrong-code path of the e-mail bind must also run without the callback.
        sendBindCode();
        host.type("brasaria_emaildialog_code_editText", "000000");
        assertEquals("The verification code is wrong or has expired.", toastAfter("brasaria_emaildialog_regist_button"));
    }

    @Test
    public void thePasswordChangesWithTheOldOneAndIsResetByMail() {
        bindEmail();
        openBindCentre();
        host.click("brasaria_us_bindaccount_email_msg");
        host.click("brasaria_emaildetaildialog_cgpwd_button");
        // A wrong old password gives the login error toast; the correct one then succeeds.
        host.type("brasaria_changepwd_old_password_editText", "wrong_1");
        host.type("brasaria_changepwd_new_password_editText", "secret_2");
        assertEquals("Wrong email or password.", toastAfter("brasaria_changepwd_us_confirm"));
        host.type("brasaria_changepwd_old_password_editText", "secret_1");
        assertEquals("Success.", toastAfter("brasaria_changepwd_us_confirm"));
        host.click("brasaria_emaildetaildialog_cgpwd_button");
        // The tip under the change form opens the reset dialog already filled with the bound
        // e-mail.
        host.click("brasaria_changepwd_tip");
        assertEquals(EMAIL, text("brasaria_emailresetpwddialog_user_editText"));
        host.click("brasaria_emailresetpwd_regist_button");
        host.settleUntil(() -> host.top() instanceof Brasaria_US_New_ReminderBox);
        assertEquals("A password reset email was sent. Please check your inbox.", text("brasaria_us_reminder"));
        // The server's mail line in host.out shows the reset mail was addressed to EMAIL.
        assertTrue(host.out.toString().contains("mail to " + EMAIL + ": the new password of"));
    }

    @Test
    public void bothResetDialogsShowTheTextOfAnUnknownEmail() {
        // Both reset dialog classes use the same view ids, so one loop types into and taps each.
        for (Dialog reset : new Dialog[]{new Brasaria_US_EmailResetPassWord(host.activity),
                new Brasaria_US_ChangeEmail_ResetPassWord(host.activity)}) {
            reset.show();
            host.type("brasaria_emailresetpwddialog_user_editText", "nobody@example.com");
            assertEquals("No email is bound to this account.", toastAfter("brasaria_emailresetpwd_regist_button"));
            reset.dismiss();
        }
    }

    @Test
    public void playingAgainGivesTheDeviceAnAccountWithoutTheFirstOnesBindings() {
        bindEmail();
        // "1" from both checks once an e-mail is bound.
        assertEquals("1", channel.Channel_Spreads("us_checkBindAccount"));
        assertEquals("1", channel.Channel_Spreads("us_checkBindEmailAccount"));
        String first = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
        channel.Channel_Spreads("us_Playagain");
        host.settleUntil("us_Playagain");
        assertTrue(host.callbacks.contains("Brasaria_Spreads[us_Playagain, Success]"));
        login();
        // Play again then login yields a new user id, and neither check finds a binding on it.
        assertNotEquals(first, Brasaria_Entry_Model.getInstance().userInfo.getUserID());
        assertEquals("0", channel.Channel_Spreads("us_checkBindAccount"));
        assertEquals("0", channel.Channel_Spreads("us_checkBindEmailAccount"));
    }

    private void login() {
        // Clearing first makes later contains checks see only callbacks from this login on.
        host.callbacks.clear();
        channel.Login();
        host.settleUntil("Brasaria_LoginSuccess");
    }

    private void openBindCentre() {
        channel.Channel_Spreads("us_BindAccount");
        // Waits until the bind-centre dialog is the top window.
        host.settleUntil(() -> host.top() instanceof Brasaria_US_Ucenter_BindAccount);
    }

    /** Taps the provider's row, finishes its sign-in and confirms the success box. */
    private void bindProvider(String row) {
        openBindCentre();
        host.click("brasaria_us_bindaccount_" + row + "_msg");
        host.answer(true);
        host.settleUntil(() -> host.top() instanceof Brasaria_US_New_ReminderBox);
        host.click("brasaria_us_reminderbox_confirm");
    }

    /** Opens the e-mail dialog from the bind centre, fills in EMAIL and a password, has a code mailed. */
    private String sendBindCode() {
        openBindCentre();
        host.click("brasaria_us_bindaccount_email_msg");
        host.type("brasaria_emaildialog_user_editText", EMAIL);
        host.type("brasaria_emaildialog_pwd_editText", "secret_1");
        // waits for the answer: the dialog reads each answer as one to the last request it sent
        assertEquals("Success.", toastAfter("brasaria_emaildialog_code_button"));
        // Waits for the mailed bind code, so the caller can type it.
        return mailed("bind");
    }

    private void bindEmail() {
        // sendBindCode leaves the e-mail dialog open, so its code field is filled here and the
        // bind pressed.
        host.type("brasaria_emaildialog_code_editText", sendBindCode());
        host.click("brasaria_emaildialog_regist_button");
        host.settleUntil(() -> host.top() instanceof Brasaria_US_New_ReminderBox);
        host.click("brasaria_us_reminderbox_confirm");
    }

    /** From the open bind centre: the e-mail's detail, unbind, confirm, and a code mailed. */
    private String sendUnbindCode() {
        host.click("brasaria_us_bindaccount_email_msg");
        assertEquals(EMAIL, text("brasaria_emaildetaildialog_email_textview"));
        host.click("brasaria_emaildetaildialog_unregist_button");
        // Confirming the unbind box brings up the code dialog whose send button is tapped next.
        host.click("brasaria_us_reminderbox_confirm");
        assertEquals("Success.", toastAfter("brasaria_emaildeletedialog_code_button"));
        return mailed("unbind");
    }

    /** The last code for that usage that the platform server mailed. */
    private String mailed(String usage) {
        // Matches e.g. "your bind code is 482913" and captures the digits.
        Pattern mail = Pattern.compile("your " + usage + " code is (\\d+)");
        // Waits until at least one such mail line is in host.out.
        host.settleUntil(() -> mail.matcher(host.out.toString()).find());
        String code = null;
        // The loop keeps the last match, so after two bind mails the newer code wins and the
        // earlier one is ignored.
        for (Matcher m = mail.matcher(host.out.toString()); m.find(); ) code = m.group(1);
        return code;
    }

    /** Clicks the view and gives the text of the toast that follows. */
    private String toastAfter(String idName) {
        // Counting shown toasts before the click, then waiting for the count to grow, makes the
        // result the toast that click caused, not an older one with the same text.
        int shown = shadowOf(host.activity.getApplication()).getShownToasts().size();
        host.click(idName);
        host.settleUntil(() -> shadowOf(host.activity.getApplication()).getShownToasts().size() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The send-code button of the dialog on top takes a tap again. */
    private void assertCanSendCode(String idName) {
        assertTrue(view(idName).isEnabled());
        // Compares with the resource string, so the check holds for any wording of that string.
        assertEquals(host.string("brasaria_us_ui_dialog_send_code"), text(idName));
    }

    private long reminderBoxes() {
        // Counts only reminder boxes still showing among all dialogs ever shown, so dismissed
        // boxes are left out.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Brasaria_US_New_ReminderBox && d.isShowing()).count();
    }

    private View view(String idName) {
        // Looks the id name up in the app's resources and finds the view in the top window, not in
        // the activity's own layout.
        return host.top().findViewById(host.activity.getResources().getIdentifier(idName, "id", host.activity.getPackageName()));
    }

    private String text(String idName) {
        // Every view read here is a TextView or a subclass such as a button or edit field.
        return ((TextView) view(idName)).getText().toString();
    }
}
