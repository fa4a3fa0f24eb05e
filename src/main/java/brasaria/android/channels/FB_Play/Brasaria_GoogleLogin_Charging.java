/*
 * Connects a shared Google sign-in library to the backend, either to log the user in or to bind
 * the Google account to an existing account. The caller starts sign-in through google_login,
 * google_changelogin or BindAccount. These set the ISChange and IsBindAccount flags, and the flags
 * are read later, when onActivityResult delivers the sign-in intent. handleSignInResult copies the
 * account fields into Brasaria_Statics.mHashMap_Login. It then either runs Brasaria_US_LoginAuth
 * through loginCheck or runs Brasaria_US_Binding, each on its own thread. Outcomes go to the
 * Google_Login_callback or to the bind listener, and unBind separately runs an unbinding request
 * whose result goes straight to its caller's listener.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.GoogleLogin.Brasaria_GoogleLib_Login;
import brasaria.android.channels.USNet.Brasaria_US_Binding;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.channels.USNet.Brasaria_US_UnBinding;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GoogleLogin_Charging {

	private Brasaria_US_Binding mBrasaria_US_Binding = null;
	/**
	 * Stored by BindAccount, and reached on bind success or failure and on a sign-in failure while
	 * binding.
	 */
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = null;
	private Brasaria_US_LoginAuth mLoginAuth = null;
	/**
	 * handleSignInResult and loginCheck call this without a null check, so SetLoginCallback must
	 * run before a non-bind sign-in result arrives.
	 */
	private Google_Login_callback mGoogle_Login_callback;
	/**
	 * Account from the latest successful sign-in; loginCheck's success listener reads the display
	 * name and photo URL from it after the server replies.
	 */
	private GoogleSignInAccount Google_Acct;
	/**
	 * True only after google_changelogin, and passed back in every LoginSuccess and LoginFail so
	 * the caller can tell an account change from a plain login.
	 */
	private boolean ISChange = false;
	public static final String userPlatformId = "0330";
	public static Brasaria_GoogleLib_Login mBrasaria_GoogleLib_Login;
	/**
	 * Read in handleSignInResult to choose between the bind path and the login path; only
	 * BindAccount sets it true.
	 */
	private boolean IsBindAccount = false;
	private Brasaria_US_UnBinding.OnUnBindUsCompleteListener mOnUnBindUsCompleteListener;
	private Brasaria_US_UnBinding mBrasaria_US_UnBinding = null;

	// google login callback
	public interface Google_Login_callback {
		public void LoginSuccess(boolean isChange, String result_loginComplete,
				String userinfo, String name, String photourl);

		public void LoginFail(boolean isChange, int errorCode, String errorStr);
	}

	/**
	 * Must run before any other method, since they all use mBrasaria_GoogleLib_Login. That field is
	 * static, so calling init on another instance replaces the shared library.
	 */
	public void init() {
		mBrasaria_GoogleLib_Login = new Brasaria_GoogleLib_Login();
		mBrasaria_GoogleLib_Login.init(null);
	}

	public boolean Pay() {
		return false;
	}

	public void google_login() {
		// Both flags are reset so the coming result is not read as a bind or account change left
		// over from an earlier call.
		ISChange = false;
		IsBindAccount = false;
		mBrasaria_GoogleLib_Login.google_login();
	}

	public void google_changelogin() {
		ISChange = true;
		IsBindAccount = false;
		mBrasaria_GoogleLib_Login.google_changelogin();
	}

	public void SwitchAccount() {

	}

	public void Goto_UserCenter() {

	}

	public boolean Analysis_ChargrInfo(JSONObject data) {
		return false;
	}

	public void onStart() {
		mBrasaria_GoogleLib_Login.onStart();
	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {
		mBrasaria_GoogleLib_Login.onStop();
	}

	public void onRestart() {

	}

	public String Channel_Spreads(String... InfoType) {
		mBrasaria_GoogleLib_Login.Channel_Spreads(InfoType);
		return "";
	}

	public String GetEnableInterface() {
		return null;
	}

	/**
	 * 退出登录
	 */
	public void logout() {

	}

	/**
	 * Google 登录返回回调
	 */

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RC_SIGN_IN results are parsed here and 9001002 is forwarded to the library; any other
		// request code is ignored.
		if (requestCode == Brasaria_GoogleLib_Login.RC_SIGN_IN) {

			try {
				// The loading indicator is dismissed before parsing, so it closes on success and
				// failure alike; an exception thrown in this block is only printed, and no
				// callback then fires.
				Brasaria_Loading.stop_Loading();
				GoogleSignInResult result = Auth.GoogleSignInApi
						.getSignInResultFromIntent(data);
				if (result != null) {
					Logs.i("info", "result =  OK getSignInAccount = "
							+ result.getSignInAccount());
					Status mStatus = result.getStatus();
					if (mStatus != null) {
						Logs.i("info",
								"result =  OK mStatus = "
										+ mStatus.getStatusMessage()
										+ " mStatus code = "
										+ mStatus.getStatusCode());
					}
				}
				// Called even when result is null; handleSignInResult treats null as a failure.
				handleSignInResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 9001002) {
			mBrasaria_GoogleLib_Login.onActivityResult(requestCode, resultCode,
					data);
		}

	}

	public void SetLoginCallback(Google_Login_callback Google_Login_callback) {
		mGoogle_Login_callback = Google_Login_callback;
	}

	public void Destroyed() {
		mBrasaria_GoogleLib_Login.Destroyed();
	}

	public boolean BindAccount(Brasaria_FBPlay_Charging.OnBindCompleteListener mOn) {
		mOnBindCompleteListener = mOn;
		// Binding reuses the normal sign-in flow; this flag makes handleSignInResult send the
		// account to Brasaria_US_Binding instead of logging in.
		IsBindAccount = true;
		mBrasaria_GoogleLib_Login.google_login();
		return true;
	}

	public boolean UnBindAccount(Brasaria_US_UnBinding.OnUnBindUsCompleteListener mOnUnBindComplete) {
		// Only stores the listener and clears both flags; no request is started here, since the
		// unbinding network call is run by unBind.
		mOnUnBindUsCompleteListener = mOnUnBindComplete;
		IsBindAccount = false;
		ISChange = false;
		return true;
	}

	public void google_signOut() {
		mBrasaria_GoogleLib_Login.google_signOut();
	}

	public void google_signOut_nocallback() {
		mBrasaria_GoogleLib_Login.google_signOut_nocallback();
	}

	private void handleSignInResult(GoogleSignInResult result) {

		// A null result and an unsuccessful result both take the failure branch below.
		if (result != null && result.isSuccess()) {
			Logs.i("info", "handleSignInResult:" + result.isSuccess());
			Google_Acct = result.getSignInAccount();
			Logs.i("info", "成功了:  getDisplayName  "
					+ Google_Acct.getDisplayName());
			Logs.i("info", "成功了:  getEmail  " + Google_Acct.getEmail());
			Logs.i("info", "成功了:  getId  " + Google_Acct.getId());
			// tokens are not written to the log, only whether they are present
			Logs.i("info", "成功了:  getIdToken  "
					+ (Google_Acct.getIdToken() != null));
			Logs.i("info", "成功了:  getFamilyName  "
					+ Google_Acct.getFamilyName());
			Logs.i("info", "成功了:  getGivenName  "
					+ Google_Acct.getGivenName());
			Logs.i("info", "成功了:  getServerAuthCode  "
					+ (Google_Acct.getServerAuthCode() != null));
			Logs.i("info", "成功了:  getGrantedScopes  "
					+ Google_Acct.getGrantedScopes());
			Logs.i("info", "成功了:  getPhotoUrl  "
					+ Google_Acct.getPhotoUrl());
			// A new map replaces the one from the previous sign-in. PhotoUrl is stored as a
			// string, or as "" when absent, while the other values are stored as the account
			// returns them and may be null.
			Brasaria_Statics.mHashMap_Login = new HashMap<>();
			Brasaria_Statics.mHashMap_Login.put("idToken",
					Google_Acct.getIdToken());
			Brasaria_Statics.mHashMap_Login.put("Email", Google_Acct.getEmail());
			Brasaria_Statics.mHashMap_Login.put("DisplayName",
					Google_Acct.getDisplayName());
			Brasaria_Statics.mHashMap_Login.put("Id", Google_Acct.getId());
			Brasaria_Statics.mHashMap_Login.put("FamilyName",
					Google_Acct.getFamilyName());
			Brasaria_Statics.mHashMap_Login.put("GivenName",
					Google_Acct.getGivenName());
			Brasaria_Statics.mHashMap_Login.put("ServerAuthCode",
					Google_Acct.getServerAuthCode());
			if (Google_Acct.getPhotoUrl() != null) {
				Brasaria_Statics.mHashMap_Login.put("PhotoUrl",
						Google_Acct.getPhotoUrl().toString());
			} else {
				Brasaria_Statics.mHashMap_Login.put("PhotoUrl", "");
			}
			if (!IsBindAccount) {
				// 登录
				loginCheck(userPlatformId);
			} else {
				// 绑定账号
				mBrasaria_US_Binding = new Brasaria_US_Binding(
						Brasaria_Entry_Model.mActivity, userPlatformId,
						Brasaria_Statics.mHashMap_Login,
						mOnBindUsCompleteListener);
				// Bindcheck runs the binding request on a new thread, and its outcome arrives in
				// mOnBindUsCompleteListener.
				new Thread(Bindcheck).start();
			}
		} else {
			Logs.i("info", "失败了  = "
					+ (result != null ? result.getStatus().getStatusMessage() : null));
			// On failure a login gets code 0 and a null message. A bind gets code 10 and the
			// localized "brasaria_LoginFail_Login_Error" text.
			if (!IsBindAccount) {
				mGoogle_Login_callback.LoginFail(ISChange, 0, null);
			} else {
				mOnBindCompleteListener
						.onComplete_Fail(
								10,
								Brasaria_GetResId
										.GetString(
												Brasaria_Entry_Model.mActivity,
												"brasaria_LoginFail_Login_Error"));
			}
		}
	}

	// 登录
	public void loginCheck(String userplatformId) {
		Brasaria_Statics.IsExecute = false;
		// A non-null mLoginAuth means a login request is still running, so a second call does
		// nothing and gets no callback; both listener branches reset it to null so the next login
		// can start.
		if (mLoginAuth == null) {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "",
					false);
			mLoginAuth = new Brasaria_US_LoginAuth(
					Brasaria_Entry_Model.mActivity, userplatformId,
					new Brasaria_US_LoginAuth.OnCompleteListener() {

						@Override
						public void onComplete_Success(String brasaria_token,
								String userinfo) {
							Brasaria_Loading.stop_Loading();
							mLoginAuth = null;
							mGoogle_Login_callback.LoginSuccess(ISChange,
									brasaria_token, userinfo,
									Google_Acct.getDisplayName(),
									Google_Acct.getPhotoUrl() != null ? Google_Acct
											.getPhotoUrl().toString() : "");
						}

						@Override
						public void onComplete_Fail(int errorCode,
								String errorStr) {
							Brasaria_Loading.stop_Loading();
							mLoginAuth = null;
							mGoogle_Login_callback.LoginFail(ISChange,
									errorCode, errorStr);
						}

					});
			// The check runnable calls mLoginAuth.start() on a new thread, so the request does not
			// run on the calling thread.
			new Thread(check).start();
		}
	}

	/**
	 * These runnables read their fields when they run, so each caller assigns the field before
	 * starting the thread.
	 */
	private Runnable check = new Runnable() {
		public void run() {
			mLoginAuth.start();
		}
	};

	private Runnable Bindcheck = new Runnable() {
		public void run() {
			mBrasaria_US_Binding.start();
		}
	};

	private Runnable unBindcheck = new Runnable() {
		public void run() {
			mBrasaria_US_UnBinding.start();
		}
	};

	/**
	 * Both branches clear mBrasaria_US_Binding and dismiss the loading indicator; on failure the
	 * Google session is also signed out without a callback before the error is passed on.
	 */
	private Brasaria_US_Binding.OnBindUsCompleteListener mOnBindUsCompleteListener = new Brasaria_US_Binding.OnBindUsCompleteListener() {

		@Override
		public void onComplete_Success() {
			mBrasaria_US_Binding = null;
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Success();
		}

		@Override
		public void onComplete_Fail(int errorcode, String errorMsg) {
			mBrasaria_US_Binding = null;
			mBrasaria_GoogleLib_Login.google_signOut_nocallback();
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Fail(errorcode, errorMsg);
		}
	};

	// 解绑
	public void unBind(String userid, Brasaria_US_UnBinding.OnUnBindUsCompleteListener mOn) {
		Logs.i("info", "onUserInfoFetched  " + "BingNet" + "BingNet"
				+ "BingNet");
		Brasaria_Loading
				.show_Loading(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_tip_loading"), false);
		// The caller's listener is passed straight to the request, so the unbinding result
		// bypasses this class and neither flag changes.
		mBrasaria_US_UnBinding = new Brasaria_US_UnBinding(
				Brasaria_Entry_Model.mActivity, userPlatformId, userid,
				mOn);
		new Thread(unBindcheck).start();
	}
}
