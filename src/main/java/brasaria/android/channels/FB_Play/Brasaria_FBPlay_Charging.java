/*
 * Runs one login and billing channel by building a wrapper per provider in Init, attaching this
 * class's success and failure callbacks to each login wrapper, and forwarding lifecycle, payment,
 * activity-result and named-command traffic to the matching wrapper. The wrappers sit in public
 * static fields, so Init has to run before the many methods that use them without a null check,
 * and a later Init replaces them for every instance. A successful FB, Google, VK or Twitter login
 * records the provider in memory (now_Login_type) and in the "usfbplay" preferences file, and
 * logout later reads the in-memory value to pick which provider to sign out of. A failed login
 * shows either a retry dialog or a toast plus a shared failure dialog, depending on whether it was
 * an account switch. Binding checks read the user's binding array from the shared entry model, and
 * Channel_Spreads dispatches string commands, posting the dialog-building ones to the UI thread.
 */
package brasaria.android.channels.FB_Play;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.Google.Brasaria_Google_Charging;
import brasaria.android.channels.GoogleLogin.Brasaria_GoogleLib_Login;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeLogin;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeLoginTip;
import brasaria.android.channels.USLoginUi.Brasaria_US_ExitReminderBox;
import brasaria.android.channels.USLoginUi.Brasaria_US_Loginfail;
import brasaria.android.channels.USLoginUi.Brasaria_US_New_ReminderBox;
import brasaria.android.channels.USLoginUi.Brasaria_US_Ucenter_BindAccount;
import brasaria.android.channels.USLoginUi.Brasaria_US_UserCenter;
import brasaria.android.channels.twitter.libs.Brasaria_Twitter_Charging;
import brasaria.android.helpshift.Brasaria_Base_HelpShift;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Most overridden hooks delegate to a provider wrapper. SwitchAccount, ShowFloatFrame and
 * CloseFloatFrame are empty, while Exit, Goto_UserCenter and the us_ commands open dialogs
 * directly.
 */
public class Brasaria_FBPlay_Charging extends Brasaria_Base_Charging {

    /**
     * Static slots filled by Init and shared by every instance of this class. Each holds whatever
     * the last Init call created.
     */
    public static Brasaria_FBLogin_Charging mBrasaria_FB_Charging = null;
    public static Brasaria_Google_Charging mBrasaria_Google_Charging = null;

    public static Brasaria_GoogleLogin_Charging mBrasaria_GoogleLogin_Charging = null;

    public static Brasaria_QuickLogin_Charging mBrasaria_QuickLogin_Charging = null;

    public static Brasaria_VkLogin_Charging mBrasaria_VkLogin_Charging = null;
    public static Brasaria_TwitterLogin_Charging mBrasaria_TwitterLogin_Charging = null;
    private Brasaria_US_Loginfail mLoginFailDialog = null;

    /**
     * Returns null until Init has run.
     */
    public static Brasaria_Google_Charging getGoogle(){
        return mBrasaria_Google_Charging;
    }

    /**
     * Name of the private preferences file that holds the last login type under UP_lOGIN_KEY.
     */
    private static final String SharedPreferences = "usfbplay";
    private static final String UP_lOGIN_KEY = "up_login";
    /**
     * Values stored under UP_lOGIN_KEY and kept in up_Login_type and now_Login_type. 0 is also the
     * default read back when nothing has been saved.
     */
    public static final int UP_lOGIN_TYPE_BRASARIA = 0;
    public static final int UP_lOGIN_TYPE_GOOGLE = 1;  //google
    public static final int UP_lOGIN_TYPE_FB = 2;  //FB
    public static final int UP_lOGIN_TYPE_VK = 3;  //vk
    public static final int UP_lOGIN_TYPE_Twitter = 4; //推特

    /**
     * In-memory copy of the saved last login type. Init loads it and SetUp_Login_type updates it.
     * In the code shown here it is only read for log lines.
     */
    private static int up_Login_type = UP_lOGIN_TYPE_BRASARIA;
    /**
     * Held in memory only and never read back from preferences. After a restart it stays BRASARIA
     * until a third-party login succeeds, so logout() does nothing until then.
     */
    public static int now_Login_type = UP_lOGIN_TYPE_BRASARIA;

    /**
     * Set from the manifest meta-data key "hideBindSwitch" in Init. It is false when the key is
     * absent, because Bundle.getBoolean defaults to false, and also when the lookup throws.
     */
    private static boolean mHideBindSwitchFlag = false; //是否隐藏绑定账号
    /**
     * An empty value means no email is bound. The switch-account and us_check... paths test it
     * with TextUtils.isEmpty, so null also counts as empty.
     */
    public static String BindEmail = "";

