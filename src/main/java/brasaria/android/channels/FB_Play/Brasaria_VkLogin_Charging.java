/*
 * Runs VK sign-in for the SDK and passes the outcome to a backend step. It follows the same
 * pattern: login, change-login or bind entry points set ISChange and IsBindAccount, then start the
 * VK login. On success, either loginCheck's auth request or a threaded binding request follows,
 * and the result goes to the Login_VK_callback or the bind listener. Unlike a plain wrapper, it
 * forwards destroy, start and stop to the VK helper. init must run before any of these, since each
 * one uses the helper it creates.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.USNet.Brasaria_US_Binding;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.channels.USNet.Brasaria_US_UnBinding;
import brasaria.android.channels.Vk.Brasaria_Vk_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_VkLogin_Charging {
	/**
	 * Platform id passed to every auth, bind and unbind request made here.
	 */
	public final static String userPlatformId = "0488";
	//VK
	private Login_VK_callback mLogin_VK_callback;
	//vk
	private Brasaria_Vk_Charging mBrasaria_Vk_Charging;
	//USNET LOGIN AUTH
	private Brasaria_US_LoginAuth mLoginAuth = null;
	private Brasaria_US_UnBinding mBrasaria_US_UnBinding;
	private Brasaria_US_Binding mBrasaria_US_Binding = null;
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = null;
	/**
	 * True only after vk_changelogin; echoed to the login callback as isChange.
	 */
	private boolean ISChange = false;
	/**
	 * Chooses between binding and plain login once VK reports success, and chooses which listener
	 * receives failures.
	 */
	private boolean IsBindAccount = false;
	
	public void init() {
		mBrasaria_Vk_Charging = new Brasaria_Vk_Charging();	
		mBrasaria_Vk_Charging.Init();
		mBrasaria_Vk_Charging.setBrasariaVK_Login_callback(mVK_Login_callback);
	}
	
	public boolean Pay() {
		return false;
	}
	
	/**
	 * VK 登录
	 */
	public void vk_login(){
		ISChange = false;
		IsBindAccount = false;
		mBrasaria_Vk_Charging.vk_Login();
	};
	
	public void vk_changelogin() {
		ISChange = true;
		IsBindAccount = false;
		mBrasaria_Vk_Charging.vk_Login();
	}
	
	/**
	 * Stores the bind listener before the VK login starts, because the callbacks read it; the true
	 * return value only means the attempt started.
	 */
	public boolean  BindAccount(Brasaria_FBPlay_Charging.OnBindCompleteListener Listener) {
		mOnBindCompleteListener = Listener;
		IsBindAccount =true;
		mBrasaria_Vk_Charging.vk_Login();
		return true;
	}
	
	public void Destroyed() {
		// Forwarded so the VK helper can release what it holds; calling this before init would hit
		// a null helper.
		mBrasaria_Vk_Charging.Destroyed();
	}

	public void SwitchAccount() {

	}

	public void Goto_UserCenter() {

	}

	/**
	 *VK 退出
	 */
	public void vk_logout() {
		mBrasaria_Vk_Charging.vk_logout();
	}
	
	public boolean Analysis_ChargrInfo(JSONObject data) {
		return false;
	}
	
	public String GetEnableInterface() {
		return null;
	}
	
	// 生命周期
	public void onStart() {
		// Lifecycle start and stop are passed to the VK helper, while the other lifecycle hooks do
		// nothing.
		mBrasaria_Vk_Charging.onStart();
	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {
		mBrasaria_Vk_Charging.onStop();
	}

	public void onRestart() {
	
	}
	
	/**
	 * Nothing is forwarded to VK here; the method always returns an empty string.
	 */
	public String Channel_Spreads(String... data) {
		return "";	
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mBrasaria_Vk_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
	};
	
	/**
	 * VK设置回调
	 * @param callback
	 */
	public void SetVKCallback(Login_VK_callback callback) {
		mLogin_VK_callback = callback;
	}
	
	public interface Login_VK_callback {
		public void LoginSuccess(boolean isChange, String brasaria_token, String userinfo);

		public void LoginFail(boolean isChange, int code, String data);
	}
	
	/**
	 * 退出登录
	 */
	public void vk_signOut() {
		mBrasaria_Vk_Charging.logout();
	}
	
	/**
	 * vk 退出登录
	 * 不回调
	 */
	public void vk_signOut_nocallback() {
		mBrasaria_Vk_Charging.vk_logout();
	}
	
	private Brasaria_Vk_Charging.VK_Login_callback mVK_Login_callback = new Brasaria_Vk_Charging.VK_Login_callback() {
		@Override
		public void LoginSuccess(HashMap<String, String> mMap) {
			try {
				Logs.i("info", "VK_Login_callback");
				// A null map signs out of VK without a callback, then reuses LoginFail, so the
				// failure follows the same routing as any other failure.
				if (mMap == null) {
					mBrasaria_Vk_Charging.vk_logout();
					LoginFail(0, null);
					return;
				}
				Brasaria_Statics.IsExecute = false;
				if(!IsBindAccount){
					loginCheck(userPlatformId);
				}else{
					// The VK result map becomes the binding payload, and Bindcheck runs it on a
					// new thread after the field is set.
					mBrasaria_US_Binding = new Brasaria_US_Binding(Brasaria_Entry_Model.mActivity,userPlatformId,mMap,mOnBindUsCompleteListener);
					new Thread(Bindcheck).start();
				}
				
				Logs.i("info", "Brasaria_Statics.IsExecute =" + Brasaria_Statics.IsExecute);
			} catch (Exception e) {
				// An exception signs out of VK and reports failure: code 0 with null data to the
				// login callback, or code 10 with a localized message to the bind listener.
				e.printStackTrace();
				mBrasaria_Vk_Charging.vk_logout();
				if(!IsBindAccount){
					mLogin_VK_callback.LoginFail(ISChange, 0, null);
				}else{
					mOnBindCompleteListener.onComplete_Fail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_LoginFail_Login_Error"));
				}
			}
		}
		
		@Override
		public void LoginFail(int code, String data) {
			Logs.i("info", "失败了 code: "+code + " data: "+data + IsBindAccount);
			// The incoming code and data are only logged and never passed on.
			if(!IsBindAccount){
				mLogin_VK_callback.LoginFail(ISChange, 0, null);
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
		// Guards against overlapping auth requests; the field is cleared only when the listener
		// reports success or failure.
		if(mLoginAuth == null){
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "",false);
			mLoginAuth = new  Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity,userplatformId,
					new Brasaria_US_LoginAuth.OnCompleteListener() {
						@Override
						public void onComplete_Success(String brasaria_token,
								String userinfo) {
							Brasaria_Loading.stop_Loading();
							// Cleared before the callback so that a follow-up loginCheck from
							// inside it is not ignored.
							mLoginAuth = null;
							mLogin_VK_callback.LoginSuccess(ISChange, brasaria_token, userinfo);//登陆成功
						}
						@Override
						public void onComplete_Fail(int code, String message) {
							Brasaria_Loading.stop_Loading();
							mLoginAuth = null;
							mLogin_VK_callback.LoginFail(ISChange, code, message);//登陆失败
						}
					});
			//启动登录线程
			new Thread(check).start();
		}
	}
	
	/**
	 * Runs the auth request off the caller's thread, using the mLoginAuth that loginCheck has just
	 * set.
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
	 * Shows a loading dialog and runs the unbind request on a new thread; the result goes straight
	 * to the caller's listener.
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
			// On bind failure the session is signed out of VK without a login callback, so the
			// only failure report is the one sent to the bind listener.
			mBrasaria_US_Binding = null;
			mBrasaria_Vk_Charging.vk_logout();
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Fail(code,message);
		}
	};
}
