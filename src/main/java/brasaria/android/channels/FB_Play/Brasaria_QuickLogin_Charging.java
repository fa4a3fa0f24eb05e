/*
 * Runs the quick login. Login sends a "LoginStart" event, and Login_TouristAuth then calls
 * RegistQuick on Brasaria_LoginAuthority_Net. On success the response fills the shared user-info
 * model, which is saved. A "LoginSucess" event is then sent, and the token and a user-info string
 * are reported. A JSON error in the response or a network failure sends a "LoginFail" event with
 * details and reports the failure. Each outcome goes to the registered QuickLib_Login_callback, or
 * to Brasaria_Statics when none is set.
 */
package brasaria.android.channels.FB_Play;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_QuickLogin_Charging {

	/***************************** CallBack Zone *********************************/
	private QuickLib_Login_callback mQuickLib_Login_callback = null;

	/********************** Private Paramer Zone *************************/
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net = null;

	/********************** Interface Zone *************************/
	public interface QuickLib_Login_callback {
		public void LoginSuccess(boolean IsChange, String token,
				String userInfo);

		public void LoginFail(boolean IsChange, int resultCode, String resultStr);
	}

	/**
	 * Always returns true. The outcome arrives through the callback, or through Brasaria_Statics
	 * when no callback is set.
	 */
	public boolean Login() {

		// Event parameters are {"type":"quick"}; putting a string value under a literal key does
		// not throw, and the catch only satisfies the checked exception.
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("type", "quick");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, Object> logValue = new HashMap<String, Object>();
		logValue.put("eventKey", "LoginStart");
		logValue.put("eventParams", mJsonObject.toString());
		Logs.i("info", " logValue =" + logValue.toString());
		// Start, success and fail events all use the same first two arguments; only eventKey and
		// eventParams differ.
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
				.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);

		Login_TouristAuth();
		return true;
	}

	public void SetLoginCallback(QuickLib_Login_callback mcallback) {
		mQuickLib_Login_callback = mcallback;
	}

	private void Login_TouristAuth() {
		Logs.i("info", "Login_TouristQuick ++++++++++");
		// Any loading indicator still showing is dismissed before the request starts, since this
		// path shows none of its own.
		Brasaria_Loading.stop_Loading();
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(
				Brasaria_Entry_Model.mActivity,
				new Brasaria_LoginAuthority_Net.Login_Net_callback() {

					@Override
					public void LoginSuccess(int flag, String token,
							JSONObject response) {
						Brasaria_Loading.stop_Loading();
						try {
							// The response must contain a userInfo object. Otherwise the
							// JSONException skips to the catch, which sends a LoginFail event and
							// reports the failure with code 10.
							JSONObject info = response
									.getJSONObject("userInfo");
							// response.toString() is evaluated before the put, so info gains the
							// untouched response as a string. For example, {"userInfo":{"id":"7"}}
							// gives SuccessUserinfo
							// {"id":"7","data":"{\"userInfo\":{\"id\":\"7\"}}"}. json is built
							// after the put, so it also holds this nested data field.
							info.put("data", response.toString());
							JSONObject json = new JSONObject(
									response.toString());
							String SuccessUserinfo = info.toString();
							// BindEmail is written only when the response has emailAccount;
							// otherwise the earlier static value stays.
							if (response.has("emailAccount")) {
								Brasaria_FBPlay_Charging.BindEmail = response
										.getString("emailAccount");
								Logs.i("info",
										"BindEmail:"
												+ Brasaria_FBPlay_Charging.BindEmail);
							}
							// The shared model is cleaned, filled from the response, marked with
							// user type 1 and login flag 1, given its password, and then saved
							// below.
							Brasaria_Entry_Model.getInstance().userInfo
									.cleanUserInfo();
							Brasaria_Entry_Model.getInstance().userInfo
									.praseToBaseInfo(response);
							Brasaria_Entry_Model.getInstance().userInfo
									.setUserType(1);
							Brasaria_Entry_Model.getInstance().userInfo
									.setUserLoginFlag(1);
							Brasaria_Entry_Model.getInstance().userInfo
									.setUserPwd("123456");
							// Binding info is replaced only when the response carries this array,
							// and in that case mBindMap is reset to null.
							if (json.has("binddingInfo")) {
								Brasaria_Entry_Model.getInstance().userInfo
										.setUserBindingInfo(json
												.getJSONArray("binddingInfo"));
								Brasaria_FBPlay_Charging.mBindMap = null;
							}
							// 保存用户信息
							Brasaria_UserInfo
									.save(Brasaria_Entry_Model.mActivity,
											Brasaria_Entry_Model.getInstance().userInfo);

							Brasaria_Loading.stop_Loading();
							Logs.i("info", "SuccessUserinfo:" + SuccessUserinfo);

							JSONObject mJsonObject = new JSONObject();
							try {
								mJsonObject.put("type", "quick");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							HashMap<String, Object> logValue = new HashMap<String, Object>();
							logValue.put("eventKey", "LoginSucess");
							logValue.put("eventParams", mJsonObject.toString());
							Logs.i("info", " logValue =" + logValue.toString());
							Brasaria_Entry
									.getInstance(Brasaria_Entry_Model.mActivity)
									.Brasaria_SendGameInfoLog(
											"118",
											"sdk-act",
											logValue);
							// With no callback registered, the result goes to the global
							// Brasaria_Statics handlers. IsChange is always false for quick login.
							if (mQuickLib_Login_callback == null) {
								Brasaria_Statics.LoginSuccess(token,
										SuccessUserinfo);
							} else {
								mQuickLib_Login_callback.LoginSuccess(false,
										token, SuccessUserinfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							JSONObject mJsonObject = new JSONObject();
							try {
								mJsonObject.put("type", "quick");
								mJsonObject.put("message", e.toString());
							} catch (JSONException e1) {
								e.printStackTrace();
							}

							HashMap<String, Object> logValue = new HashMap<String, Object>();
							logValue.put("eventKey", "LoginFail");
							logValue.put("eventParams", mJsonObject.toString());
							Logs.i("info", " logValue =" + logValue.toString());
							Brasaria_Entry
									.getInstance(Brasaria_Entry_Model.mActivity)
									.Brasaria_SendGameInfoLog(
											"118",
											"sdk-act",
											logValue);
							if (mQuickLib_Login_callback == null) {
								Brasaria_Statics.LoginFail(10, e.toString());
							} else {
								mQuickLib_Login_callback.LoginFail(false, 10,
										e.toString());
							}
						}

					}

					@Override
					public void LoginFail(int flag, int resultCode,
							String resultStr) {

						// stop loading
						Brasaria_Loading.stop_Loading();

						JSONObject mJsonObject = new JSONObject();
						try {
							mJsonObject.put("type", "quick");
							mJsonObject.put("code", "" + resultCode);
							mJsonObject.put("message", resultStr);
							// These go_http fields add the request URL and the low-level error to
							// the failure event; mLoginAuthority_Net is already assigned before
							// RegistQuick runs.
							mJsonObject.put("errorUrl",
									mLoginAuthority_Net.go_http.URL);
							mJsonObject.put("errorMsg",
									mLoginAuthority_Net.go_http.errorMsg);
							mJsonObject.put("errorCode",
									mLoginAuthority_Net.go_http.mErrorCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						HashMap<String, Object> logValue = new HashMap<String, Object>();
						logValue.put("eventKey", "LoginFail");
						logValue.put("eventParams", mJsonObject.toString());
						Logs.i("info", " logValue =" + logValue.toString());
						Brasaria_Entry
								.getInstance(Brasaria_Entry_Model.mActivity)
								.Brasaria_SendGameInfoLog(
										"118",
										"sdk-act",
										logValue);

						if (mQuickLib_Login_callback == null) {
							Brasaria_Statics.LoginFail(resultCode, resultStr);
						} else {
							mQuickLib_Login_callback.LoginFail(false,
									resultCode, resultStr);
						}
					}

				});
		// Login returns right after this call, and the outcome arrives only through the listener
		// above.
		mLoginAuthority_Net.RegistQuick("");
	}

}