    /**
     * Set from the "hidePayBindAccount" meta-data key in Init. The catch block there resets only
     * mHideBindSwitchFlag, so after an exception this keeps whatever value it already had.
     */
    private static boolean mHidePayBindAccount=false;
    /**
     * Works in a fixed order: it creates every wrapper, runs each wrapper's own init, attaches the
     * callbacks, and only then reports init success to the game. The quick login wrapper is
     * constructed and given a callback but gets no init call here. The saved login type is loaded
     * after the success callback has already fired.
     */
    @Override
    public void Init() {

        mBrasaria_FB_Charging = new Brasaria_FBLogin_Charging();
        mBrasaria_Google_Charging = new Brasaria_Google_Charging();
        mBrasaria_GoogleLogin_Charging = new Brasaria_GoogleLogin_Charging();
        mBrasaria_QuickLogin_Charging = new Brasaria_QuickLogin_Charging();
        mBrasaria_VkLogin_Charging = new Brasaria_VkLogin_Charging();
        mBrasaria_TwitterLogin_Charging= new Brasaria_TwitterLogin_Charging();

        mBrasaria_FB_Charging.Init();
        mBrasaria_Google_Charging.Init();
        mBrasaria_GoogleLogin_Charging.init();
        mBrasaria_VkLogin_Charging.init();
        mBrasaria_TwitterLogin_Charging.init();

        // Each login wrapper reports back only through the callback set here, so these calls bind
        // the provider results to the handlers defined below.
        mBrasaria_FB_Charging.SetLoginCallback(mFBLib_Login_callback);
        mBrasaria_GoogleLogin_Charging.SetLoginCallback(mGoogleLib_Login_callback);
        mBrasaria_QuickLogin_Charging.SetLoginCallback(mQuickLib_Login_callback);
        mBrasaria_VkLogin_Charging.SetVKCallback(mLogin_VK_callback);
        mBrasaria_TwitterLogin_Charging.SetTwitterCallback(mLogin_Twitter_callback);

        //-------------初始化成功-----
        Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
        // Restores the last saved login type, or 0 (BRASARIA) when nothing was saved.
        // now_Login_type is not restored, which matches its field comment.
        up_Login_type = Brasaria_Entry_Model.mActivity.getSharedPreferences(SharedPreferences, Context.MODE_PRIVATE).getInt(UP_lOGIN_KEY, UP_lOGIN_TYPE_BRASARIA);
        Logs.i("info", "up_Login_type  === " + up_Login_type);
        try {
            // GET_META_DATA is needed for appInfo.metaData to be filled in. If the application has
            // no meta-data the bundle is null, and the exception thrown on the next line lands in
            // the catch.
            ApplicationInfo appInfo = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA);
            mHideBindSwitchFlag = appInfo.metaData.getBoolean("hideBindSwitch");


            mHidePayBindAccount =appInfo.metaData.getBoolean("hidePayBindAccount");
        } catch (Exception e) {
            mHideBindSwitchFlag = false;
        }

