/*
 * Acts as the SDK's static hub: it holds the callbacks the game registers, the shared request and
 * phone-info maps, and flags such as IsExecute. Login, switch-account, payment and logout results
 * arrive through the result methods. Each of these clears IsExecute where it applies, stops the
 * loading view, usually sends an event log through Brasaria_Entry, and then forwards the result to
 * the registered listener. The remaining helpers cover random keys, input validators,
 * byte-inverted storage in app-private files or on external storage, request-header assembly from
 * mMapPhoneInfo and Brasaria_Entry_Model, reading config from assets, and reflective probes for
 * optional classes. Brasaria_Entry_Model.mActivity, mCallBackListener and mMapPhoneInfo must be
 * set before these methods are used, because most of them dereference these values without a null
 * check.
 */
package brasaria.android.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.callback.Brasaria_AccountBindListener;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.callback.Brasaria_UserCenterCallback;
import brasaria.android.helpshift.Brasaria_Base_HelpShift;
import brasaria.android.info.GameInfo;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Every member is static, so all callers share one copy of this state for the whole process.
 */
public class Brasaria_Statics {
	// SDK_Version
	public final static String VER = "3.5.0";
	/**
	 * SDKVER starts equal to VER but can be reassigned. getHeader sends SDKVER, not VER, as the
	 * first field of the "version" header.
	 */
	public static String SDKVER = VER;

	/** 规则版本,非常重要,请勿修改或删除 **/
	public final static String GW_VER = "1016";

	/** 调试模式开关 **/
	public static boolean UseDebug = false;

	/** 充值成功状态 (请勿修改) */
	public static String BrasariaSuccess = null;

	/** 充值提示状态 (请勿修改) */
	public static String BrasariaFail = null;

	/** 充值是否在执行中 (请勿修改) */
	public static boolean IsExecute = false;

	public static String BrasariaOrder = null;

	/** 充值成功或失败的回调接口 (请勿修改) */
	public static Brasaria_PaymentCallBack mChargingResult;

	/** SDK推广接口回调 (请勿修改) */
	public static Brasaria_SpreadsCallBack mSpreadsCallBack;

	/** SDK用户中心回调 (请勿修改) */
	public static Brasaria_UserCenterCallback mUserCenterCallback;

	/** SDK账号绑定接口回调 (請勿修改) */
	public static Brasaria_AccountBindListener mAccountBindListener;

	/** SDK主要回调接口 (登录 登出 退出游戏) (请勿修改) */
	public static Brasaria_CallBackListener mCallBackListener;

	/** 账号相关操作的回调接口 */
	public static Brasaria_AuthorityCallBack mBingAccountResult;
	public static Brasaria_AuthorityCallBack mBingEmailResult;
	public static Brasaria_AuthorityCallBack mBingMobileResult;
	public static Brasaria_AuthorityCallBack mChangeBingMobileResult;
	public static Brasaria_AuthorityCallBack mChangePwdResult;
	public static Brasaria_AuthorityCallBack mFindPwdResult;
	public static Brasaria_AuthorityCallBack mGetValidatedResult;
	public static Brasaria_AuthorityCallBack mRidMobileResult;

	/** 启动、登录、支付的日志标识 */
	public static String launchUUID;
	/**
	 * loginUUID and payUUID are copied into the JSON event payloads built by the login and payment
	 * result methods below. launchUUID is not read in this class.
	 */
	public static String loginUUID;
	public static String payUUID;

	/** 角色登录类型 (请勿修改) */
	public static int GameRoleLoginType = 0;

	/** 静默登录自动登录的回调接口 (请勿修改) */
	public static Brasaria_ImplicitLogonCallback mImplicitLogon;

	/** 单点登录回调接口 (请勿修改) */
	public static Brasaria_ImplicitLogonCallback mGetSystemUserName;

	/** 账号登录请求参数 (请勿修改) */
	public static HashMap<String, String> mHashMap_Login;

	/** 平台登录请求参数 (请勿修改) */
	public static HashMap<String, String> mHashMap_Pgs_Login;

	/** 充值请求参数 (请勿修改) */
	public static HashMap<String, String> mMapPayInfo;

	/** 手机信息 (请勿修改) */
	public static HashMap<String, String> mMapPhoneInfo;

	/** 登录备注信息 (请勿修改) */
	public static String Brasaria_Login_remark = "";

	/** 扩展参数 */
	public static JSONObject ExtendInfo = null;

	/** 静默登录存储文件 (请勿修改) */
	public final static String File_ImplicitLogon = "ImplicitLogon";

	/** SD卡存储路径。 */
	public final static String SD_Path = "/DCIM/data/o_our/";

	/** 手机信息与充值信息的键前缀 */
	public final static String mPhoneInfoBaseSign = "p_info_";
	public final static String mPayInfoBaseSign = "pay_info_";

	/** 手机信息的键 */
	public final static String mPhoneInfo_PhoneModel = mPhoneInfoBaseSign
			+ "model";
	/**
	 * Each key is the shared prefix joined to a suffix, so this one is "p_info_ua". getHeader
	 * reads mMapPhoneInfo through these keys and writes the AdjustAdid and appInstanceId entries
	 * back into it when they are empty.
	 */
	public final static String mPhoneInfo_UA = mPhoneInfoBaseSign + "ua";
	public final static String mPhoneInfo_FirmwareOS = mPhoneInfoBaseSign
			+ "os";
	public final static String mPhoneInfo_ScreenSize = mPhoneInfoBaseSign
			+ "screensize";
	public final static String mPhoneInfo_UdId = mPhoneInfoBaseSign + "udid";
	public final static String mPhoneInfo_SimType = mPhoneInfoBaseSign
			+ "simtype";
	public final static String mPhoneInfo_PhoneNumber = mPhoneInfoBaseSign
			+ "number";
	public final static String mPhoneInfo_PhoneBrand = mPhoneInfoBaseSign
			+ "brand";
	public final static String mPhoneInfo_IMEI = mPhoneInfoBaseSign + "imei";
	public final static String mPhoneInfo_IMSI = mPhoneInfoBaseSign + "imsi";
	public final static String mPhoneInfo_MAC = mPhoneInfoBaseSign + "mac";
	public final static String mPhoneInfo_NEWMAC = mPhoneInfoBaseSign
			+ "newmac";
	public final static String mPhoneInfo_AndroidID = mPhoneInfoBaseSign
			+ "AndroidId";
	public final static String mPhoneInfo_AndroidVersion = mPhoneInfoBaseSign
			+ "androidversion";
	public final static String mPhoneInfo_UserAdvID = mPhoneInfoBaseSign
			+ "UserAdvId";
	public final static String mPhoneInfo_DistinctId = mPhoneInfoBaseSign
			+ "DistinctId";
	public final static String mPhoneInfo_DeviceType = mPhoneInfoBaseSign
			+ "devicetype";
	public final static String mPhoneInfo_AppInstanceId = mPhoneInfoBaseSign
			+ "appInstanceId";
	public final static String mPhoneInfo_AdjustAdid = mPhoneInfoBaseSign
			+ "AdjustAdid";

