/*
 * Sends account actions (email login, binding an email, changing the password, sending an email,
 * removing an email and a deprecated request) to the user center and reports each answer through a
 * US_Login_Net_callback. Every public action first stores its flag in mFlag, checks the user
 * center URL with IsUrl, checks its arguments, builds a JSON request and hands it to net_execute.
 * net_execute runs GetData on a new thread (encrypt, HTTP call, decrypt), then posts Response to
 * the handler created on the UI thread. Response parses status and reset, may show a blocking
 * dialog, updates global user state after an email login, and calls LoginSuccess or LoginFail with
 * the request's flag.
 */
package brasaria.android.channels.USNet;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.opservice.Brasaria_OpService_Entry;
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

public class Brasaria_US_LoginAuthority_Net {

	/**
	 * Default interfaceId written by getHead; each public action writes its own interfaceId into
	 * its request instead.
	 */
	private static final String interfaceId = "0003";

	/**
	 * Flag values stored in mFlag, sent as loginFlag by getHead and passed back to the callback so
	 * the caller can tell which action an answer belongs to.
	 */
	public static final int LOGINFLAG_BingEmail = 74;
	public static final int LOGINFLAG_DeleteEmail = 75;
	public static final int LOGINFLAG_Email_Login = 76;
	public static final int LOGINFLAG_ChangePWD = 77;
	public static final int LOGINFLAG_SendEmail = 73;
	public static final int LOGINFLAG_GetUserName = 108;

	private Context mContext;
	/**
	 * Receives every result, including argument and URL failures, which are reported at once on
	 * the calling thread.
	 */
	private US_Login_Net_callback mCallback;
	private int mFlag;
	/**
	 * Built once in the constructor, so a user url that changes later is checked by IsUrl but not
	 * used for requests.
	 */
	private String Url;
	/**
	 * Read on the UI thread just before Response runs; while true, answers are dropped and no
	 * callback fires, though requests are still sent.
	 */
	private boolean Net_stop = false;
	private Brasaria_Handler mBrasaria_Handler;
	/**
	 * Each action presets this failure text, and Response replaces it with the server's "desc"
	 * when that key is present.
	 */
	private String message;
	public Brasaria_Go_Http go_http;
	/**
	 * userId and isConfigured keep their values from earlier responses when a later response lacks
	 * "uid" or "isConfigured", and the dialog runnable reads them later on the UI thread.
	 */
	private String userId;
	private String isConfigured;

