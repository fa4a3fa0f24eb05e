/*
 * Builds JSON requests for account operations (login, registration, quick registration, binding a
 * phone, email or account, verification codes, password change and recovery, user-name lookup) and
 * posts them to the user-center URL. It reports each result through Login_Net_callback. Each
 * public request method records its flag and event key in shared fields, checks its inputs, then
 * hands the serialized JSON to net_execute. net_execute runs GetData on a new thread, which
 * encrypts, sends and decrypts. The answer is posted back through mBrasaria_Handler to Response.
 * Response interprets the status/reset pair, updates shared user state, and calls LoginSuccess or
 * LoginFail with the flag the request was sent under.
 */
package brasaria.android.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Account_Closure_Tip;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.channels.USLoginUi.Brasaria_US_New_ReminderBox;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 类，请求列表
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Brasaria_LoginAuthority_Net {

    /**
     * 网络请求接口
     */
    private static final String interfaceId = "0003";


    /********************** 登录验证Flag start *****************************/
    /**
     * 登录 0
     **/
    public static final int LOGINFLAG_Login = 0;

    /**
     * 注册 9
     **/
    public static final int LOGINFLAG_Regist = 9;

    /**
     * 快速注册 10
     **/
    public static final int LOGINFLAG_Regist_Quick = 10;

    /**
     * 绑定信箱 101
     **/
    public static final int LOGINFLAG_BingEmail = 101;

    /**
     * 修改密码 100
     **/
    public static final int LOGINFLAG_ChangePWD = 100;

    /**
     * 绑定帐号 102
     **/
    public static final int LOGINFLAG_BingAccount = 102;

    /**
     * 绑定帐号(带信箱) 110
     **/
    public static final int LOGINFLAG_BingAccount_TW = 110;

    /**
     * 获取验证码 103
     **/
    public static final int LOGINFLAG_ValidatedCodes = 103;

    /**
     * 绑定手机号 104
     **/
    public static final int LOGINFLAG_BingMobile = 104;

    /**
     * 解绑手机号 105
     **/
    public static final int LOGINFLAG_RidMobile = 105;

    /**
     * 更换手机号绑定 106
     **/
    public static final int LOGINFLAG_ChangeBing = 106;

    /**
     * 找回密码 107
     **/
    public static final int LOGINFLAG_FindPwd = 107;

    /**
     * 获取用户名 108
     **/
    public static final int LOGINFLAG_GetUserName = 108;

    /**
     * 验证验证码 109
     **/
    public static final int LOGINFLAG_Verify_PhoneCode = 109;
    /********************** 登录验证Flag end *****************************/


    /**
     * 绑定手机
     **/
    public static final String BindMobile_GETCODE = "BindMobile";
    /**
     * 解绑
     **/
    public static final String UnBindMobile_GETCODE = "UnBindMobile";
    /**
     * 手机注册
     **/
    public static final String Regist_Phone_GETCODE = "mobileReg";
    /**
     * 更换手机号
     **/
    public static final String UpdateBindMobile_GETCODE = "UpdateBindMobile";
    /**
     * 事件KEY
     **/
    private String eventKey = "default";

    /**
     * Lets the owner silence replies. While true, any response that arrives is dropped before
     * Response runs, so neither callback fires for it.
     */
    public void setNetStop(boolean net_stop) {
        this.Net_stop = net_stop;
    }

    /**
     * Read on the handler thread each time a reply is delivered, not when the request is sent, so
     * setting it after sending still suppresses that reply.
     */
    private boolean Net_stop = false;
    /**
     * 数据返回接口
     **/
    Login_Net_callback mCallback;
    /**
     * mContext
     **/
    Context mContext;
    /**
     * Fixed once in the constructor from the user URL that exists at that moment; IsUrl later
     * checks the live value in netInitData, not this string.
     */
    private String Url;
    /**
     * 客户端操作标志位
     **/
    int mFlag;
    /**
     * HTTP请求
     **/
    public Brasaria_Go_Http go_http;
    /**
     * 提示信息
     **/
    private String message;
    private String isConfigured;//是否已经GM回复配置0 未配置 ;1  已配置回访
    /**
     * Filled from a response's uid. It is kept across responses and read later by the
     * account-closure dialog logic.
     */
    private String userId;
    /**
     * Assigned inside a runOnUiThread runnable, so it stays null until that runnable has run;
     * net_execute delivers nothing while it is null.
     */
    private Brasaria_Handler mBrasaria_Handler;

    /**
     * The callback and context are kept for every request this instance sends; one instance can
     * send many requests, but they share the flag, message and event-key fields.
     */
    public Brasaria_LoginAuthority_Net(Context mcontext, Login_Net_callback CallBack) {
        mCallback = CallBack;
        mContext = mcontext;
        // Appends the login-manager path to the configured user URL; if that URL is null at this
        // point the string concatenation yields "null/uMember/userLoginMgr.do" rather than
        // throwing.
        Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/uMember/userLoginMgr.do";
        go_http = new Brasaria_Go_Http(mContext);

        // Creates the handler on the UI thread so that Response and its callbacks run there.
        // Called from the UI thread, the runnable runs at once; from another thread it is queued.
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBrasaria_Handler = new Brasaria_Handler();
            }
        });
    }

    /**
     * 拼装数据包协议头
     **/
    private JSONObject getHead(int flag, String Token) {
        // Common header for the flag-based requests (login and the two registrations), all under
        // interfaceId "0003". The other request methods build their own header with a different
        // interfaceId and without these fields.
        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", interfaceId);
            // The flag goes out as a string, e.g. LOGINFLAG_Regist_Quick (10) becomes "10".
            cjson.put("loginFlag", flag + "");
            cjson.put("tokenId", Token);
            // gameKey is always sent as an empty string here.
            cjson.put("gameKey", "");
            cjson.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
            cjson.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
            cjson.put("localeId", Brasaria_Entry_Model.getInstance().localInitData.localeId);
            cjson.put("deviceGroupId", Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cjson;
    }

    /**
     * 检查接口
     **/
    private boolean IsUrl() {
        // Returns true only when the configured user URL is non-empty. Otherwise it reports code
        // -2 under the current mFlag, which is why every caller sets mFlag before calling it.
        boolean ok = false;
        if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
            ok = true;
        } else {
            // The failure message is loaded by resource name at run time, so the string resource
            // must exist or getString fails.
            mCallback.LoginFail(mFlag, -2, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_usercenterurl_error", "string")));
        }
        return ok;
    }

    /*******************************************************************************************************
     *************************************************** LOGINFLAG_Login登录 ******************************************************
     *******************************************************************************************************/
    public void Login(String UserName, String UserPwd) {
        // mFlag and eventKey are set before any check, so an early LoginFail from IsUrl and a
        // later GetData failure log both carry the login values.
        mFlag = LOGINFLAG_Login;
        eventKey = "Login";
        if (!IsUrl()) {
            return;
        }
        // A null or empty name or password fails locally with code 12, and nothing is sent.
        if (UserName == null || UserName.length() <= 0 || UserPwd == null || UserPwd.length() <= 0) {
            mCallback.LoginFail(mFlag, 12, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_up_error", "string")));
            return;
        }
        // Preset failure text; Response replaces it with the server's desc once a reply is parsed.
        message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string"));
        // Login sends an empty token; the head carries loginFlag "0".
        JSONObject cjson = getHead(mFlag, "");
        try {
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("userName", UserName);
            // If the phone-info map has no mac entry, the key is left out, because org.json's put
            // with a null value removes the name.
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson_uerinfo.put("userPwd", UserPwd);
            cjson_uerinfo.put("mobile", "");
            cjson_uerinfo.put("email", "");

            cjson_uerinfo.put("remark", Brasaria_Statics.Brasaria_Login_remark);
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("deviceUniqueID", "");
            // Every entry of the shared third-party map is copied into bindThirdParams at the top
            // level, not inside userInfo. When the map is null the key is omitted.
            if (Brasaria_Statics.mHashMap_Pgs_Login != null) {
                JSONObject cjson_thirdparams = new JSONObject();
                for (Iterator<String> iter2 = Brasaria_Statics.mHashMap_Pgs_Login.keySet().iterator(); iter2.hasNext(); ) {
                    String tem_Str_Key = iter2.next();
                    String tem_Str_value = Brasaria_Statics.mHashMap_Pgs_Login.get(tem_Str_Key);
                    cjson_thirdparams.put(tem_Str_Key, tem_Str_value);
                }
                cjson.put("bindThirdParams", cjson_thirdparams);
            }
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns at once; the result arrives later through the callback on the handler's thread.
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** LOGINFLAG_Regist注册 ******************************************************
     *******************************************************************************************************/
    public void Regist(String Token, String UserName, String UserPwd, String Emali) {
        // Same payload shape as Login, but it carries the caller's token and email, and local
        // validation fails with code 22.
        mFlag = LOGINFLAG_Regist;
        eventKey = "Regist";
        if (!IsUrl()) {
            return;
        }

        // Only name and password are required; Token and Emali are sent as given.
        if (UserName == null || UserName.length() <= 0 || UserPwd == null || UserPwd.length() <= 0) {
            mCallback.LoginFail(mFlag, 22, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_up_error", "string")));
            return;
        }
        message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_regist_error", "string"));
        // Token goes into the head's tokenId; a null Token drops that key for the same org.json
        // reason as a null mac.
        JSONObject cjson = getHead(mFlag, Token);
        try {
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("userName", UserName);
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson_uerinfo.put("userPwd", UserPwd);
            cjson_uerinfo.put("mobile", "");
            // A null Emali omits the email key rather than sending an empty string.
            cjson_uerinfo.put("email", Emali);
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("remark", Brasaria_Statics.Brasaria_Login_remark);
            cjson_uerinfo.put("deviceUniqueID", "");
            if (Brasaria_Statics.mHashMap_Pgs_Login != null) {
                JSONObject cjson_thirdparams = new JSONObject();
                for (Iterator<String> iter2 = Brasaria_Statics.mHashMap_Pgs_Login.keySet().iterator(); iter2.hasNext(); ) {
                    String tem_Str_Key = iter2.next();
                    String tem_Str_value = Brasaria_Statics.mHashMap_Pgs_Login.get(tem_Str_Key);
                    cjson_thirdparams.put(tem_Str_Key, tem_Str_value);
                }
                cjson.put("bindThirdParams", cjson_thirdparams);
            }
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }


    /*******************************************************************************************************
     *************************************************** LOGINFLAG_Regist_Quick快速注册 ******************************************************
     *******************************************************************************************************/
    public void RegistQuick(final String userName) {
        // Two steps: first obtain a device unique id asynchronously, then send the registration
        // from the success callback. Only that second step sets eventKey.
        mFlag = LOGINFLAG_Regist_Quick;
        // A new helper is created on every call; the request is sent only after its callback
        // fires.
        Brasaria_Account_GetDeviceUniqueId getdeviceid = new Brasaria_Account_GetDeviceUniqueId(mContext);
        getdeviceid.GetDeviceUniqueId(new Brasaria_Account_GetDeviceUniqueId.Account_GetDeviceUniqueId_Callback() {

            @Override
            public void GetDeviceUniqueId(String deviceuniqueid) {
                // The id passed in is not used here; SendRegistQuick reads it back with
                // ReadDeviceUniqueId.
                SendRegistQuick(userName);
            }

            @Override
            public void GetDeviceUniqueIdFail() {
                // Code 10 is reported under whatever mFlag holds when this callback runs.
                mCallback.LoginFail(mFlag, 10, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string")));
            }
        });
    }

    /**
     * Package-private second step of quick registration; it can also be called directly, in which
     * case it uses whatever device id ReadDeviceUniqueId returns.
     */
    final void SendRegistQuick(final String userName) {
        mFlag = LOGINFLAG_Regist_Quick;
        eventKey = "RegistQuick";
        if (!IsUrl()) {
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_net_Regist_fail");
        JSONObject cjson = getHead(mFlag, "");
        try {
            String DeviceUniqueId = Brasaria_Account_GetDeviceUniqueId.ReadDeviceUniqueId(mContext);
            Logs.i("info", "  DeviceUniqueId  net = " + DeviceUniqueId);

            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("userName", userName);
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            // Quick registration carries no password; only the name, mac, remark and device id
            // identify the user.
            cjson_uerinfo.put("userPwd", "");
            cjson_uerinfo.put("mobile", "");

            cjson_uerinfo.put("email", "");
            cjson_uerinfo.put("remark", Brasaria_Statics.Brasaria_Login_remark);
            cjson_uerinfo.put("IDFA", "");
            // Unlike the other requests, which send deviceUniqueID as "", this one sends the
            // stored id when there is one.
            cjson_uerinfo.put("deviceUniqueID", (DeviceUniqueId == null) ? "" : DeviceUniqueId);
            if (Brasaria_Statics.mHashMap_Pgs_Login != null) {
                JSONObject cjson_thirdparams = new JSONObject();
                for (Iterator<String> iter2 = Brasaria_Statics.mHashMap_Pgs_Login.keySet().iterator(); iter2.hasNext(); ) {
                    String tem_Str_Key = iter2.next();
                    String tem_Str_value = Brasaria_Statics.mHashMap_Pgs_Login.get(tem_Str_Key);
                    cjson_thirdparams.put(tem_Str_Key, tem_Str_value);
                }
                cjson.put("bindThirdParams", cjson_thirdparams);
            }
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** LOGINFLAG_ValidatedCodes 获取验证码 ******************************************************
     *******************************************************************************************************/
    public void GetValidatedCodes(String Token, String mobile, String type) {
        // Requests an SMS code for the given phone. type is sent verbatim as action both at the
        // top level and inside userInfo.
        mFlag = LOGINFLAG_ValidatedCodes;
        eventKey = "GetValidatedCodes";
        if (!IsUrl()) {
            return;
        }
        // Only the phone is checked locally; an empty or null one fails with code 42.
        if (mobile == null || mobile.length() <= 0) {
            mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext, "brasaria_binging_phonenum_hint"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_sendcodeerror");

        // Uses interfaceId "0007" with its own minimal header, so no loginFlag, serviceId or
        // channel fields are sent.
        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0007");
            cjson.put("tokenId", Token);
            cjson.put("action", type);
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("action", type);
            cjson_uerinfo.put("mobile", mobile);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** LOGINFLAG_BingMobile 绑定手机 ******************************************************
     *******************************************************************************************************/
    public void BingMobile(String Token, String mobile, String code, String pwd) {
        // Binds a phone number to the account under interfaceId "0008".
        mFlag = LOGINFLAG_BingMobile;
        eventKey = "BingMobile";
        if (!IsUrl()) {
            return;
        }
        // Token, mobile, code and pwd must all be non-empty, or it fails with code 42 and sends
        // nothing.
        if (Token == null || Token.length() <= 0 || mobile == null || mobile.length() <= 0 || code == null || code.length() <= 0 || pwd == null || pwd.length() <= 0) {
            mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_binderror_1"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_binderror");

        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0008");
            cjson.put("tokenId", Token);
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("mobile", mobile);
            cjson_uerinfo.put("code", code);
            cjson_uerinfo.put("password", pwd);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /**
     * 绑定信箱
     *
     * @param Token
     * @param uid
     * @param Email
     * @param password
     */
    public void BingEmail(String Token, String uid, String Email, String password) {
        // Binds an email under interfaceId "0021" with a fixed action of "0".
        mFlag = LOGINFLAG_BingEmail;
        eventKey = "BingEmail";
        if (!IsUrl()) {
            return;
        }
        // password is not checked here; if it is null, org.json omits it from userInfo.
        if (Token == null || Token.length() <= 0 || uid == null || uid.length() <= 0 || Email == null || Email.length() <= 0) {
            mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");


        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0021");
            cjson.put("tokenId", Token);
            cjson.put("action", "0");
            JSONObject cjson_uerinfo = new JSONObject();

            cjson_uerinfo.put("email", Email);
            cjson_uerinfo.put("uId", uid);
            cjson_uerinfo.put("password", password);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** 修改密码 ******************************************************
     *******************************************************************************************************/
    public void ChangePassword(String Token, String uid, String newpwd) {
        // Sends the new password under interfaceId "0004". An empty token, uid or password fails
        // locally with code 32.
        mFlag = LOGINFLAG_ChangePWD;
        eventKey = "ChangePassword";
        if (!IsUrl()) {
            return;
        }
        if (Token == null || Token.length() <= 0 || uid == null || uid.length() <= 0 || newpwd == null || newpwd.length() <= 0) {
            mCallback.LoginFail(mFlag, 32, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");

        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0004");
            cjson.put("tokenId", Token);
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("newUserPwd", newpwd);
            cjson_uerinfo.put("uId", uid);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** BindAccount 绑定帐号 ******************************************************
     *******************************************************************************************************/
    public void BindAccount(String Token, String username, String password) {
        // Binds a user name and password to the current token under interfaceId "0006". A success
        // response also updates the shared binding mode.
        mFlag = LOGINFLAG_BingAccount;
        eventKey = "BindAccount";
        if (!IsUrl()) {
            return;
        }
        if (Token == null || Token.length() <= 0 || username == null || username.length() <= 0 || password == null || password.length() <= 0) {
            mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
        //0006

        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0006");
            cjson.put("tokenId", Token);
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("username", username);
            cjson_uerinfo.put("password", password);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));

            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** LOGINFLAG_RidMobile 解绑手机 ******************************************************
     *******************************************************************************************************/
    public void RidMobile(String Token, String pwd, String code) {
        // Unbinds the phone under interfaceId "0009". Only Token and pwd are required; a null code
        // leaves the code key out of userInfo.
        mFlag = LOGINFLAG_RidMobile;
        eventKey = "RidMobile";
        if (!IsUrl()) {
            return;
        }
        if (Token == null || Token.length() <= 0 || pwd == null || pwd.length() <= 0) {
            mCallback.LoginFail(mFlag, 43, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
        //0009

        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0009");
            cjson.put("tokenId", Token);
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("password", pwd);
            cjson_uerinfo.put("code", code);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** LOGINFLAG_ChangeBing 更改绑定手机 ******************************************************
     *******************************************************************************************************/
    public void ChangeBingMobile(String Token, String password, String code, String newmobile) {
        // Uses Brasaria_Statics.IsNull for its checks where other methods test null and length
        // directly. Any empty argument fails with code 43.
        mFlag = LOGINFLAG_ChangeBing;
        eventKey = "ChangeBingMobile";
        if (!IsUrl()) {
            return;
        }
        if (Brasaria_Statics.IsNull(Token) || Brasaria_Statics.IsNull(password) || Brasaria_Statics.IsNull(code) || Brasaria_Statics.IsNull(newmobile)) {
            mCallback.LoginFail(mFlag, 43, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
        //0010

        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0010");
            cjson.put("tokenId", Token);
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("newMobile", newmobile);
            cjson_uerinfo.put("code", code);
            cjson_uerinfo.put("password", password);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** Verify_PhoneCode 验证 验证码 ******************************************************
     *******************************************************************************************************/
    public void Verify_PhoneCode(String Token, String mobile, String code, String action) {
        // Checks an SMS code under interfaceId "0027". action is not validated, and the code
        // travels at the top level as smsCode, not inside userInfo.
        mFlag = LOGINFLAG_Verify_PhoneCode;
        eventKey = "Verify_PhoneCode";
        if (!IsUrl()) {
            return;
        }
        if (Token == null || Token.length() <= 0 || mobile == null || mobile.length() <= 0 || code == null || code.length() <= 0) {
            mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
        //0027

        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0027");
            cjson.put("tokenId", Token);
            cjson.put("action", action);
            cjson.put("smsCode", code);
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("mobile", mobile);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** 找回密码 ******************************************************
     *******************************************************************************************************/
    public void FindPwd(String Token, String uid) {
        // Starts password recovery under interfaceId "0011"; the uid argument is sent under the
        // key "username".
        mFlag = LOGINFLAG_FindPwd;
        eventKey = "FindPwd";
        if (!IsUrl()) {
            return;
        }
        if (Brasaria_Statics.IsNull(Token) || Brasaria_Statics.IsNull(uid)) {
            mCallback.LoginFail(mFlag, 43, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
        //0011

        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0011");
            cjson.put("tokenId", Token);
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("username", uid);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** LOGINFLAG_BingAccount _tw绑定帐号 ******************************************************
     *******************************************************************************************************/
    public void BindAccount_tw(String Token, String username, String password, String email) {
        // Like BindAccount but under interfaceId "0040". It also needs a non-empty email and adds
        // the shared third-party params at the top level.
        mFlag = LOGINFLAG_BingAccount_TW;
        eventKey = "BindAccount_tw";
        if (!IsUrl()) {
            return;
        }
        if (Token == null || Token.length() <= 0 || username == null || username.length() <= 0 || password == null || password.length() <= 0 || email == null || email.length() <= 0) {
            mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
        //0040

        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0040");
            cjson.put("tokenId", Token);
            JSONObject cjson_uerinfo = new JSONObject();
            cjson_uerinfo.put("username", username);
            cjson_uerinfo.put("password", password);
            cjson_uerinfo.put("deviceUniqueID", "");
            cjson_uerinfo.put("email", email);
            cjson_uerinfo.put("IDFA", "");
            cjson_uerinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
            if (Brasaria_Statics.mHashMap_Pgs_Login != null) {
                JSONObject cjson_thirdparams = new JSONObject();
                for (Iterator<String> iter2 = Brasaria_Statics.mHashMap_Pgs_Login.keySet().iterator(); iter2.hasNext(); ) {
                    String tem_Str_Key = iter2.next();
                    String tem_Str_value = Brasaria_Statics.mHashMap_Pgs_Login.get(tem_Str_Key);
                    cjson_thirdparams.put(tem_Str_Key, tem_Str_value);
                }
                cjson.put("bindThirdParams", cjson_thirdparams);
            }
            cjson.put("userInfo", cjson_uerinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /*******************************************************************************************************
     *************************************************** GetUserName 获取用户名 ******************************************************
     *******************************************************************************************************/
    @SuppressLint("NewApi")
    public void GetUserName() {
        // Sends only interfaceId "0023", with no token or device fields, so it needs no arguments.
        mFlag = LOGINFLAG_GetUserName;
        eventKey = "GetUserName";
        if (!IsUrl()) {
            return;
        }
        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
        //0023

        JSONObject cjson = new JSONObject();
        try {
            cjson.put("interfaceId", "0023");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net_execute(cjson.toString());
    }

    /**
     * Only params[0] is used, as the plain JSON request text.
     */
    private void net_execute(final String... params) {
        // the answer is read under the flag of the request it answers, even when a later
        // request has set mFlag meanwhile
        final int flag = mFlag;
        // Each request gets its own thread, so several requests can be in flight at once and
        // replies may arrive in any order.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String res;
                // Runs off the UI thread; a null or empty result is turned into code -3 by
                // Response.
                res = GetData(params[0]);

                // If the handler has not been created yet, the result is dropped and the caller
                // gets no callback.
                if (mBrasaria_Handler != null) {
                    mBrasaria_Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the handler's thread at delivery time, so a stop set
                            // while the request was in flight still takes effect.
                            if (!Net_stop) {
                                Response(res, flag);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 解析返回
     **/
    private void Response(String res, int flag) {
        // Handles three cases: status "1" with reset "1200" shows an account-closure dialog;
        // status "0" with reset "1000" is success; anything else is failure with the numeric reset
        // as error code.
        JSONObject cjson = null;

        // A null or empty reply fails with code -3 before any parsing.
        if (res == null || res.length() <= 0) {
            mCallback.LoginFail(flag, -3, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
            return;
        }
        // These stay null if parsing fails partway; a null status then sends control to the
        // failure branch below.
        String status = null, token = null, logintype = null, reset = null;
        try {
            cjson = new JSONObject(res);
            // getString throws when a key is missing, so a reply without desc, status or reset
            // leaves the later fields null and falls into the catch.
            message = cjson.getString("desc");                            //帐号提示信息
            status = cjson.getString("status");                            //帐号登陆状态
            reset = cjson.getString("reset");                            //帐号登陆错误编号
            if (cjson.has("isConfigured"))
                isConfigured = cjson.getString("isConfigured");                    //是否已经GM回复配置0 未配置 ;1  已配置回访
            // A non-empty uid is stored both in this instance and in the shared user info,
            // whichever request produced it.
            if (cjson.has("uid")) {
                userId = cjson.getString("uid");
                if (!Brasaria_Statics.IsNull(userId)) {
                    Brasaria_Entry_Model.getInstance().userInfo.setUserID(userId);
                }
            }
            // Replaces the shared extended-info object whenever a reply carries one, for any
            // request type.
            if (cjson.has("extendInfo")) {
                Brasaria_Statics.ExtendInfo = cjson.getJSONObject("extendInfo");                //账号扩展信息
                Logs.i("info", "Response extendInfo = " + Brasaria_Statics.ExtendInfo.toString());
            }

            // Closed account: a dialog is queued on the UI thread and the method returns without
            // calling either callback method.
            if ("1".equals(status) && "1200".equals(reset)) {                 //帐号被关闭
                Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The customer-service variant needs isConfigured equal to "1" and a
                        // non-empty userId. These fields are read when the runnable runs, so they
                        // hold whatever the latest reply set.
                        if (!Brasaria_Statics.IsNull(isConfigured) && "1".equals(isConfigured) && !Brasaria_Statics.IsNull(userId)) {
                            // 联系客服
                            String leftBtnCommit = Brasaria_GetResId.GetString(mContext, "brasaria_account_closure_customer_service_msg");
                            // Only the cancel-side button acts: it stops the loading view and
                            // opens the service-question screen; the confirm side does nothing.
                            new Brasaria_Account_Closure_Tip(mContext, true, "", leftBtnCommit, message, new Brasaria_Account_Closure_Tip.OnTipClickListener() {
                                @Override
                                public void onClickConfirm() {

                                }

                                @Override
                                public void onClickCancel() {
                                    Brasaria_Loading.stop_Loading();
                                    Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
                                }
                            }).show();

                        } else {
                            // 退出游戏
                            new Brasaria_US_New_ReminderBox(mContext, true, Brasaria_GetResId.GetString(mContext, "brasaria_tip_exitgame"), "", message, new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
                                @Override
                                public void onClickConfirm() {
                                    // In the other variant, confirming exits the game; cancelling
                                    // does nothing.
                                    Brasaria_Statics.exitGame();
                                }

                                @Override
                                public void onClickCancel() {
                                }
                            }).show();
                        }
                    }
                });

                return;
            }

            // First pass, inside the try, reads only the extra fields that success needs. If
            // tokenId or loginType is missing, the JSONException leaves them null while status and
            // reset keep their values.
            if ("0".equals(status) && "1000".equals(reset)) {                //逻辑处理
                switch (flag) {
                    case LOGINFLAG_Login:
                    case LOGINFLAG_Regist:
                    case LOGINFLAG_Regist_Quick:                            //注册帐号单独处理
                        token = cjson.getString("tokenId");
                        logintype = cjson.getString("loginType");
                        // Login, register and quick-register all update the shared binding mode as
                        // well as the token and login type.
                        Brasaria_Statics.Brasaria_Authority_BindingMode = cjson.getString("bindingMode");    //绑定模式
                        break;
                    case LOGINFLAG_BingAccount:
                    case LOGINFLAG_BingAccount_TW:
                        Brasaria_Statics.Brasaria_Authority_BindingMode = cjson.getString("bindingMode");    //绑定模式
                        break;
                    case LOGINFLAG_ValidatedCodes:
                        // The token for a verification-code reply is read only when the init
                        // login/register type is non-zero; otherwise null is passed to
                        // LoginSuccess.
                        if (Brasaria_Entry_Model.getInstance().netInitData.getInitLoginAndRegistType() != 0)
                            token = cjson.getString("tokenId");
                        break;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Second pass, outside the try, so a JSON error in the first pass does not stop success
        // handling once status and reset were read.
        if ("0".equals(status) && "1000".equals(reset)) {
            switch (flag) {                //逻辑处理
                case LOGINFLAG_Login:
                case LOGINFLAG_Regist:
                case LOGINFLAG_Regist_Quick: {
                    // Marks the user, loads base info from the reply, and starts the heartbeat
                    // before reporting success.
                    Brasaria_Entry_Model.getInstance().userInfo.setIsBrasariaUser(true);
                    Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(cjson);
                    Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();

                    // Example: loginType "2" reports a registration, "10" reports a login, and any
                    // other value, including null, reports neither.
                    if ("1".equals(logintype) || "2".equals(logintype))//上报注册
                        Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
                    else if ("11".equals(logintype) || "10".equals(logintype))//上报登录
                        Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
                }
                // The login block has no break, so after the statistics it falls through to the
                // shared LoginSuccess call. All flags defined in this class end up here.
                case LOGINFLAG_BingAccount:
                case LOGINFLAG_BingAccount_TW:
                case LOGINFLAG_GetUserName:
                case LOGINFLAG_ValidatedCodes:
                case LOGINFLAG_BingEmail:
                case LOGINFLAG_BingMobile:
                case LOGINFLAG_ChangeBing:
                case LOGINFLAG_ChangePWD:
                case LOGINFLAG_FindPwd:
                case LOGINFLAG_RidMobile:
                case LOGINFLAG_Verify_PhoneCode:
                    // cjson is the whole parsed reply; token is null for flags that do not read
                    // it.
                    mCallback.LoginSuccess(flag, token, cjson);
                    break;
            }
        } else {
            try {
                // reset becomes the error code; for example reset "2001" gives LoginFail(flag,
                // 2001, desc).
                mCallback.LoginFail(flag, Integer.parseInt(reset), message);
            } catch (NumberFormatException e) {
                e.printStackTrace();

                // A null or non-numeric reset, which includes any reply that failed to parse, ends
                // here with code -3 and the no-data text.
                mCallback.LoginFail(flag, -3, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));

            }
        }
    }

    /**
     * 发送接收网络方法
     **/
    private String GetData(String data) {
        // Returns the decrypted reply text, or null if sending or decrypting fails; the caller
        // cannot tell these two apart.
        String res = null;
        String jasonMd5Str = null;
        try {
            Logs.i("info", " GetDataGetDataGetData  new  ");
            // The request JSON, which holds passwords and tokens, is encrypted with the shared key
            // before sending.
            jasonMd5Str = DK_CreateSecret.EncryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);
            // 请求与返回中含密码和token，日志中不输出内容
            Logs.i("info", "GetData DecryptByDESFromStringKey  req");
            // The encrypted text and the shared dk value are sent as a form string with the shared
            // headers.
            String res_tem = go_http.Get_HttpString(Url, "jsonStr=" + jasonMd5Str + "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
            if (res_tem != null) {
                // A null raw reply skips decryption and leaves res null.
                res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
                // When a reply came back but decrypted to nothing, the raw reply is logged as
                // event "118" under the current eventKey, and res stays empty.
                if (Brasaria_Statics.IsNull(res)) {
                    JSONObject mJsonObject = new JSONObject();
                    try {
                        mJsonObject.put("message", res_tem);
                    } catch (JSONException e) {
                    }
                    HashMap<String, Object> logValue = new HashMap<String, Object>();
                    logValue.put("eventKey", eventKey);
                    logValue.put("eventParams", mJsonObject.toString());
                    Logs.i("info logValue =", logValue.toString());
                    // Reported through the entry object for the current activity; eventKey is the
                    // shared field, so it names the most recently started request.
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
                }
            }
            Logs.i("info", "GetData DecryptByDESFromStringKey  res");
        } catch (Exception e) {
            // Any exception here, from encryption, transport or decryption, is swallowed, and the
            // method returns what res held at that point.
            e.printStackTrace();
        }
        return res;
    }

    //******************************************************************
    public interface Login_Net_callback {
        /**
         * Called on the handler's thread for server failures, and synchronously on the caller's
         * thread for local validation failures.
         */
        public void LoginFail(int Flag, int ERROE_Code, String message);

        /**
         * Delivered on the handler's thread with the request's flag, the token when one was read,
         * and the whole reply.
         */
        public void LoginSuccess(int Flag, String Token, JSONObject cjson);
    }
}
