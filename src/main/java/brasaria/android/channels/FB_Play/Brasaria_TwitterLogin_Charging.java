/*
 * Runs Twitter sign-in for the SDK and passes the outcome to a backend step. Once init has created
 * the Twitter helper and registered its login and share listeners, tw_login, tw_changelogin or
 * BindAccount set two flags and start the Twitter login. When the helper reports success,
 * IsBindAccount decides between an auth request through loginCheck and a binding request on a new
 * thread. The result then goes to either the Login_Twitter_callback or the bind listener. Every
 * login, share, sign-out and activity-result call uses the helper that init creates, so init must
 * run first.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.USNet.Brasaria_US_Binding;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.channels.USNet.Brasaria_US_UnBinding;
import brasaria.android.channels.twitter.libs.Brasaria_Twitter_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_TwitterLogin_Charging {
	/**
	 * Platform id passed to every auth, bind and unbind request this class builds.
	 */
	public final static String userPlatformId = "0325";
	//PrivateCallback
	private Login_Twitter_callback mLogin_Twitter_callback;
	
	//twitter
	private Brasaria_Twitter_Charging mBrasaria_Twitter_Charging;
	//USNET LOGIN AUTH
	private Brasaria_US_LoginAuth mLoginAuth = null;
	private Brasaria_US_UnBinding mBrasaria_US_UnBinding;
	private Brasaria_US_Binding mBrasaria_US_Binding = null;
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = null;
	/**
	 * Set by tw_changelogin and cleared by tw_login, then passed unchanged to the login callback
	 * so the caller can tell an account switch from a first login.
	 */
	private boolean ISChange = false;
	/**
	 * When true, a Twitter success starts a binding request, and failures go to
	 * mOnBindCompleteListener instead of mLogin_Twitter_callback.
	 */
	private boolean IsBindAccount = false;
	
	public void init() {
		mBrasaria_Twitter_Charging = new Brasaria_Twitter_Charging();
		mBrasaria_Twitter_Charging.Init();
		mBrasaria_Twitter_Charging.setBrasaria_Twitter_Login_callback(mTwitter_Login_callback);
		mBrasaria_Twitter_Charging.setOnShareListener(mBrasaria_TwitterShareListener);
	}
	
	/**
	 * Forwards share outcomes to the shared spreads callback when one is set, "0" for success and
	 * "1" for failure; the type argument is ignored.
	 */
	private Brasaria_Twitter_Charging.Brasaria_TwitterShareListener mBrasaria_TwitterShareListener = new Brasaria_Twitter_Charging.Brasaria_TwitterShareListener(){

		@Override
		public void Brasaria_Success(String type) {
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("twitter_Share", "0");
			}
		}

		@Override
		public void Brasaria_Fail(String type) {
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("twitter_Share", "1");
			}
		}
	};
	
	public boolean Pay() {
		return false;
	}

	public void tw_login(){
		ISChange = false;
		IsBindAccount =false;
		mBrasaria_Twitter_Charging.loginToTwitter();
	};
	
	public void tw_changelogin() {
		ISChange = true;
		IsBindAccount =false;
		mBrasaria_Twitter_Charging.loginToTwitter();
	}
	
	/**
	 * The listener is stored before login starts because both the success and failure paths read
	 * it. Returns true at once since the real result arrives later; ISChange is left as it was.
	 */
	public boolean BindAccount(Brasaria_FBPlay_Charging.OnBindCompleteListener Listener) {
		mOnBindCompleteListener = Listener;
		IsBindAccount =true;
		mBrasaria_Twitter_Charging.loginToTwitter();
		return true;
	}

	public void Destroyed() {
		
	}

	public void SwitchAccount() {

	}

	public void Goto_UserCenter() {
		
	}

	public void logout() {

	}
	public boolean Analysis_ChargrInfo(JSONObject data) {
		return false;
	}
	
	public String GetEnableInterface() {
		return null;
	}
	
	// 生命周期
	public void onStart() {

	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {

	}

	public void onRestart() {
	
	}
	
	public String Channel_Spreads(String... data) {
		mBrasaria_Twitter_Charging.Channel_Spreads(data);
		return "";	
	}
	
	/**
	 * Hands the host activity's results to the Twitter helper, which must already exist from init.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mBrasaria_Twitter_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
	};
	
	public void SetTwitterCallback(Login_Twitter_callback callback) {
		mLogin_Twitter_callback = callback;
	}
	
	public interface Login_Twitter_callback {
		public void LoginSuccess(boolean isChange, String brasaria_token, String userinfo);

		public void LoginFail(boolean isChange, int code, String data);
	}
	
	/**
	 * twitter 退出登录
	 */
	public void tw_signOut() {
		mBrasaria_Twitter_Charging.logout();
	}
	
	/**
	 * twitter 退出登录
	 * 不回调
	 */
	public void tw_signOut_nocallback() {
		mBrasaria_Twitter_Charging.twitter_logout();
	}
	
	private Brasaria_Twitter_Charging.Brasaria_Twitter_Login_callback mTwitter_Login_callback = new Brasaria_Twitter_Charging.Brasaria_Twitter_Login_callback() {
		@Override
		public void LoginSuccess(HashMap<String, String> mMap) {
			try {
				Logs.i("info", "Twitter_Login_callback");
				// A null map fails with code 10 through Brasaria_Statics, not through this class's
				// own callbacks.
				if (mMap == null) {
					Brasaria_Statics.LoginFail(10);
					return;
				}
				Brasaria_Statics.IsExecute = false;
				if(!IsBindAccount){
					loginCheck(userPlatformId);
				}else{
					// The map returned by Twitter becomes the binding payload, and its result
					// comes back on mOnBindUsCompleteListener.
					mBrasaria_US_Binding = new Brasaria_US_Binding(Brasaria_Entry_Model.mActivity,userPlatformId,mMap,mOnBindUsCompleteListener);
					// Bindcheck reads mBrasaria_US_Binding on the new thread, so the field must be
					// assigned before the thread starts.
					new Thread(Bindcheck).start();
				}
				
				Logs.i("info", "Brasaria_Statics.IsExecute =" + Brasaria_Statics.IsExecute);
			} catch (Exception e) {
				e.printStackTrace();
				mBrasaria_Twitter_Charging.logout();
				if(!IsBindAccount){
					mLogin_Twitter_callback.LoginFail(ISChange, 0, null);
				}else{
					mOnBindCompleteListener.onComplete_Fail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_LoginFail_Login_Error"));
				}
			}
		}
		
		@Override
		public void LoginFail(int code, String data) {
			Logs.i("info", "失败了 code: "+code + " data: "+data + IsBindAccount);
			// The helper's code and data are only logged. The login callback always gets code 0
			// and null data, and the bind listener always gets code 10.
			if(!IsBindAccount){
				mLogin_Twitter_callback.LoginFail(ISChange, 0, null);
			}else{
				mOnBindCompleteListener.onComplete_Fail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_LoginFail_Login_Error"));
			}
		}
	};
	
	/*USNET LOGIN*/
	/**
	 * 登录
	 */
	public void loginCheck(String userplatformId) {
		Brasaria_Statics.IsExecute = false;
		// A non-null mLoginAuth means a request is still running, so repeat calls do nothing until
		// the listener clears the field.
		if(mLoginAuth == null){
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "",false);
			mLoginAuth = new  Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity,userplatformId,
					new Brasaria_US_LoginAuth.OnCompleteListener() {
						@Override
						public void onComplete_Success(String brasaria_token,
								String userinfo) {
							Brasaria_Loading.stop_Loading();
							// Clearing the field before calling back lets the callback start a new
							// loginCheck straight away.
							mLoginAuth = null;
							mLogin_Twitter_callback.LoginSuccess(ISChange, brasaria_token, userinfo);//登陆成功
						}
						@Override
						public void onComplete_Fail(int code, String message) {
							Brasaria_Loading.stop_Loading();
							mLoginAuth = null;
							mLogin_Twitter_callback.LoginFail(ISChange, code, message);//登陆失败
						}
					});
			//启动登录线程
			new Thread(check).start();
		}
	}
	
	/**
	 * Runs the auth request off the calling thread; it relies on loginCheck having set mLoginAuth
	 * before starting the thread.
	 */
	private Runnable check = new Runnable() {
		@Override
		public void run() {
			mLoginAuth.start();
		}
	};
	
	private Runnable Bindcheck = new Runnable() {
		@Override
		public void run() {
			mBrasaria_US_Binding.start();
		}
	};
	
	private Runnable unBindcheck = new Runnable() {
		@Override
		public void run() {
			mBrasaria_US_UnBinding.start();
		}
	};
	
	/**
	 * Shows a loading dialog, builds an unbind request for this platform and runs it on a new
	 * thread; the outcome goes straight to the caller's listener.
	 */
	public void  unBind(String userid,Brasaria_US_UnBinding.OnUnBindUsCompleteListener mOnUnBindUsCompleteListener){
		Logs.i("info", "unBind  userid:"+userid);
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_tip_loading"),false);
		mBrasaria_US_UnBinding = new Brasaria_US_UnBinding(Brasaria_Entry_Model.mActivity, userPlatformId, userid, mOnUnBindUsCompleteListener);
		new Thread(unBindcheck).start();
	}
	
	
	private Brasaria_US_Binding.OnBindUsCompleteListener mOnBindUsCompleteListener = new Brasaria_US_Binding.OnBindUsCompleteListener() {
		
		@Override
		public void onComplete_Success() {
			mBrasaria_US_Binding = null;
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Success();
		}
		
		@Override
		public void onComplete_Fail(int code, String message) {
			mBrasaria_US_Binding = null;
			// A failed bind also signs out of Twitter through the no-callback path, so no login
			// failure is reported on top of the bind failure.
			mBrasaria_Twitter_Charging.twitter_logout();
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Fail(code,message);
		}
	};
}