	public Brasaria_US_LoginAuthority_Net(Context context,
			US_Login_Net_callback callback) {
		mCallback = callback;
		mContext = context;
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/uMember/userLoginMgr.do";
		go_http = new Brasaria_Go_Http(mContext);

		// runOnUiThread runs the runnable at once on the UI thread but only queues it from other
		// threads, so the handler may not exist yet when the constructor returns; results
		// finishing before then are not delivered.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mBrasaria_Handler = new Brasaria_Handler();

			}
		});
	}

	/**
	 * Setting true suppresses callbacks for answers that arrive afterwards, including requests
	 * already in flight.
	 */
	public void setNetStop(boolean b) {
		Net_stop = b;
	}

	/**
	 * Builds a common header from localInitData; if put throws, the partly filled object is still
	 * returned.
	 */
	private JSONObject getHead(int flag,
			String token) {
		JSONObject req = new JSONObject();
		try {
			req.put("interfaceId", interfaceId);
			req.put("loginFlag", String.valueOf(flag));
			req.put("tokenId", token);
			req.put("gameKey", "");
			req.put("serviceId",
					Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			req.put("channelId",
					Brasaria_Entry_Model.getInstance().localInitData.channelId);
			req.put("localeId",
					Brasaria_Entry_Model.getInstance().localInitData.localeId);
			req.put("deviceGroupId",
					Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return req;
	}

	/**
	 * Checks the current user url from netInitData, not the Url field; on failure it reports code
	 * -2 with mFlag, which is why every action sets mFlag before calling it.
	 */
	private boolean IsUrl() {

		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
			return true;
		} else {
			mCallback
					.LoginFail(
							mFlag,
							-2,
							mContext.getString(Brasaria_GetResId.GetId(
									mContext, "brasaria_net_usercenterurl_error",
									"string")));
			return false;
		}
	}

	/**
	 * Both email and password must be non-empty or LoginFail is sent with code 22; the mac comes
	 * from the phone info map, and IDFA and deviceUniqueID are sent empty.
	 */
	public void Email_Login(String Emali, String userPwd) {
		mFlag = LOGINFLAG_Email_Login;
		if (IsUrl()) {
			if (Emali != null && Emali.length() > 0 && userPwd != null
					&& userPwd.length() > 0) {
				message = mContext
						.getString(Brasaria_GetResId.GetId(mContext,
								"brasaria_dialog_regist_error", "string"));

				JSONObject req = new JSONObject();
				try {
					req.put("interfaceId", "0076");
					req.put("mac",
							Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
					req.put("password", userPwd);
					req.put("serviceId",
							Brasaria_Entry_Model.getInstance().localInitData.serviceId);
					req.put("channelId",
							Brasaria_Entry_Model.getInstance().localInitData.channelId);
					req.put("localeId",
							Brasaria_Entry_Model.getInstance().localInitData.localeId);
					req.put("deviceGroupId",
							Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
					req.put("email", Emali);
					req.put("IDFA", "");
					req.put("deviceUniqueID", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				net_execute(req.toString());
			} else {
				mCallback
						.LoginFail(
								mFlag,
								22,
								mContext.getString(Brasaria_GetResId.GetId(
										mContext,
										"brasaria_dialog_login_up_error",
										"string")));
			}
		}
	}

	/**
	 * All four arguments must be non-empty; otherwise code 42 is reported and nothing is sent.
	 */
	public void BingEmail(String token, String verifyCode, String email,
			String password) {
		mFlag = LOGINFLAG_BingEmail;
		if (IsUrl()) {
			if (token != null && token.length() > 0 && verifyCode != null
					&& verifyCode.length() > 0 && email != null
					&& email.length() > 0 && password != null
					&& password.length() > 0) {
				message = Brasaria_GetResId.GetString(mContext,
						"brasaria_tip_paramserror");

				JSONObject req = new JSONObject();
				try {
					req.put("interfaceId", "0074");
					req.put("tokenId", token);
					req.put("serviceId",
							Brasaria_Entry_Model.getInstance().localInitData.serviceId);
					req.put("channelId",
							Brasaria_Entry_Model.getInstance().localInitData.channelId);
					req.put("localeId",
							Brasaria_Entry_Model.getInstance().localInitData.localeId);
					req.put("deviceGroupId",
							Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
					req.put("email", email);
					req.put("verifyCode", verifyCode);
					req.put("password", password);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				net_execute(req.toString());
			} else {
				mCallback.LoginFail(
						mFlag,
						42,
						Brasaria_GetResId.GetString(mContext,
								"brasaria_tip_paramserror"));
			}
		}
	}

	/**
	 * All four arguments must be non-empty; otherwise code 32 is reported.
	 */
	public void ChangePassword(String token, String email, String newpwd,
			String oldpwd) {
		mFlag = LOGINFLAG_ChangePWD;
		if (IsUrl()) {
			if (token != null && token.length() > 0 && email != null
					&& email.length() > 0 && newpwd != null
					&& newpwd.length() > 0 && oldpwd != null
					&& oldpwd.length() > 0) {
				message = Brasaria_GetResId.GetString(mContext,
						"brasaria_tip_paramserror");

				JSONObject req = new JSONObject();
				try {
					req.put("interfaceId", "0077");
					req.put("tokenId", token);
					req.put("serviceId",
							Brasaria_Entry_Model.getInstance().localInitData.serviceId);
					req.put("channelId",
							Brasaria_Entry_Model.getInstance().localInitData.channelId);
					req.put("localeId",
							Brasaria_Entry_Model.getInstance().localInitData.localeId);
					req.put("deviceGroupId",
							Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
					req.put("email", email);
					req.put("newPassword", newpwd);
					req.put("oldPassword", oldpwd);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				net_execute(req.toString());
			} else {
				mCallback.LoginFail(
						mFlag,
						32,
						Brasaria_GetResId.GetString(mContext,
								"brasaria_tip_paramserror"));
			}
		}
	}

	/**
	 * Only email and usage are checked; a null token is allowed, and org.json's put with a null
	 * value removes the key, so tokenId is then left out of the request.
	 */
	public void SendEmail(String token, String email, String usage) {
		mFlag = LOGINFLAG_SendEmail;
		if (IsUrl()) {
			if (email != null && email.length() > 0 && usage != null
					&& usage.length() > 0) {
				message = Brasaria_GetResId.GetString(mContext,
						"brasaria_tip_paramserror");

				JSONObject req = new JSONObject();
				try {
					req.put("interfaceId", "0073");
					req.put("tokenId", token);
					req.put("serviceId",
							Brasaria_Entry_Model.getInstance().localInitData.serviceId);
					req.put("channelId",
							Brasaria_Entry_Model.getInstance().localInitData.channelId);
					req.put("localeId",
							Brasaria_Entry_Model.getInstance().localInitData.localeId);
					req.put("deviceGroupId",
							Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
					req.put("email", email);
					req.put("usage", usage);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				net_execute(req.toString());
			} else {
				mCallback.LoginFail(
						mFlag,
						32,
						Brasaria_GetResId.GetString(mContext,
								"brasaria_tip_paramserror"));
			}
		}
	}

	/**
	 * As in SendEmail, token is not checked and a null token leaves tokenId out.
	 */
	public void DeleteEmail(String token, String email, String verifyCode) {
		mFlag = LOGINFLAG_DeleteEmail;
		if (IsUrl()) {
			if (email != null && email.length() > 0 && verifyCode != null
					&& verifyCode.length() > 0) {
				message = Brasaria_GetResId.GetString(mContext,
						"brasaria_tip_paramserror");
				JSONObject req = new JSONObject();
				try {
					req.put("interfaceId", "0075");
					req.put("tokenId", token);
					req.put("serviceId",
							Brasaria_Entry_Model.getInstance().localInitData.serviceId);
					req.put("channelId",
							Brasaria_Entry_Model.getInstance().localInitData.channelId);
					req.put("localeId",
							Brasaria_Entry_Model.getInstance().localInitData.localeId);
					req.put("deviceGroupId",
							Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
					req.put("email", email);
					req.put("verifyCode", verifyCode);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				net_execute(req.toString());
			} else {
				mCallback.LoginFail(
						mFlag,
						32,
						Brasaria_GetResId.GetString(mContext,
								"brasaria_tip_paramserror"));
			}
		}
	}

	/**
	 * Sends only an interfaceId, with no argument check.
	 */
	@Deprecated
	public void GetUserName() {
		mFlag = LOGINFLAG_GetUserName;
		if (IsUrl()) {
			message = Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror");

			JSONObject req = new JSONObject();
			try {
				req.put("interfaceId", "0023");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			net_execute(req.toString());
		}
	}

	/**
	 * Only params[0] is used; each call starts its own thread with no queueing or cancellation, so
	 * answers to overlapping calls can arrive in any order.
	 */
	private void net_execute(final String... params) {
		// the answer is read under the flag of the request it answers, even when a later
		// request has set mFlag meanwhile
		final int flag = mFlag;
		new Thread(new Runnable() {

			public void run() {
				final String result = GetData(params[0]);

				if (null != mBrasaria_Handler) {
					mBrasaria_Handler.post(new Runnable() {

						public void run() {

							if (!Net_stop) {
								Response(result, flag);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Failure codes come from reset; for example status "1" with reset "2001" gives
	 * LoginFail(flag, 2001, desc), while status "0" with reset "1000" counts as success.
	 */
	private void Response(String data, int flag) {
		JSONObject res = null;
		if (data != null && data.length() > 0) {
			String status = null;
			String reset = null;
			String tokenId = null;
			String logintype = null;
			try {
				res = new JSONObject(data);
				// getString throws if a key is missing, so a missing "status" or "reset" skips the
				// rest of the parsing and ends in the failure branch below; a null reset makes
				// parseInt throw, which gives code -3.
				message = res.getString("desc");
				status = res.getString("status");
				reset = res.getString("reset");
				
				if(res.has("isConfigured")){
					isConfigured = res.getString("isConfigured");
				}
				
				// 获取登录结果中的userId
				if(res.has("uid")){
					userId = res.getString("uid");
					
					if(!Brasaria_Statics.IsNull(userId)){
						//把userId赋值给全局变量
						Brasaria_Entry_Model.getInstance().userInfo.setUserID(userId);
					}
				}
				
				if(res.has("extendInfo")){
					Brasaria_Statics.ExtendInfo = res.getJSONObject("extendInfo");
					Logs.i("info", "Response extendInfo = " + Brasaria_Statics.ExtendInfo.toString());
				}
				
				// 注销冻结状态
				if ("1".equals(status)&&"1200".equals(reset)) {
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A dialog with a customer service action is chosen only when
							// isConfigured is "1" and a userId is known; its cancel stops the
							// loading view and opens the service question page, while the other
							// dialog's confirm exits the game.
							if(!Brasaria_Statics.IsNull(isConfigured)&&isConfigured.equals("1")&&!Brasaria_Statics.IsNull(userId)){
								// 游戏注销冻结开关有效且有USERID
								String backMsg = Brasaria_GetResId.GetString(mContext, "brasaria_account_closure_customer_service_msg");
								
								Brasaria_Account_Closure_Tip account_Closure_Tip = new Brasaria_Account_Closure_Tip(mContext, true, "", backMsg, message, new Brasaria_Account_Closure_Tip.OnTipClickListener() {
									
									@Override
									public void onClickConfirm() {
									}
									
									@Override
									public void onClickCancel() {
										Brasaria_Loading.stop_Loading();
										Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
									}
								});
								account_Closure_Tip.show();
								
								
							}else{
								// 弹出退出游戏提示
								new Brasaria_US_New_ReminderBox(mContext, true,
										Brasaria_GetResId.GetString(mContext,
												"brasaria_tip_exitgame"), "",
												message,
										new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
											@Override
											public void onClickConfirm() {
												Brasaria_Statics.exitGame();
											}

											@Override
											public void onClickCancel() {
											}
										}).show();
							}
						}
					});
					
					// This branch returns without calling the callback, so the caller gets neither
					// success nor failure for this request.
					return;
				}

				if ("0".equals(status) && "1000".equals(reset)) {
					if (LOGINFLAG_Email_Login == flag) {
						// If "tokenId", "loginType" or "bindingMode" is missing, the exception is
						// caught but status and reset are still "0" and "1000", so the success
						// branch runs with the values read so far, possibly null.
						tokenId = res.getString("tokenId");
						logintype = res.getString("loginType");
						
						Brasaria_Statics.Brasaria_Authority_BindingMode = res.getString("bindingMode");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("0".equals(status) && "1000".equals(reset)) {
				if (LOGINFLAG_Email_Login == flag) {
					// Only an email login updates the global user info and starts the heartbeat
					// before the callback.
					Brasaria_Entry_Model.getInstance().userInfo
							.setIsBrasariaUser(true);
					Brasaria_Entry_Model.getInstance().userInfo
							.praseToBaseInfo(res);
					Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat
							.startHeartbeat();
					// 登录、注册成功统计
					if ("1".equals(logintype) || "2".equals(logintype)) {
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountRegister();
					} else if ("11".equals(logintype)
							|| "10".equals(logintype)) {
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountLogin();
					}
					mCallback.LoginSuccess(flag, tokenId, res);
				} else {
					// Other actions never read a tokenId, so their LoginSuccess receives a null
					// token.
					mCallback.LoginSuccess(flag, tokenId, res);
				}

			} else {
				try {
					// Reset arrives as a string; a non-numeric value such as "abc" makes parseInt
					// throw and is reported as -3 with the no-data text.
					mCallback.LoginFail(flag, Integer.parseInt(reset), message);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					mCallback.LoginFail(flag, -3, Brasaria_GetResId.GetString(
							mContext, "brasaria_http_error_nodata"));
				}

				return;
			}
		} else {
			// A null or empty result, which GetData returns on any network or crypto error, is
			// reported as -3.
			mCallback.LoginFail(flag, -3, Brasaria_GetResId.GetString(mContext,
					"brasaria_http_error_nodata"));
		}
	}

	/**
	 * Runs on the worker thread; any exception is printed and null is returned, which Response
	 * turns into the -3 failure.
	 */
	private String GetData(String req) {
		String res = null;
		try {
			Logs.i("info", " GetDataGetDataGetData  new  ");
			// The JSON request is DES-encrypted with SecretKey, and the server answer is decrypted
			// with the same key.
			String key = DK_CreateSecret.EncryptByDESFromStringKey(req,
					Brasaria_Statics.SecretKey);
			// request and response carry passwords and tokens, so only their presence is logged
			Logs.i("info", "GetData DecryptByDESFromStringKey  req built");
			// The form body is "jsonStr=<encrypted request>&dk=<SecretDK>".
			String res_tem = go_http.Get_HttpString(Url, "jsonStr=" + key
					+ "&dk=" + Brasaria_Statics.SecretDK, false, true,
					Brasaria_Statics.getHeader(), 0);
			// A null HTTP answer leaves res null and skips decryption.
			if (res_tem != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem,
						Brasaria_Statics.SecretKey);

				if (Brasaria_Statics.IsNull(res)) {
					JSONObject object = new JSONObject();
					try {
						object.put("message", res_tem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			Logs.i("info", "GetData DecryptByDESFromStringKey  res received = " + (res != null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Both methods receive the action's flag; LoginFail codes are -2 (no user url), -3 (empty or
	 * unparsable answer), 22, 32 or 42 (bad arguments), or the server's numeric reset.
	 */
	public interface US_Login_Net_callback {
		public void LoginSuccess(int loginFlag, String token, JSONObject json);

		public void LoginFail(int loginFlag, int code, String message);
	}

}