	/** 用于存储SD数据的密青 data */
	public static String SecretDK = null;
	/** 用于存储SD数据的密青 key */
	public static String SecretKey = null;
	/** 用于存储自定义key */
	public static String Brasaria_kkey = null;

	public static String Brasaria_Authority_BindingMode = null;

	public static Boolean Brasaria_IsUpdate = false;
	public static Boolean Brasaria_IsUpdate_Login = false;
	public static boolean IsPayWxPay = false;

	/**
	 * Generates a new 8-character SecretKey, then stores in SecretDK the output of
	 * DK_CreateSecret.EncryptByDESFromStringKey for that key under Brasaria_kkey. Both fields
	 * change in the same call, so SecretDK always corresponds to the current SecretKey.
	 */
	public static void UpdateSecretKey() {
		SecretKey = CreateSecretKey();
		SecretDK = DK_CreateSecret.EncryptByDESFromStringKey(SecretKey,
				Brasaria_kkey);
	}

	/**
	 * 说明:从KeyItem中随机生成8位字符串
	 */
	private final static char[] KeyItem = { 'a', 'c', 'e', 'g', 'i', 'k', 'm',
			'o', 'q', 's', 'u', 'w', 'y', '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '*', '#', '^', '&', '$', '@' };

	/**
	 * Makes 8 independent SecureRandom draws from the 29-character KeyItem table, with repeats
	 * allowed. That gives 29^8, about 5.0e11, possible keys. The length is fixed and does not
	 * depend on any input.
	 */
	public static String CreateSecretKey() {
		int len = KeyItem.length;
		StringBuffer sb = new StringBuffer();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 8; i++) {
			char c = KeyItem[random.nextInt(len)];
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 说明:获取指定长度的随机小写字母字符串
	 * 
	 * @param count
	 * @return
	 */
	private final static char[] KeyItem_1 = { 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
			't', 'u', 'v', 'w', 'x', 'y', 'z' };

	/**
	 * Builds count lowercase letters, each drawn from a fresh java.util.Random. A count of 0 or
	 * less skips the loop and returns "".
	 */
	public static String CreateRandomString(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			char item = KeyItem_1[new Random().nextInt(KeyItem_1.length)];
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * 验证是否只含数字
	 */
	public static boolean isNumeric(String str) {
		// Because "[0-9]*" is used with matches(), the empty string counts as numeric: "" and
		// "123" return true and "12a" returns false. A null str makes Pattern.matcher throw
		// NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否是英文字母
	 */
	public static boolean isEnglish(String str) {
		// Requires one or more ASCII letters and nothing else. "" and "abc1" return false, and
		// accented letters are rejected.
		String reg = "^[a-zA-Z]+$";
		Pattern pattern = Pattern.compile(reg);
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证是否为有效的邮箱地址
	 * 
	 * @param email
	 * @return boolean
	 */
	public static boolean isEmail(String email) {
		if (IsNull(email)) {
			return false;
		}
		String reg = "[\\w]+[\\w\\.\\_\\-]+@([\\w]+\\.){1,2}+[A-Za-z]+[A-Za-z]+";
		return email.matches(reg);
	}

	/**
	 * 说明:判断字符串是否出现过空格
	 */
	public static boolean isSpaces(String name) {
		// Checks only for the ASCII space character, so tabs and other whitespace are not
		// detected. A null name throws NullPointerException.
		if (name.indexOf(" ") > -1) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * <pre>
	 * 描述:获取当前游戏版本名称
	 * </pre>
	 */
	public static String getAppVersion(Context mContext) {
		// Returns "" when the package lookup throws, because the exception is swallowed. Flag 0
		// asks for no extra package data.
		String appVersionName = "";// 版本号
		try {
			// 第二个参数0 表示获得版本信息
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			appVersionName = pInfo.versionName;
		} catch (Exception e) {
		}
		return appVersionName;
	}

	/**
	 * Encodes the string's default-charset bytes as Base64, then URL-encodes the result as UTF-8
	 * so that '+', '/' and '=' survive in a header. For example, "ab" becomes "YWI=", which
	 * becomes "YWI%3D". Null input, or any exception, yields null, which getHeader then turns into
	 * "0" through getHeaderValue.
	 */
	public static String base64encode(String text) {
		String result = null;

		if (text == null) {
			result = null;
		} else {
			try {
				result = URLEncoder.encode(
						new String(Base64.encodeBase64(text.getBytes())),
						"UTF-8");
			} catch (Exception e) {
				Logs.i("info", text + " base64encode is err, e == " + e);
				result = null;
			}
		}
		return result;
	}

	/**
	 * Treats both null and "" as empty. Whitespace-only strings are not empty.
	 */
	public static boolean IsNull(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Allows only ASCII letters, digits and underscore, and needs at least one character. A null
	 * str throws NullPointerException.
	 */
	public static boolean isAccount(String str) {
		if (str.matches("[A-Za-z0-9_]+")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only an explicit portrait configuration returns false. Landscape and any other orientation
	 * value, such as undefined, are reported as landscape. Requires Brasaria_Entry_Model.mActivity
	 * to be set.
	 */
	public static boolean IsLANDSCAPE() {
		Configuration cf = Brasaria_Entry_Model.mActivity.getResources()
				.getConfiguration(); // 获取设置的配置信息
		int ori = cf.orientation; // 获取屏幕方向
		if (ori == cf.ORIENTATION_LANDSCAPE) {
			Logs.i("info", "IsLANDSCAPE is true");
			return true;
		} else if (ori == cf.ORIENTATION_PORTRAIT) {
			Logs.i("info", "IsLANDSCAPE is false");
			return false;
		} else {
			Logs.i("info", "IsLANDSCAPE is true");
			return true;
		}
	}

	/**
	 * Creates a new formatter on each call, using the device's default time zone and locale with a
	 * 24-hour clock, and formats the current moment.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	/**
	 * Returns the orientation the activity requested, not the current configuration that
	 * IsLANDSCAPE inspects, so the two can disagree.
	 */
	public static int getOrientation() {
		// 当前屏幕模式
		int irotation = 0;
		irotation = Brasaria_Entry_Model.mActivity.getRequestedOrientation();
		return irotation;
	}

	/**
	 * 游戏退出SDK
	 */
	private static Runnable exit = new Runnable() {
		@Override
		public void run() {
			if (mCallBackListener != null) {
				mCallBackListener.Brasaria_ExitGame();
			}
		}
	};

	/**
	 * Posts the exit runnable with a 10 ms delay on a Handler bound to the calling thread's
	 * Looper. The caller must therefore be on a thread with a Looper, or new Handler() throws. If
	 * no listener is registered when the runnable fires, nothing happens.
	 */
	public static void exitGame() {
		new Handler().postDelayed(exit, 10);
	}

	/**
	 * Stays non-null while a login check is running. loginCheck and switchloginCheck ignore calls
	 * while it is set, so a second request during a check is dropped. Each completion listener
	 * resets it to null before forwarding the result, which allows the next check.
	 */
	private static Brasaria_US_LoginAuth mLoginAuth = null;

	/**
	 * Runs the pending login check on the thread started by loginCheck or switchloginCheck. It
	 * relies on mLoginAuth having been assigned before the thread starts.
	 */
	private static Runnable check = new Runnable() {
		@Override
		public void run() {
			mLoginAuth.start();

		}
	};

	public static boolean LoginUseBrasaria = false;

	/**
	 * 登陆行为检测
	 */
	public static void loginCheck(String userplatformId) {
		// IsExecute is cleared even when the call is ignored because a check is already running.
		IsExecute = false;
		if (mLoginAuth == null) {
			Brasaria_Loading.show_Loading(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_net_logincheck_loading"), false);
			// The listener clears mLoginAuth first and then hands off to LoginSuccess or
			// LoginFail. Those methods stop the loading view and notify mCallBackListener.
			mLoginAuth = new Brasaria_US_LoginAuth(
					Brasaria_Entry_Model.mActivity,
					userplatformId,
					new Brasaria_US_LoginAuth.OnCompleteListener() {

						@Override
						public void onComplete_Success(String brasaria_token,
								String userinfo) {
							mLoginAuth = null;
							LoginSuccess(brasaria_token, userinfo);
						}

						@Override
						public void onComplete_Fail(int code, String msg) {
							mLoginAuth = null;
							LoginFail(code, msg);
						}
					});
			// The check runs off the calling thread, so this method returns right after showing
			// the loading view.
			new Thread(check).start();
		}
	}

	/**
	 * Same guard and loading view as loginCheck. Here the outcome goes to
	 * Brasaria_SwitchingAccount instead of the login callbacks.
	 */
	public static void switchloginCheck(String userplatformId) {
		IsExecute = false;
		if (mLoginAuth == null) {
			Brasaria_Loading.show_Loading(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_net_logincheck_loading"), false);
			mLoginAuth = new Brasaria_US_LoginAuth(
					Brasaria_Entry_Model.mActivity,
					userplatformId,
					new Brasaria_US_LoginAuth.OnCompleteListener() {

						@Override
						public void onComplete_Success(String brasaria_token,
								String userinfo) {
							// On success, the user JSON gets a userPlatformId field from the
							// model's userInfo, and the HelpShift session is logged out before the
							// listener is called.
							mLoginAuth = null;
							Brasaria_Loading.stop_Loading();
							JSONObject userData = null;
							try {
								userData = new JSONObject(userinfo);
								userData.put("userPlatformId", Brasaria_Entry_Model.getInstance()
										.userInfo.getUserPlatformId());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Brasaria_Base_HelpShift.logout();
							mCallBackListener
									.Brasaria_SwitchingAccount(true, brasaria_token,
											userData.toString());
						}

						@Override
						public void onComplete_Fail(int code, String msg) {
							// On failure, the listener receives false with null token and data.
							// SwitchingLoginFail passes empty strings in the same position
							// instead.
							mLoginAuth = null;
							Brasaria_Loading.stop_Loading();
							mCallBackListener.Brasaria_SwitchingAccount(false, null, null);
						}
					});
			new Thread(check).start();
		}
	}

	/**
	 * 登录失败回调
	 */
	@Deprecated
	public static void LoginFail(int code) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("message", "base sdk login fail");
			mJsonObject.put("code", "" + code);
			mJsonObject.put("loginUUID", loginUUID);
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put("eventKey", "BaseLoginFail");
			logValue.put("eventParams", mJsonObject.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCallBackListener.Brasaria_LoginFail(code);
	}

	/**
	 * 登陆失败回调
	 */
	public static void LoginFail(int code, String msg) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("message", "base sdk login fail");
			mJsonObject.put("code", "" + code);
			mJsonObject.put("loginUUID", loginUUID);
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put("eventKey", "BaseLoginFail");
			logValue.put("eventParams", mJsonObject.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCallBackListener.Brasaria_LoginFail(code);
	}

	/**
	 * 登录成功回调
	 */
	public static void LoginSuccess(String token, String user) {
		// Order of steps: parse user, add userPlatformId from userInfo, clear the current
		// mGameInfo, send the success event log with the token, then call the listener. For
		// example, user {"uid":"7"} is forwarded as {"uid":"7","userPlatformId":<id>}.
		JSONObject userData = null;
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		try {
			userData = new JSONObject(user);
			userData.put("userPlatformId", Brasaria_Entry_Model.getInstance()
					.userInfo.getUserPlatformId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Clearing game info here stops role and server fields from the previous session from
		// reaching headers built after the new login.
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();
		}
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("message", "base sdk login success");
			mJsonObject.put("tokenId", token);
			mJsonObject.put("loginUUID", loginUUID);
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put("eventKey", "BaseLoginSuccess");
			logValue.put("eventParams", mJsonObject.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCallBackListener.Brasaria_LoginSuccess(token, userData.toString());
	}

	/**
	 * 切换账号成功回调
	 */
	public static void SwitchingLoginSuccess(String token, String user) {
		// Follows the same steps as LoginSuccess, including enriching the JSON and clearing game
		// info, but sends no event log. It also logs out of HelpShift before reporting the switch.
		JSONObject userData = null;
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		try {
			userData = new JSONObject(user);
			userData.put("userPlatformId", Brasaria_Entry_Model.getInstance()
					.userInfo.getUserPlatformId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();
		}
		Brasaria_Base_HelpShift.logout();
		mCallBackListener.Brasaria_SwitchingAccount(true, token, userData.toString());
	}

	/**
	 * 切换账号失败
	 * @param code
	 * @param msg
	 */
	public static void SwitchingLoginFail(int code, String msg){
		// code and msg are not passed on. The listener receives false with empty token and data.
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		mCallBackListener.Brasaria_SwitchingAccount(false, "", "");
	}

	/**
	 * 说明:获取启用功能，格式:key-->value
	 * ，key:为启用功能名字，value为启用状态("Enabled"-启用
	 * ,"Disabled"-禁用),支持的key：UserCenter（游戏打开用户中心入口）、SwitchAccount
	 * （游戏触发切换账号）、Logout（游戏触发退出账号)
	 * 
	 * @return
	 */
	public static String GetEnableInterface(boolean UserCenter, boolean SwitchAccount, boolean Logout) {
		// All three keys are always written, so the length check always passes and null comes back
		// only if a JSONException occurs. For example, (true, false, true) gives UserCenter
		// "Enabled", SwitchAccount "Disabled" and Logout "Enabled".
		String result = null;
		JSONObject jo = new JSONObject();
		try {
			if (UserCenter) {
				jo.put("UserCenter", "Enabled");
			} else {
				jo.put("UserCenter", "Disabled");
			}

			if (SwitchAccount) {
				jo.put("SwitchAccount", "Enabled");
			} else {
				jo.put("SwitchAccount", "Disabled");
			}

			if (Logout) {
				jo.put("Logout", "Enabled");
			} else {
				jo.put("Logout", "Disabled");
			}

			if (jo.length() > 0) {
				result = jo.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 支付成功回调
	 */
	public static void PaymentSuccess() {
		// There are three outcomes. With both a listener and charge info, the code logs the order
		// and prop IDs and calls Brasaria_PaymentSuccess with 101 and those IDs. With a listener
		// but no charge info, it logs and passes nulls for the IDs. With no listener, it only
		// logs, so the game is not told.
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
				try {
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("message", "sdk pay success");
					mJsonObject.put("orderId", Brasaria_Entry_Model.getInstance()
							.mChargeInfo.getOrderId());
					mJsonObject.put("propId", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
					mJsonObject.put("loginUUID", loginUUID);
					mJsonObject.put("payUUID", payUUID);
					HashMap<String, Object> logValue = new HashMap<String, Object>();
					logValue.put("eventKey", "PaySuccess");
					logValue.put("eventParams", mJsonObject.toString());
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mChargingResult
						.Brasaria_PaymentSuccess(
								101,
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getOrderId(),
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getPropId());
			} else {
				try {
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("message", "sdk pay success, but mChargeInfo is null");
					mJsonObject.put("loginUUID", loginUUID);
					mJsonObject.put("payUUID", payUUID);
					HashMap<String, Object> logValue = new HashMap<String, Object>();
					logValue.put("eventKey", "PaySuccess");
					logValue.put("eventParams", mJsonObject.toString());
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mChargingResult
						.Brasaria_PaymentSuccess(
								101, null,
								null);
			}

		}else{
			try {
				JSONObject mJsonObject = new JSONObject();
				mJsonObject.put("message", "sdk pay success, but mChargingResult is null, so can not callback game");
				mJsonObject.put("loginUUID", loginUUID);
				mJsonObject.put("payUUID", payUUID);
				HashMap<String, Object> logValue = new HashMap<String, Object>();
				logValue.put("eventKey", "PaySuccess");
				logValue.put("eventParams", mJsonObject.toString());
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
						.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 支付已下订单回调
	 */
	public static void PaymentOrderSuccess() {
		// Mirrors PaymentSuccess in structure, but reports through Brasaria_OrderSuccess with code
		// 104 and uses the PayOrderSuccess event key.
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
				try {
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("message", "sdk pay order success");
					mJsonObject.put("orderId", Brasaria_Entry_Model.getInstance()
							.mChargeInfo.getOrderId());
					mJsonObject.put("propId", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
					mJsonObject.put("loginUUID", loginUUID);
					mJsonObject.put("payUUID", payUUID);
					HashMap<String, Object> logValue = new HashMap<String, Object>();
					logValue.put("eventKey", "PayOrderSuccess");
					logValue.put("eventParams", mJsonObject.toString());
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mChargingResult.Brasaria_OrderSuccess(104,
						Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(),
						Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
			} else {
				try {
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("message", "sdk pay order success, but mChargeInfo is null");
					mJsonObject.put("loginUUID", loginUUID);
					mJsonObject.put("payUUID", payUUID);
					HashMap<String, Object> logValue = new HashMap<String, Object>();
					logValue.put("eventKey", "PayOrderSuccess");
					logValue.put("eventParams", mJsonObject.toString());
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mChargingResult.Brasaria_OrderSuccess(104, null, null);
			}

		}else{
			try {
				JSONObject mJsonObject = new JSONObject();
				mJsonObject.put("message", "sdk pay order success, but mChargingResult is null, so can not callback game");
				mJsonObject.put("loginUUID", loginUUID);
				mJsonObject.put("payUUID", payUUID);
				HashMap<String, Object> logValue = new HashMap<String, Object>();
				logValue.put("eventKey", "PayOrderSuccess");
				logValue.put("eventParams", mJsonObject.toString());
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
						.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 支付失败回调
	 */
	public static void PaymentFail(int code) {
		// Sends no event log. It forwards the caller's code unchanged, adds order and prop IDs
		// when charge info exists, and does nothing when no listener is registered.
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
				mChargingResult
						.Brasaria_PaymentFail(
								code,
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getOrderId(),
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getPropId());
			} else {
				mChargingResult.Brasaria_PaymentFail(code, null, null);
			}
		}
	}

	/**
	 * 登出成功回调
	 */
	public static void LogoutSuccess() {
		// User info and game info are cleared and HelpShift is logged out before the listener
		// runs, so the listener already sees the logged-out state.
		if (Brasaria_Entry_Model.getInstance().userInfo != null) {
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
		}
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();
		}
		Brasaria_Base_HelpShift.logout();
		mCallBackListener.Brasaria_LogoutSuccess();
	}

	/**
	 * 登出失败回调
	 */
	public static void LogoutFail(int code) {
		// Forwards the code directly. mCallBackListener must be non-null.
		mCallBackListener.Brasaria_LogoutFail(code);
	}

	public static void SaveDataToPhone(String filename, String data) {
		// Null or empty data is skipped, so saving "" leaves any existing file unchanged. Text is
		// converted with the default charset, and the boolean result is discarded.
		if (!IsNull(data)) {
			SaveDataToPhone(Brasaria_Entry_Model.mActivity, data.getBytes(),
					filename);
		}
	}

	/**
	 * 说明:保存数据到本地
	 */
	public static boolean SaveDataToPhone(Context context, byte[] b,
			String filename) {
		// Inverts every byte with GetBytes, then writes the result to an app-private file opened
		// in MODE_PRIVATE, which replaces earlier contents. Returns true only when both the write
		// and the closes succeed; a missing file or any IOException returns false.
		boolean IsSuccess = false;
		try {
			// 保存前把内容全部取反
			byte[] bb = GetBytes(b);
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			try {
				dos.write(bb);
				dos.close();
				fos.close();
				IsSuccess = true;
			} catch (IOException e) {
				IsSuccess = false;
				e.printStackTrace();
				Logs.i("info", "SaveDataToPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			IsSuccess = false;
			e.printStackTrace();
			Logs.i("info", "SaveDataToPhone is err , e == " + e);
		}
		return IsSuccess;
	}

	/**
	 * 说明:获取本地数据
	 */
	public static byte[] GetDataFromPhone(Context context, String filename) {
		// Reads the file one byte at a time, then inverts the bytes back with GetBytes. For
		// example, a stored 0xBE becomes 0x41 ('A'). Returns null when the file is absent, empty
		// or unreadable.
		byte[] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileInputStream fis = context.openFileInput(filename);
			DataInputStream dis = new DataInputStream(fis);
			try {
				int in;
				while ((in = dis.read()) != -1) {
					bos.write(in);
				}
				if (bos.size() > 0) {
					b = GetBytes(bos.toByteArray());
				}
				bos.close();
				dis.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logs.i("info", "GetDataFromPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			Logs.i("info", "GetDataFromPhone is err , e == " + e);
		}
		return b;
	}

	/**
	 * 说明:存储数据到外置SD卡
	 */
	public static boolean SaveDataToSD(byte[] b, String filename) {
		// The target is the external storage root plus SD_Path plus filename. Directories and the
		// file are created when absent. Returns false when storage is not mounted or when any step
		// throws.
		String SDCardPath = GetSDCardPath();
		boolean IsSuccess = false;
		if (SDCardPath != null) {
			try {
				byte[] bb = GetBytes(b);// 获取取反位置后的信息
				String DataFilePath = SDCardPath + SD_Path;
				File f = new File(DataFilePath);
				File f_data = new File(DataFilePath + filename);
				// 创建路径
				if (!f.exists()) {
					Logs.i("info", "create DataFilePath");
					f.mkdirs();
				}
				// 创建文件
				if (!f_data.exists()) {
					Logs.i("info", "create DataFilePath/" + filename);
					f_data.createNewFile();
				}
				// 存储文件信息
				FileOutputStream fout = new FileOutputStream(f_data);
				fout.write(bb);
				fout.close();
				IsSuccess = true;
			} catch (Exception e) {
				IsSuccess = false;
				Logs.i("info", "SaveDataToSD is err,e == " + e);
			}
		} else {
			IsSuccess = false;
		}
		return IsSuccess;
	}

	/**
	 * 说明:获取外置SD卡中的数据
	 */
	public static byte[] GetDataFromSD(String filename) {
		// Reads the file written by SaveDataToSD and undoes the inversion. Returns null when
		// storage is not mounted, or when the file is missing, empty or unreadable.
		byte[] b = null;
		String SDCardPath = GetSDCardPath();
		try {
			if (SDCardPath != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String DataFilePath = SDCardPath + SD_Path;
				File f_data = new File(DataFilePath + filename);
				// 读取文件数据
				FileInputStream fis = new FileInputStream(f_data);
				int in;
				while ((in = fis.read()) != -1) {
					bos.write(in);
				}
				if (bos.size() > 0) {
					b = GetBytes(bos.toByteArray());// 获取取反位置后的信息
				}
				bos.close();
				fis.close();
			}
		} catch (Exception e) {
			b = null;
			Logs.i("info", "GetDataFromSD is err,e == " + e);
		}
		return b;
	}

	/**
	 * 说明:获取SD卡根目录
	 */
	public static String GetSDCardPath() {
		// Returns a path only when the external storage state is exactly MEDIA_MOUNTED. A
		// read-only mount yields null.
		String SDCardPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			SDCardPath = Environment.getExternalStorageDirectory().toString();
		}
		return SDCardPath;
	}

	/**
	 * 说明:数据取反算法
	 */
	public static byte[] GetBytes(byte[] b) {
		// Bitwise NOT is its own inverse, so the same call both encodes before writing and decodes
		// after reading: 0x41 becomes 0xBE, and 0xBE becomes 0x41. Null or empty input returns
		// null.
		byte[] bb = null;
		if (b != null && b.length > 0) {
			bb = new byte[b.length];
			for (int i = 0; i < b.length; i++) {
				bb[i] = (byte) ~b[i];
			}
		}
		return bb;
	}

	/**
	 * 根据返回码获取提示信息(ucenter)
	 */
	public static String GetToast_Ucenter(Context context, int code) {
		String ErroeMsg = null;
		// Looks up a string resource named "brasaria_ucenter_" followed by the code, so code 7
		// looks for brasaria_ucenter_7. When the id is not positive, it falls back to the
		// brasaria_tip_unknownerror text.
		int ErrorCodeID = Brasaria_GetResId.GetId(context, "brasaria_ucenter_"
				+ code, "string");
		if (ErrorCodeID > 0) {
			ErroeMsg = context.getResources().getString(ErrorCodeID);
		} else {
			ErroeMsg = Brasaria_GetResId.GetString(context,
					"brasaria_tip_unknownerror");
		}
		return ErroeMsg;
	}

	/**
	 * Header {oUA,oService,oChannel,version,device,oUser,oToken,oRole,oServer}
	 * 
	 * @return
	 */
	public static HashMap<String, String> getHeader() {
		ConnectivityManager cm = (ConnectivityManager) Brasaria_Entry_Model.mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, info is null and getType throws. The exception is swallowed,
		// leaving 0, which is also the value of ConnectivityManager.TYPE_MOBILE.
		NetworkInfo info = cm.getActiveNetworkInfo();
		int networkSubType = 0;
		try {
			networkSubType = info.getType();
		} catch (Exception e) {
		}

		HashMap<String, String> mMap = new HashMap<String, String>();
		// Joins eight pipe-separated fields that start with a literal "0", and any empty field
		// becomes "0". With only the model "X1" known, the result is "0|X1|0|0|0|0|0|0". The phone
		// number is Base64- and URL-encoded first.
		String oUa = "0" + "|" +
				getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_PhoneModel)) + "|" +
				getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_FirmwareOS)) + "|" +
				getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_ScreenSize)) + "|" +
				getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_UdId)) + "|"
				+ getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_SimType)) + "|"
				+ getHeaderValue(base64encode(mMapPhoneInfo.get(mPhoneInfo_PhoneNumber))) + "|"
				+ getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_PhoneBrand));
		mMap.put("oUa", oUa);

		// Builds SDK version|game version|resource version, for example "3.5.0|0|0" when both game
		// versions are empty. Requires mGameInfo to be non-null.
		String version = getHeaderValue(SDKVER) + "|"
				+ getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion()) + "|"
				+ getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameResVersion());
		mMap.put("version", version);

		mMap.put("oService",
				getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.serviceId));

		mMap.put("oChannel",
				getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.channelId));

		// The device field is the MAC address followed by two fixed "0" fields.
		String device = getHeaderValue(mMapPhoneInfo
				.get(mPhoneInfo_MAC)) + "|" + "0" + "|" + "0";
		mMap.put("device", device);

		// The user ID and token are Base64- and URL-encoded. A null or empty value becomes "0",
		// because base64encode returns null or "" for such input.
		mMap.put("oUser",
				getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserID())));
		mMap.put("oToken",
				getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())));
		mMap.put("oRole",
				getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
		mMap.put("oServer",
				getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
		mMap.put("actionId", "0");
		mMap.put("gameType", getHeaderValue(GameInfo.GameType));
		mMap.put("deviceGroupId",
				getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
		mMap.put("localeId",
				getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.localeId));
		mMap.put("deviceIM", getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_IMEI)));
		mMap.put("newMac",
				getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_NEWMAC)));
		// These two keys use getNotNull rather than getHeaderValue, so a missing advertising ID is
		// sent as "" instead of "0". The same value goes under both spellings.
		mMap.put("advertising_id", getNotNull(mMapPhoneInfo.get(mPhoneInfo_UserAdvID)));
		mMap.put("advertisingId", getNotNull(mMapPhoneInfo.get(mPhoneInfo_UserAdvID)));
		mMap.put("deviceUniqueID",
				getHeaderValue(Brasaria_Account_GetDeviceUniqueId.ReadDeviceUniqueId()));
		mMap.put("workNetType",
				getHeaderValue(DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceType()));
		mMap.put("networkSubType", String.valueOf(networkSubType));
		mMap.put("userPhone",
				getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserPhone())));
		mMap.put("userEmail",
				getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserEmail())));
		mMap.put("deviceIDFV", "0");
		mMap.put("cpuInfo", GetHeaderCpuInfo());
		mMap.put("deviceAndroidId",
				getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_AndroidID)));
		mMap.put("olanguage", getHeaderValue(Brasaria_LocaleUtils.getUserLocaleString(Brasaria_Entry_Model.mActivity)));
		mMap.put("olocalcode", getHeaderValue(Brasaria_LocaleUtils.getCurrentLocale(Brasaria_Entry_Model.mActivity).toString()));

		// IsExistAdjust is set only by CheckAdjust. When it is true and no id is cached, the id is
		// read from shared preferences and stored in mMapPhoneInfo, so later headers reuse it. If
		// the preference is empty, the lookup repeats on the next call.
		if (IsExistAdjust) {
			if (TextUtils.isEmpty(mMapPhoneInfo.get(mPhoneInfo_AdjustAdid))) {
				mMapPhoneInfo.put(mPhoneInfo_AdjustAdid, getAdjustAdid());
			}
			mMap.put("adjust_adid",
					getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_AdjustAdid)));
			mMap.put("adjustAdid", getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_AdjustAdid)));
		}

		// Caches the app instance id in mMapPhoneInfo in the same way, but this happens on every
		// call with no presence check.
		if (TextUtils.isEmpty(mMapPhoneInfo.get(mPhoneInfo_AppInstanceId))) {
			mMapPhoneInfo.put(mPhoneInfo_AppInstanceId, getFirebaseAppInstanceId());
		}
		mMap.put("appInstanceId", getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_AppInstanceId)));


		return mMap;
	}

	/**
	 * 获取header值，为空时返回"0"
	 *
	 * @param value
	 * @return
	 */
	public static String getHeaderValue(String value) {
		// Maps both null and "" to "0", so every header built with it carries a non-empty value.
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	public static String getAdjustAdid() {
		// Returns null when no activity is set. Otherwise it returns the "adid" entry from the
		// adjust_adid preferences file, or "" if that entry is absent.
		String adid = null;
		Logs.i("info", " getAdjustAdid start ");
		if (Brasaria_Entry_Model.mActivity != null) {
			SharedPreferences shared = Brasaria_Entry_Model.mActivity
					.getSharedPreferences("adjust_adid", Brasaria_Entry_Model.mActivity.MODE_PRIVATE);
			adid = shared.getString("adid", "");
			Logs.i("info", " getAdjustAdid adjustAdid = " + adid);
		}

		return adid;
	}

	public static String getFirebaseAppInstanceId() {
		// Same shape as getAdjustAdid, reading "appInstanceId" from the firebase_appid preferences
		// file.
		String appInstanceId = null;
		Logs.i("info", " getFirebaseAppInstanceId start ");
		if (Brasaria_Entry_Model.mActivity != null) {
			SharedPreferences shared = Brasaria_Entry_Model.mActivity
					.getSharedPreferences("firebase_appid", Brasaria_Entry_Model.mActivity.MODE_PRIVATE);
			appInstanceId = shared.getString("appInstanceId", "");
		}
		return appInstanceId;
	}

	/**
	 * Stays false until CheckAdjust runs, so getHeader leaves out both adjust id keys before that
	 * point.
	 */
	public static boolean IsExistAdjust = false;

	/**
	 * Probes for the class by name. Class.forName also initializes the class when it is found, and
	 * a ClassNotFoundException sets the flag to false.
	 */
	public static void CheckAdjust() {
		final String Adjust_Application_Name = "brasaria.android.channels.adjust.Brasaria_Adjust_GlobalApplication";
		Logs.i("info", " getAdjustAdid Adjust_Application_Name = "
				+ Adjust_Application_Name);

		try {
			Class.forName(Adjust_Application_Name);
			IsExistAdjust = true;
		} catch (ClassNotFoundException e) {
			IsExistAdjust = false;
		}

		Logs.i("info", " getAdjustAdid IsExistAdjust = " + IsExistAdjust);
	}

	/**
	 * Uses the same class-presence probe as CheckAdjust, but returns the result instead of storing
	 * it.
	 */
	public static boolean Checkhuawei() {
		final String Class_Name = "brasaria.android.channels.HuaWeiGame.Brasaria_HuaWeiGame_Charging";
		boolean Isok = false;
		try {
			Class.forName(Class_Name);
			Isok = true;
		} catch (ClassNotFoundException e) {
			Isok = false;
		}
		return Isok;
	}

	public static String getContent(String html, String head, String tail) {
		String result = null;
		// Returns the text between the first head and the next tail after it. For example, html
		// "<a>x</a>" with head "<a>" and tail "</a>" gives "x". Returns null when head is absent.
		// When tail is absent, substring receives -1 and throws, and the catch leaves null. A null
		// tail returns everything after head.
		int start = html.indexOf(head);
		int length = head.length();
		try {
			if (start < 0) {
				return result;
			}
			start += length;
			if (tail != null) {
				int end = html.indexOf(tail, start);
				result = html.substring(start, end);
			} else {
				result = html.substring(start);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getChannel(Context con) {
		String qudao = null;
		return qudao;
	}

	/**
	 * Opens and immediately closes the asset. Any IOException, including a missing file, returns
	 * false and is logged.
	 */
	public static boolean FileIsExist_Assets(String name) {
		boolean IsExist = false;
		try {
			Brasaria_Entry_Model.mActivity.getAssets().open(name).close();
			IsExist = true;
		} catch (IOException e) {
			e.printStackTrace();
			IsExist = false;
			Logs.e("info", "FileIsExist_Assets is error, e == " + e);
		}
		return IsExist;
	}

	public static String getFile_Assets(String name) {
		// Reads the asset in 64-byte chunks and decodes the whole buffer as UTF-8. The stream is
		// closed by try-with-resources. An empty asset or an IOException returns null.
		try (InputStream is = Brasaria_Entry_Model.mActivity.getAssets().open(
				name)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] tmp = new byte[64];
			int count = 0;
			while ((count = is.read(tmp)) > -1) {
				bos.write(tmp, 0, count);
			}
			if (bos.size() > 0) {
				String str = new String(bos.toByteArray(), "UTF-8");
				return str;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "getFile_Assets is error, e == " + e);
		}
		return null;
	}

	/**
	 * Re-reads and parses the brasaria.cfg asset on every call. Properties.load decodes bytes as
	 * ISO-8859-1, so each value is re-encoded with that charset and decoded as UTF-8. For example,
	 * "é" is stored as C3 A9, loads as "Ã©", and is turned back into "é".
	 */
	public static String get_cfg_value(String key) {
		String result = null;
		String json_str = getFile_Assets("brasaria.cfg");
		if (json_str == null) {
			result = null;
		} else {
			Properties p = new Properties();
			try {
				ByteArrayInputStream bi = new ByteArrayInputStream(
						json_str.getBytes());
				p.load(bi);
				String temp = p.getProperty(key);
				if (temp == null) {
					result = null;
				} else {
					result = new String(temp.getBytes("ISO-8859-1"),
							"UTF-8");
				}
			} catch (Exception e) {
				Logs.e("info", "get_cfg_value is error, e == " + e);
				result = null;
			}
		}
		return result;
	}

	public static String getNotNull(String str_value) {
		if (str_value == null) {
			return "";
		} else {
			return str_value;
		}
	}

	/**
	 * Looks for a file named su in five fixed system directories and returns true at the first one
	 * found. An exception for one path is logged, and the search moves on to the next.
	 */
	public static boolean isRoot() {
		boolean bRootFlag = true;
		String[] strPath = { "/system/bin/", "/system/xbin/", "/system/sbin/",
				"/sbin/", "/vendor/bin/" };
		for (int i = 0; i < strPath.length; i++) {
			try {
				File file = new File(strPath[i] + "su");
				if (file != null && file.exists()) {
					Logs.i("info", strPath[i] + "su, is root");
					return bRootFlag;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e("info", strPath[i] + "su");
			}
		}
		return false;
	}

	/**
	 * Filled on the first call to GetHeaderCpuInfo and then reused for the life of the process.
	 */
	private static String HeaderCpuInfo = "";

	public static String GetHeaderCpuInfo() {
		if (IsNull(HeaderCpuInfo)) {
			// Format is total memory|core count|max CPU frequency|CPU name, all values taken from
			// DK_GetPhoneInfo.
			HeaderCpuInfo = DK_GetPhoneInfo.getTotalMemory() + "|"
					+ DK_GetPhoneInfo.getNumCores() + "|"
					+ DK_GetPhoneInfo.getMaxCpuFreq() + "|"
					+ DK_GetPhoneInfo.getCpuName();
		}
		return HeaderCpuInfo;
	}

	/**
	 * 说明:发送在线平台的日志信息
	 */
	public static void sendDebugLogOnline(String checkKey, String checkDetail,
										  String checkPara) {
		// Writes the values to the local log first, then sends them as a map with checkKey,
		// checkDetail and checkParas through Brasaria_Statistics_Entry using type "116" and tag
		// "sdk-check".
		Logs.i("checksdk", "checkKey == " + checkKey + ", checkDetail == "
				+ checkDetail + ", checkParasison == " + checkPara);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("checkKey", checkKey);
		data.put("checkDetail", checkDetail);
		data.put("checkParas", checkPara);
		Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("116",
				"sdk-check", data);
	}

	/**
	 * These are relative paths; this class adds no host to them.
	 */
	public final static String bUrl = "/gameClient/main.do";

	public final static String bUrl_Synok = "/palmBilling/officialSmsPay/callback.do";

	/** 个人中心地址 */
	public final static String Account_Agreement = "/sdk/toProtocol.do";
	public final static String Account_index = "/sdk/index.do";
	public final static String Account_findpwd = "/sdk/forgetPwd.do";
	public final static String Account_PaymentRecord = "/sdk/orderList.do";

	/** 登录地址 */
	public final static String Account_url = "/uMember/userLoginMgr.do";

	/**
	 * 
	 * <pre>
	 * 描述:关闭系统弹出的隐藏API警告提示框
	 * </pre>
	 */
	@SuppressWarnings("unchecked")
	public static void closeAndroidPDialog() {
		// Makes two independent reflective attempts, each with its own catch, so a failure in the
		// first does not block the second. The first only looks up a constructor and makes it
		// accessible, without invoking it.
		try {
			Class clazz = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = clazz.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Gets the current ActivityThread through its static accessor and sets its
			// mHiddenApiWarningShown field to true.
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 说明:配置sdk联网时间
	 * 
	 * @param time
	 */
	public static void setHttpTimeOut(int time){
		// Writes directly to the static Brasaria_Go_Http.TimeOutForGame field, so the value
		// applies to all later requests that read it.
		Brasaria_Go_Http.TimeOutForGame=time;
	}

	/**
	 * 说明:初始化thinkinganalytics
	 */
	public static void thinkinganalytics_init(Context con){
		// Calls the static init(Context) method by reflection, so this code depends on that class
		// only when it is present. Any failure is logged and not rethrown.
		try{
			Logs.i("msg", "thinkinganalytics_init");
			Class<?> channel = Class.forName("brasaria.tools.android.thinkinganalytics.Brasaria_ThinkingAnalytics_Entry");
			Method ChargingMethod =channel.getDeclaredMethod("init", Context.class);
			ChargingMethod.invoke(null, con);
		}catch(Exception e){
			Logs.e("msg", "thinkinganalytics_init is error, e == " + e);
		}
	}

	/**
	 *
	 * 说明:获取thinkinganalytics的DistinctId
	 */
	public static String thinkinganalytics_getDistinctId(){
		// Returns "" when the class or method is absent or the call throws. Otherwise it returns
		// whatever the static getDistinctId() returns, cast to String.
		String AccountId = "";
		try{
			Logs.i("msg", "thinkinganalytics_getDistinctId");
			Class<?> channel = Class.forName("brasaria.tools.android.thinkinganalytics.Brasaria_ThinkingAnalytics_Entry");
			Method ChargingMethod =channel.getDeclaredMethod("getDistinctId");
			AccountId = (String) ChargingMethod.invoke(null);
		}catch(Exception e){
			Logs.e("msg", "thinkinganalytics_getDistinctId is error, e == " + e);
		}
		return  AccountId;
	}
}