        Logs.i("info", "us mHideBindSwitchFlag = "+mHideBindSwitchFlag);
    }

    //---log日志
    public void setLog(String key, String token){
        // Builds a body such as {"type":"vk","token":"<token>"} and sends it as event
        // "SwitchLoginSucces" with id "118" and category "sdk-act". If a put fails, the exception
        // is printed and the partly built object is still sent.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("type", key);
            mJsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> logValue = new HashMap<String, Object>();
        logValue.put("eventKey", "SwitchLoginSucces");
        logValue.put("eventParams", mJsonObject.toString());
        Logs.i("info ", "logValue eventKey=SwitchLoginSucces type=" + key);
        // Only the four third-party success handlers call this. Quick login sends no such event.
        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
    }

    /**
     * Result contract for a bind attempt: success carries nothing, failure carries a code and a
     * message.
     */
    public interface OnBindCompleteListener {
        public void onComplete_Success();
        public void onComplete_Fail(int code, String msg);
    }

    /**
     * A quick login counts as a normal login, not a switch. It persists BRASARIA as the last type
     * but leaves now_Login_type alone, and it reports through LoginSuccess rather than
     * SwitchingLoginSuccess.
     */
    private Brasaria_QuickLogin_Charging.QuickLib_Login_callback mQuickLib_Login_callback = new Brasaria_QuickLogin_Charging.QuickLib_Login_callback() {
        @Override
        public void LoginSuccess(boolean ischange, String brasaria_token, String data) {
            SetUp_Login_type(UP_lOGIN_TYPE_BRASARIA);
            // data is dereferenced for logging before the success is reported, so a null data
            // would throw before LoginSuccess reaches the game.
            Logs.i("info", "data=" + data.toString());
            Log.i("msg", "quick Login");
            Brasaria_Statics.LoginSuccess(brasaria_token, data);
        }

        // Reports the failure to the game first, then shows a toast with text chosen by
        // GetToast_Ucenter. This path offers no retry dialog, even when ischange is true.
        @Override
        public void LoginFail(boolean ischange, int code, String data) {
            Brasaria_Statics.LoginFail(code, data);
            Brasaria_Toast.makeText_ex(Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity, code), Toast.LENGTH_SHORT);
        }

    };

    /**
     * Handles Google sign-in results. On success Google becomes both the current and the saved
     * login type, a switching login is reported, and a switch event is logged. On failure the
     * locale is checked first, then the handler branches on ischange.
     */
    private Brasaria_GoogleLogin_Charging.Google_Login_callback mGoogleLib_Login_callback = new Brasaria_GoogleLogin_Charging.Google_Login_callback() {
        @Override
        public void LoginSuccess(boolean ischange, String token, String data, String nikename, String icon) {
            now_Login_type = UP_lOGIN_TYPE_GOOGLE;
            SetUp_Login_type(UP_lOGIN_TYPE_GOOGLE);
            Log.i("msg", "google SwitchingLogin");
            Brasaria_Statics.SwitchingLoginSuccess(token, data);
            setLog("google",token);
        }
        @Override
        public void LoginFail(boolean ischange, int code, String data) {

            // The locale is checked and, if needed, updated before any message text is looked up
            // below, so those strings are resolved after the update.
            Locale userLocal=Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);

            if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,userLocal)){
                Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
            }
            Logs.i("info", "Google LoginFail ischange :" + ischange);
            Logs.i("info", "Google LoginFail up_Login_type :" + up_Login_type);
            Logs.i("info", "Google LoginFail now_Login_type :" + now_Login_type);
            // When ischange is true (a switch attempt), the handler shows a retry dialog instead
            // of the shared failure dialog.
            if (ischange) {
                int ErrorCodeID = 0;
                String ErroeMsg = "";
                    //-切换登陆失败
                    if (code>9000){
                        ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_errorcode_" + code, "string");
                    }else{
                        ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");
                    }

                    Logs.i("info", "ErrorCodeID :" + ErrorCodeID);
                    ErroeMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail");
                    // An id of 0 or less keeps the generic change-login-fail text loaded just
                    // above. Only a found resource replaces it.
                    if (ErrorCodeID > 0) {
                        ErroeMsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
                    }
                    // A new dialog is built on every failure. Its confirm button reopens the
                    // change-login dialog through mOnTipClickListener_changefail, and its cancel
                    // button does nothing in that listener.
                    Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity,
                            false,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_retry"),
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancelgame"),
                            ErroeMsg, mOnTipClickListener_changefail);
                    mBrasaria_US_ReminderBox.show();
            } else {
                // The failure dialog is created once and then reused for later non-switch failures
                // from Google, FB, VK and Twitter alike.
                if (mLoginFailDialog == null) {
                    mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
                }
                // The toast text comes from GetToast_Ucenter, unlike the FB, VK and Twitter
                // non-switch paths, which build it from resource ids.
                Brasaria_Toast.makeText_ex(Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity, code), Toast.LENGTH_SHORT);
                // ischange is always false here, because the true case took the other branch.
                mLoginFailDialog.show(ischange);
            }
        }
    };

    /**
     * Shared by the switch-failure dialogs of all four providers. Confirm opens a fresh
     * change-login dialog so the user can pick a provider again, and cancel leaves the current
     * state as it is.
     */
    private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_changefail=new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {

        @Override
        public void onClickConfirm() {
            Brasaria_US_ChangeLogin mBrasaria_US_ChangeLogin = new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity);
            mBrasaria_US_ChangeLogin.show();
        }

        @Override
        public void onClickCancel() {

        }
    };

    /**
     * Handles FB login results. Success mirrors the Google handler with type FB and the "facebook"
     * log key. Failure checks the locale first and then splits on ISChange.
     */
    private Brasaria_FBLogin_Charging.FBLib_Login_callback mFBLib_Login_callback = new Brasaria_FBLogin_Charging.FBLib_Login_callback() {
        @Override
        public void LoginSuccess(boolean ISChange, String token, String data) {
            now_Login_type = UP_lOGIN_TYPE_FB;
            SetUp_Login_type(UP_lOGIN_TYPE_FB);
            Log.i("msg", "fb SwitchingLogin");
            Brasaria_Statics.SwitchingLoginSuccess(token, data);
            setLog("facebook",token);
        }

        @Override
        public void LoginFail(boolean ISChange, int code, String data) {

            Locale userLocal=Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);

            if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,userLocal)){
                Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
            }

            Logs.i("info", "fb LoginFail ischange :" + ISChange);
            Logs.i("info", "fb LoginFail up_Login_type :" + up_Login_type);
            Logs.i("info", "fb" + now_Login_type);

            if (ISChange) {
                    //-切换登陆失败
                    int ErrorCodeID=0;
                    String ErroeMsg="";

                    // Uses the same code-to-resource rule as the Google switch path: codes above
                    // 9000 take the errorcode_ prefix, the rest take ucenter_.
                    if (code>9000){
                        ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_errorcode_" + code, "string");
                    }else{
                         ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");

                    }
                    Logs.i("info", "ErrorCodeID :" + ErrorCodeID);
                    ErroeMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail");
                    if (ErrorCodeID > 0) {
                        ErroeMsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
                    }

                    Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity,
                            false,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_retry"),
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancelgame"),
                            ErroeMsg,
                            mOnTipClickListener_changefail);
                    mBrasaria_US_ReminderBox.show();
            }else {

                // Unlike the switch path, this lookup always uses the "brasaria_ucenter_" prefix. A
                // code above 9000 therefore looks up "brasaria_ucenter_<code>".
                int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");
                String ErroeMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail");
                if (ErrorCodeID>0) {

                    ErroeMsg =Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
                }

                // The dialog is created lazily on the first non-switch failure from any provider
                // and shared from then on.
                if (mLoginFailDialog == null) {
                    mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
                }
                // The toast shows the resolved message itself rather than a GetToast_Ucenter
                // result.
                Brasaria_Toast.makeText_ex(ErroeMsg, Toast.LENGTH_SHORT);
                mLoginFailDialog.show(ISChange);
            }
        }
    };

    /**
     * Handles VK login results. Unlike the Google and FB handlers, failure here skips the locale
     * check before looking up message text.
     */
    private Brasaria_VkLogin_Charging.Login_VK_callback mLogin_VK_callback = new Brasaria_VkLogin_Charging.Login_VK_callback() {
        @Override
        public void LoginSuccess(boolean ischange, String brasaria_token, String data) {
            now_Login_type = UP_lOGIN_TYPE_VK;
            SetUp_Login_type(UP_lOGIN_TYPE_VK);
            Log.i("msg", "vk SwitchingLogin");
            Brasaria_Statics.SwitchingLoginSuccess(brasaria_token, data);
            setLog("vk",brasaria_token);
        }

        @Override
        public void LoginFail(boolean ischange, int code, String data) {
            Logs.i("info", "vk LoginFail ischange :" + ischange);
            Logs.i("info", "vk LoginFail up_Login_type :" + up_Login_type);
            Logs.i("info", "vk LoginFail now_Login_type :" + now_Login_type);

            // The switch branch uses the same above-9000 prefix split as the other providers.
            if (ischange) {
                    int ErrorCodeID=0;
                    String ErroeMsg="";

                    if (code>9000){
                        ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_errorcode_" + code, "string");
                    }else{
                        ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");
                    }
                    Logs.i("info", "ErrorCodeID :" + ErrorCodeID);
                    ErroeMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail");
                    if (ErrorCodeID > 0) {
                        ErroeMsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
                    }
                    Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity,
                            false,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_retry"),
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancelgame"),
                            ErroeMsg, mOnTipClickListener_changefail);
                    mBrasaria_US_ReminderBox.show();
            } else {

                // As on the FB path, only the "brasaria_ucenter_" prefix is tried here, so code
                // 9003 looks up brasaria_ucenter_9003.
                int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");
                String ErroeMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail");
                if (ErrorCodeID>0) {

                    ErroeMsg =Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
                }
                if (mLoginFailDialog == null) {
                    mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
                }
                Brasaria_Toast.makeText_ex(ErroeMsg, Toast.LENGTH_SHORT);
                mLoginFailDialog.show(ischange);
            }
        }

    };

    /**
     * Handles Twitter login results. Its non-switch failure path applies the same above-9000
     * prefix split as its switch path, which the FB and VK non-switch paths do not.
     */
    private Brasaria_TwitterLogin_Charging.Login_Twitter_callback mLogin_Twitter_callback=new Brasaria_TwitterLogin_Charging.Login_Twitter_callback() {
        @Override
        public void LoginSuccess(boolean ischange, String brasaria_token, String data) {
            now_Login_type = UP_lOGIN_TYPE_Twitter;
            SetUp_Login_type(UP_lOGIN_TYPE_Twitter);
            Log.i("msg", "twitter SwitchingLogin");
            Brasaria_Statics.SwitchingLoginSuccess(brasaria_token, data);
            setLog("twitter",brasaria_token);
        }

        @Override
        public void LoginFail(boolean ischange, int code, String data) {
            Logs.i("info", "twitter LoginFail ischange :" + ischange);
            Logs.i("info", "twitter LoginFail up_Login_type :" + up_Login_type);
            Logs.i("info", "twitter LoginFail now_Login_type :" + now_Login_type);
            if (ischange) {
                    int ErrorCodeID=0;
                    String ErroeMsg="";

                    if (code>9000){
                        ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_errorcode_" + code, "string");
                    }else{
                        ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");
                    }

                    Logs.i("info", "ErrorCodeID :" + ErrorCodeID);
                    ErroeMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail");
                    if (ErrorCodeID > 0) {
                        ErroeMsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
                    }
                    Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity,
                            false,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_retry"),
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancelgame"),
                            ErroeMsg, mOnTipClickListener_changefail);
                    mBrasaria_US_ReminderBox.show();
            } else {
                    int ErrorCodeID=0;
                    String ErroeMsg="";
                    // For example, code 9100 looks up brasaria_us_ui_string_errorcode_9100 here,
                    // whereas VK would look up brasaria_ucenter_9100.
                    if (code>9000){
                        ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_errorcode_" + code, "string");
                    }else{
                        ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");
                    }
                    Logs.i("info", "ErrorCodeID :" + ErrorCodeID);
                    ErroeMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail");
                    if (ErrorCodeID > 0) {
                        ErroeMsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
                    }
                    if (mLoginFailDialog == null) {
                        mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
                    }
                    Brasaria_Toast.makeText_ex(ErroeMsg, Toast.LENGTH_SHORT);
                    mLoginFailDialog.show(ischange);
            }
        }
    };

    public static JSONObject returnJson =null;
    /**
     * Cache mapping binding platform id to bound user id. It stays null until us_SwitchAccount
     * stores a result, and once set, CheckAccountBindMap returns it without rereading userInfo.
     */
    public static Map<String, String> mBindMap=null;//绑定的账号信息保存

    /**
     * Returns the cached mBindMap object itself when one exists. Otherwise it builds a new map
     * from the user's binding array, keyed by binddingPlatformId. The result is never null: a
     * missing array gives an empty map.
     */
    public static Map<?, ?> CheckAccountBindMap() {
        Map<String,String> mHashMap=new HashMap<String, String>();

        if (mBindMap!=null){
            mHashMap=mBindMap;
        }else{
            JSONArray UserBinddingInfo = Brasaria_Entry_Model.getInstance().userInfo.getUserBinddingInfo();
            if (UserBinddingInfo != null) {

                Logs.i("info", "CheckAccountBindMap  UserBinddingInfo = " + UserBinddingInfo);
                // Each entry is read on its own, so an entry lacking either field is printed and
                // skipped while the rest are kept. A repeated platform id keeps the user id that
                // comes last. For example, entries (A,u1), (B,u2), (A,u3) give {A=u3, B=u2}.
                for (int i = 0; i < UserBinddingInfo.length(); i++) {
                    try {
                        JSONObject mJsonItem = UserBinddingInfo.getJSONObject(i);
                        mHashMap.put(mJsonItem.getString("binddingPlatformId"), mJsonItem.getString("binddingUserId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return mHashMap;
    }

    /**
     * Rereads the binding array every time and ignores mBindMap. It returns 0 for no array, an
     * empty array or any error, 1 when the single binding has platform id "0330", 2 for a single
     * binding with any other id, and 3 for two or more bindings.
     */
    public static int CheckAccountBind() {
        int BindType = 0;
        JSONArray UserBinddingInfo = Brasaria_Entry_Model.getInstance().userInfo.getUserBinddingInfo();
        if (UserBinddingInfo != null) {
            Logs.i("info", "CheckAccountBind  UserBinddingInfo = " + UserBinddingInfo);
            try {
                int BindLength = UserBinddingInfo.length();
                if (BindLength == 0) {
                    BindType = 0;
                } else if (BindLength == 1) {
                    // A single entry without binddingPlatformId throws here and ends in the catch,
                    // giving 0.
                    if (UserBinddingInfo.getJSONObject(0).getString("binddingPlatformId").equals("0330")) {
                        BindType = 1;
                    } else {
                        BindType = 2;
                    }

                } else {
                    BindType = 3;
                }
            } catch (Exception e) {
                Logs.i("info", "CheckAccountBind e =" + e);
                BindType = 0;
            }
        }

        return BindType;
    }

    //--------------------------------------------------------------------------------------------
    public static boolean CheckLoginTypeIsFB() {
        // Compares the logged-in user's platform id with "0231". It gives false when userInfo is
        // missing or when IsNull rejects the id.
        if (Brasaria_Entry_Model.getInstance().userInfo == null) {
            return false;
        }
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId())) {
            return false;
        }

        return Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId().equals("0231");
    }

    //--------------------------------------------------------------------------------------------
    public static boolean CheckLoginTypeIsGoogle() {
        // Same checks as CheckLoginTypeIsFB, but the id is compared with "0330", the same id
        // CheckAccountBind treats as type 1.
        if (Brasaria_Entry_Model.getInstance().userInfo == null) {
            return false;
        }
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId())) {
            return false;
        }

        return Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId().equals("0330");
    }

    //--------------------------------------------------------------------------------------------
    public static boolean CheckLoginTypeIsVK() {
        // Same checks as CheckLoginTypeIsFB, but the id is compared with "0488".
        if (Brasaria_Entry_Model.getInstance().userInfo == null) {
            return false;
        }
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId())) {
            return false;
        }

        return Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId().equals("0488");
    }

    //--------------------------------------------------------------------------------------------
    public static boolean CheckLoginTypeIsTwwiter() {
        // Same checks as CheckLoginTypeIsFB, but the id is compared with "0325".
        if (Brasaria_Entry_Model.getInstance().userInfo == null) {
            return false;
        }
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId())) {
            return false;
        }

        return Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId().equals("0325");
    }

    //--------------------------------------------------------------------------------------------
    public static void SetUp_Login_type(int value) {
        // commit writes the file synchronously, so the value is stored before the caller moves on.
        // The in-memory up_Login_type is updated whatever commit returns.
        SharedPreferences sharedPreferences = Brasaria_Entry_Model.mActivity.getSharedPreferences(SharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(UP_lOGIN_KEY, value);
        editor.commit();
        up_Login_type = value;
    }
    //--------------------------------------------------------------------------------------------
    public static int GetUp_Login_type() {
        // Reads the saved value from preferences on each call and returns 0 when nothing is saved.
        // The log line prints the in-memory field, not the value being returned.
        SharedPreferences sharedPreferences = Brasaria_Entry_Model.mActivity.getSharedPreferences(SharedPreferences, Context.MODE_PRIVATE);
        int loginType = sharedPreferences.getInt(UP_lOGIN_KEY, UP_lOGIN_TYPE_BRASARIA);
        Logs.i("info", "up_Login_type  === " + up_Login_type);
        return loginType;
    }

    //--------------------------------------------------------------------------------------------
    @Override
    public boolean Pay() {
        // Returns false before Init has created the billing wrapper. After that, the Google
        // billing wrapper decides.
        if (mBrasaria_Google_Charging == null) return false;
        return mBrasaria_Google_Charging.Pay();
    }
    //--------------------------------------------------------------------------------------------
    @Override
    public boolean Login() {
        // Every login starts with quick login, whatever type was saved last, and up_Login_type is
        // only logged. The outcome arrives through mQuickLib_Login_callback, and this method
        // returns true in all cases.
        Logs.i("info", " up_Login_type : " + up_Login_type);
        mBrasaria_QuickLogin_Charging.Login();
        Brasaria_Statics.IsExecute = false;
        return true;
    }

    //--------------------------------------------------------------------------------------------
    @Override
    public void Destroyed() {
        // Only the FB and Google billing wrappers are torn down here. Both are used without a null
        // check, so this expects Init to have run.
        mBrasaria_FB_Charging.Destroyed();
        mBrasaria_Google_Charging.Destroyed();
    }
    //--------------------------------------------------------------------------------------------
    @Override
    public void SwitchAccount() {
        // Left empty. Account switching is reached through the "us_SwitchAccount" command in
        // Channel_Spreads instead.
        return;
    }
    //----------------切换账号--------------------------------
    public void us_SwitchAccount(){

        // Stores the result of CheckAccountBindMap in mBindMap. After the first call that result
        // is the same cached map, so this method and us_checkBindAccount see the bindings as they
        // were first read. Any exception is printed, and then no dialog appears.
        try {

            mBindMap = (Map<String, String>) CheckAccountBindMap();
            Logs.i("info", "Brasaria_FBPlay_Charging.mBindMap :" + mBindMap.size());
            // With no bound account and no bound email, only the switch tip is shown. For example,
            // one binding with an empty BindEmail gives size 1, so the change-login dialog opens
            // instead.
            if (mBindMap.size() == 0 && TextUtils.isEmpty(BindEmail)) { //绑定账号与绑定邮箱为空
                Brasaria_US_ChangeLoginTip mBrasaria_US_ChangeLoginTip = new Brasaria_US_ChangeLoginTip(Brasaria_Entry_Model.mActivity);
                mBrasaria_US_ChangeLoginTip.show();
            } else {
                Brasaria_US_ChangeLogin mBrasaria_US_ChangeLogin = new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity);
                mBrasaria_US_ChangeLogin.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void us_BindAccount(){


        try {

            // Runs on the UI thread when posted from Channel_Spreads. A failure while building or
            // showing the dialog is printed and swallowed.
            Brasaria_US_Ucenter_BindAccount mBrasaria_US_Ucenter_BindAccount=new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity);

            mBrasaria_US_Ucenter_BindAccount.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //--------------------------------------------------------
    @Override
    public void Goto_UserCenter() {
        Logs.i("info", " Goto_UserCenterGoto_UserCenter  ");
        // The user center opens only when IsNull accepts the user id. userInfo itself is
        // dereferenced without a check, so it must already be set.
        if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
            //----------------用户中心-----------------------------
            Brasaria_US_UserCenter mBrasaria_US_UserCenter = new Brasaria_US_UserCenter(Brasaria_Entry_Model.mActivity);
            mBrasaria_US_UserCenter.show();
        }
    }
    //--------------------------------------------------------
    @Override
    public void logout() {
        // Sign-out goes only to the provider recorded in now_Login_type. The BRASARIA type, which
        // quick login leaves in place, signs out of nothing here.
        if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
            // now_Login_type is not reset after signing out, so a second call signs out of the
            // same provider again.
            if (now_Login_type == UP_lOGIN_TYPE_FB) {
                mBrasaria_FB_Charging.logout();
            } else if (now_Login_type == UP_lOGIN_TYPE_GOOGLE) {
                mBrasaria_GoogleLogin_Charging.google_signOut();
            }else if (now_Login_type == UP_lOGIN_TYPE_VK) {
                mBrasaria_VkLogin_Charging.vk_signOut();
            }else if (now_Login_type == UP_lOGIN_TYPE_Twitter) {
                mBrasaria_TwitterLogin_Charging.tw_signOut();
            }
        }
    }
    //--------------------------------------------------------
    @Override
    public boolean Analysis_ChargrInfo(JSONObject data) {
        // Purchase-info parsing is left entirely to the Google billing wrapper, and that wrapper
        // is used without a null check.
        return mBrasaria_Google_Charging.Analysis_ChargrInfo(data);
    }
    //--------------------------------------------------------
    @Override
    public String GetEnableInterface() {
        return Brasaria_Statics.GetEnableInterface(true, false, true);
    }
    //--------------------------------------------------------
    @Override
    public void ShowFloatFrame() {
        return;
    }

    //--------------------------------------------------------
    @Override
    public void CloseFloatFrame() {

        return;
    }

    @Override
    public void onStart() {
        // Start events reach the Google billing, FB and Google login wrappers only. The VK,
        // Twitter and quick login wrappers get none.
        mBrasaria_Google_Charging.onStart();
        mBrasaria_FB_Charging.onStart();
        mBrasaria_GoogleLogin_Charging.onStart();
    }
    @Override
    public void onResume() {
        // Only the billing wrapper receives resume, and it is used here without the null check
        // that onPause applies.
        mBrasaria_Google_Charging.onResume();
    }
    @Override
    public void onPause() {
        Logs.i("info", " onPause =  ");
        // The pause, stop, restart and configuration hooks guard the billing wrapper against null,
        // so they do nothing for it before Init.
        if (mBrasaria_Google_Charging != null) {
            mBrasaria_Google_Charging.onPause();
        }
    }
    @Override
    public void onStop() {
        if (mBrasaria_Google_Charging != null) {
            mBrasaria_Google_Charging.onStop();
        }
        // The Google login wrapper's stop runs after the billing wrapper's and without a null
        // check.
        mBrasaria_GoogleLogin_Charging.onStop();
    }
    @Override
    public void onRestart() {
        if (mBrasaria_Google_Charging != null) {
            mBrasaria_Google_Charging.onRestart();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mBrasaria_Google_Charging != null) {
            mBrasaria_Google_Charging.onConfigurationChanged(newConfig);
        }
    }
    @Override
    public void attachBaseContext(Context base) {
        // The base context passes through the locale helper before the superclass receives it, so
        // later lookups through this context use what that helper returns.
        super.attachBaseContext(Brasaria_LocaleUtils.attachBaseContext(base));
    }



    //退出提示
    @Override
    public boolean Exit() {
        // Shows the exit reminder and returns true at once. What happens next is left to the
        // dialog's own buttons.
        Brasaria_US_ExitReminderBox mExitDialog = new Brasaria_US_ExitReminderBox(Brasaria_Entry_Model.mActivity,
                false,
                Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_exit_msg")
        );
        mExitDialog.show();
        return true;
    }

    @Override
    public String Channel_Spreads(String... data) {
        // Dispatches on data[0], so at least one element is required or this log line throws. Only
        // SkuDetails and SubsSkuDetails pass a wrapper's return value back. The us_check commands
        // return "0" or "1", and every other command ends at the final empty string.
        Logs.i("info", "Base_Charging Channel_Spreads data =" + data[0]);
        // ExitConfirm is accepted and returns an empty string without any action.
        if (data[0].equals("ExitConfirm")) {
            return "";
        } else if (data[0].equals("SkuDetails") || data[0].equals("SubsSkuDetails")) {
            if (mBrasaria_Google_Charging == null) return "";
            return mBrasaria_Google_Charging.Channel_Spreads(data);
        } else if (data[0].startsWith("GoogleAchievements")) {
            if (mBrasaria_GoogleLogin_Charging == null) return "";
            mBrasaria_GoogleLogin_Charging.Channel_Spreads(data);
        }else if (data[0].equals("Login") || data[0].equals("share") || data[0].equals("PhotoShare") || data[0].equals("GetFriendInfo") || data[0].equals("Friend_Invitation")
                || data[0].equals("FB_GetFriendList") || data[0].equals("FB_GetFriendList_taggable") || data[0].equals("FB_GetFriendList_invitable")
                || data[0].equals("FB_GetFriendList_next") || data[0].equals("FB_GetFriendList_previous")
                || data[0].equals("FB_GetFriendList_after") || data[0].equals("FB_GetFriendList_invitable_after")
                || data[0].equals("FB_GetFriendList_before") || data[0].equals("FB_GetFriendList_invitable_before")

                ) {

            // The FB wrapper receives login, share, photo share, friend info, invitation and every
            // friend-list paging variant listed above, each with the full data array.
            mBrasaria_FB_Charging.Channel_Spreads(data);
        }else if (data[0].equals("to_GooglePlay")){

            // Opens this app's own store page by its package name.
            rateNow(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.mActivity.getPackageName());

        }
        else if (data[0].equals("CheckGooglePreRegistrationCode")){

           // The pre-registration, inventory and promotion commands all go to the billing wrapper
           // without a null check, unlike SkuDetails above.
           mBrasaria_Google_Charging.Channel_Spreads(data);

       }else if (data[0].equals("ConsumeGooglePreRegistrationCode")){

           mBrasaria_Google_Charging.Channel_Spreads(data);
       }
       else if (data[0].equals("QueryInventoryPurchase")){

           mBrasaria_Google_Charging.Channel_Spreads(data);

       }else if (data[0].equals("CheckGooglePromotionCode") || data[0].equals("CheckGooglePointsCode") || data[0].equals("CheckGoogleEapCode")){
            mBrasaria_Google_Charging.Channel_Spreads(data);
        }else if (data[0].equals("twitter_share") || data[0].equals("twitter_PhotoShare")) {
            // Only the two Twitter share commands are sent to the Twitter wrapper.
            mBrasaria_TwitterLogin_Charging.Channel_Spreads(data);

        }else if (data[0].equals("us_SwitchAccount")){
            // The dialog-building commands are posted to the UI thread so the dialogs are created
            // there whatever thread called Channel_Spreads. They return "" at once, before the
            // dialog appears.
            Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    us_SwitchAccount();
                }
            });
        }else if (data[0].equals("us_BindAccount")){

            Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    us_BindAccount();
                }
            });

        }else if (data[0].startsWith("helpShift")){
            // Another prefix match: anything starting with "helpShift" goes to the help helper
            // with the full data array.
            Brasaria_Base_HelpShift.Channel_Spreads(data);
        }else if (data[0].equals("us_Playagain")){
            // The outcome is delivered later through the spreads callback, not through this
            // method's return value.
            Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    us_Playagain();
                }
            });
        }else if (data[0].equals("us_checkBindAccount")){
            // Returns "1" when either a bound account or a bound email exists, and "0" only when
            // both are missing. It reads the cached mBindMap if us_SwitchAccount has already
            // stored one.
            Map<String, String> bindMap= (Map<String, String>) CheckAccountBindMap();
            if (bindMap.size() == 0 && TextUtils.isEmpty(BindEmail)){
                return "0";
            }else {
                return "1";
            }
        }else if (data[0].equals("us_checkBindEmailAccount")){
            // Looks only at BindEmail and ignores account bindings.
            if (TextUtils.isEmpty(BindEmail)){
                return "0";
            }else {
                return "1";
            }
        }


        return "";
    }
    public void rateNow(Context context, String packageName) {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=" + packageName));
            rateIntent.setPackage("com.android.vending");
            if (rateIntent.resolveActivity(context.getPackageManager())!=null) {
                context.startActivity(rateIntent);
            } else {
                Intent IntentBrowser = new Intent(Intent.ACTION_VIEW);
                IntentBrowser.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (IntentBrowser.resolveActivity(context.getPackageManager())!=null){
                    context.startActivity(IntentBrowser);
                }
            }
        } catch (ActivityNotFoundException ex) {
            Logs.i(Brasaria_LocaleUtils.class.getSimpleName(),"GoogleMarket Intent not found");
        }
    }

    @Override
    public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
        // Routes each activity result by request code to the wrapper that started the request. Any
        // code not matched here goes to the Google billing wrapper, so a new provider's request
        // code has to be added before the final else, or its result will be handed to billing.
        if(Brasaria_GoogleLib_Login.RC_SIGN_IN == requestCode) {
            if (mBrasaria_GoogleLogin_Charging != null) {
                mBrasaria_GoogleLogin_Charging.onActivityResult(requestCode, resultCode, data);
            }
        }else if(9001002 == requestCode) {
            if (mBrasaria_GoogleLogin_Charging != null) {
                mBrasaria_GoogleLogin_Charging.onActivityResult(requestCode, resultCode, data);
            }
            //FB 登陆
        }else if (requestCode == 64206 || requestCode == 64207 || requestCode == 64210) {

            // These three codes go to the FB wrapper's own result handler.
            if (mBrasaria_FB_Charging != null) {
                mBrasaria_FB_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
            }
        }else if (requestCode == Brasaria_Twitter_Charging.TWEET_COMPOSER_REQUEST_CODE || requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
           // Both the tweet composer code and the default auth code belong to the Twitter wrapper.
           if (mBrasaria_TwitterLogin_Charging != null) {
               mBrasaria_TwitterLogin_Charging.onActivityResult(requestCode, resultCode, data);
           }
       }
        else if (requestCode==282){//vk登录回调

                // Code 282 goes to the VK wrapper.
                if (mBrasaria_VkLogin_Charging != null) {
                    mBrasaria_VkLogin_Charging.onActivityResult(requestCode, resultCode, data);
                }
            } else {
            // Unmatched codes reach the billing wrapper only after Init has created it. Before
            // that they are dropped.
            if (mBrasaria_Google_Charging != null) {
                mBrasaria_Google_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl) {
        // Every share goes through the FB wrapper whatever thirdType is, because this class does
        // not branch on it.
        mBrasaria_FB_Charging.GoSnsShare(thirdType, shareTitle, shareContent, shareLocalImgPath, shareNetUrl);
    }

    public void us_Playagain() {

        // Runs on the UI thread when posted from Channel_Spreads, and reports back through the
        // spreads callback.
        SaveDeviceUniqueId();
    }

    public synchronized void SaveDeviceUniqueId() {
        // Writes an empty string for "Our_Overseas_DeviceUniqueId" in the default preferences and
        // reports "Success" or "fail" under "us_Playagain", based on commit's result. Nothing is
        // reported when no spreads callback is set. The synchronized keyword keeps two calls on
        // the same instance from interleaving their edits.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);

        SharedPreferences.Editor mEdit = mSharedPreferences.edit();

        mEdit.putString("Our_Overseas_DeviceUniqueId", "");
        boolean result = mEdit.commit();
        if (result){
            if (Brasaria_Statics.mSpreadsCallBack != null) {
                Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("us_Playagain", "Success");
            }
        }else{
            if (Brasaria_Statics.mSpreadsCallBack != null) {
                Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("us_Playagain", "fail");
            }
        }

    }


}
