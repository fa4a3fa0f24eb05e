/*
 * Connects a game's login flow to the VK SDK. Init starts VK and registers a token-expiry handler.
 * vk_Login then either reuses a token kept on the device or opens the VK login screen with wall
 * and photo scopes. onActivityResultBrasariaPay must be passed the activity result so the outcome
 * can be read. Each success or failure is routed by loginTpye to the registered VK_Login_callback
 * or to Brasaria_Statics. isLogin is shared state: both logout methods set it to true so the next
 * vk_Login ignores the stored token, and a successful login sets it back to false.
 */
package brasaria.android.channels.Vk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Wraps VK SDK login. Results go to the VK_Login_callback once one is set (loginTpye 1), otherwise
 * to Brasaria_Statics with platform id userPlatformId.
 */
public class Brasaria_Vk_Charging {
	/**
	 * Holds the token read back from device storage in vk_Login; logins completed through the
	 * activity result do not assign it.
	 */
	String token;
	/**
	 * When true, vk_Login skips the stored token and opens the VK login screen; both logout
	 * methods set it and a successful onLogin clears it.
	 */
	public boolean isLogin = false;
	/**
	 * Platform id handed to Brasaria_Statics.loginCheck whenever no callback has been set.
	 */
	public static String userPlatformId = "0488";
	/**
	 * Starts at 0 and becomes 1 only in setBrasariaVK_Login_callback; nothing resets it, so a
	 * callback, once set, receives every later result.
	 */
	private int loginTpye = 0;// 0登陆
	private VK_Login_callback mVK_Login_callback;

	public void Init() {
		try {
			isLogin = false;
			VK.initialize(Brasaria_Entry_Model.mActivity);

			VK.addTokenExpiredHandler(mVKTokenExpiredHandler);

		} catch (Exception e) {
			// Any exception from initialization is reported as an init failure with code -1; if
			// VK.initialize threw, the expiry handler is not registered either.
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
		}

	}

	public void setBrasariaVK_Login_callback(VK_Login_callback mVK_Login_callback) {
		loginTpye = 1;
		this.mVK_Login_callback = mVK_Login_callback;

	}

	public boolean Pay() {
		return false;
	}

	public boolean Login() {

		// Opens VK login without extra scopes; the outcome arrives later through
		// onActivityResultBrasariaPay, so true only means the screen was requested.
		VK.login(Brasaria_Entry_Model.mActivity);
		Brasaria_Statics.IsExecute = false;
		return true;
	}

	public void vk_Login() {
		// Reads the bytes stored under the same key that a successful onLogin passes to
		// SaveDataToPhone; null means nothing is available.
		byte[] savedToken = Brasaria_Statics.GetDataFromPhone(Brasaria_Entry_Model.mActivity,"brasaria_vk");
		// A fresh login is forced after a logout or when no token is stored; otherwise the stored
		// token is reported as a success without calling the VK SDK.
		if (isLogin || savedToken==null) {

			mArrayList.add(VKScope.WALL);
			mArrayList.add(VKScope.PHOTOS);
			VK.login(Brasaria_Entry_Model.mActivity, mArrayList);
			Brasaria_Statics.IsExecute = false;

		} else {
			token = new String(savedToken);
			Logs.i("info", "token loaded");
			// A new map replaces any earlier login data, so the callback or loginCheck sees only
			// this accessToken.
			Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
			Brasaria_Statics.mHashMap_Login.put("accessToken", token);
			if (loginTpye == 1) {
				mVK_Login_callback.LoginSuccess(Brasaria_Statics.mHashMap_Login);
			} else {
				Brasaria_Statics.loginCheck(userPlatformId);
			}
		}

	}

	public void Destroyed() {

	}

	public boolean Exit() {

		return false;
	}

	public void SwitchAccount() {

	}

	public void Goto_UserCenter() {

	}

	public void logout() {
		VK.logout();
		// Makes the next vk_Login open the login screen rather than reuse the stored token, since
		// nothing here removes that token.
		isLogin = true;
		Brasaria_Statics.LogoutSuccess();

	}

	/**
	 * Same effect on isLogin and VK as logout, but Brasaria_Statics is not told about the logout.
	 */
	public void vk_logout() {
		isLogin = true;
		VK.logout();
	}

	private VKTokenExpiredHandler mVKTokenExpiredHandler = new VKTokenExpiredHandler() {
		@Override
		public void onTokenExpired() {
			// Expiry is only logged; no new login is started and isLogin is left unchanged.
			Logs.i("info", "VKTokenExpiredHandler!!!!!!!!!!!!!!!!!!!!!!");
		}
	};

	public boolean Analysis_ChargrInfo(JSONObject data) {
		return true;
	}

	public void onStart() {

	}

	public void onResume() {

	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {

		Logs.i("info", "requestCode =" + requestCode  + "resultCode = " + resultCode);
		// A cancelled result is handled here, before VK.onActivityResult, so the SDK never sees it.
		if (resultCode == Activity.RESULT_CANCELED) {//直接取消
			if (loginTpye == 1) {
				mVK_Login_callback.LoginFail(-1, "");
			}else{
				
				Brasaria_Statics.LoginFail(10);
			}
		}else{
			
			// The VK SDK parses the result and reports the outcome to one of the two callback
			// methods below.
			VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
			    @Override
			    public void onLoginFailed(int errorCode) {
			        // Произошла ошибка авторизации (например, пользователь запретил авторизацию)
			    	 Logs.i("info", "code=" + errorCode);
			    	 // The callback receives VK's own error code, while the Brasaria_Statics path
			    	 // reports 10 for every failure, cancellation included.
			    	 if (loginTpye == 1) {
							mVK_Login_callback.LoginFail(errorCode, "");
						}else{
							
							Brasaria_Statics.LoginFail(10);
						}
			    }

			    @Override
			    public void onLogin(VKAccessToken token) {
			        // Пользователь успешно авторизовался
			    	 Logs.i("info", "expirationDate = " + token.getCreated());
			    	 
			    	 Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
			    	 Brasaria_Statics.mHashMap_Login.put("accessToken", token.getAccessToken());
			    	 if (loginTpye == 1) {
							mVK_Login_callback.LoginSuccess(Brasaria_Statics.mHashMap_Login);
						} else {
							Brasaria_Statics.loginCheck(userPlatformId);
						}
			    	 // The token is stored after the result is routed so a later vk_Login can
			    	 // reuse it, and isLogin is cleared so that reuse is allowed.
			    	 Brasaria_Statics.SaveDataToPhone("brasaria_vk", token.getAccessToken());
			    	 isLogin = false;
			    }
			});
		}
		
		

	}

	public String Channel_Spreads(String... data) {

		return "";

	}

	public String Channel_Spreads(HashMap<String, Object> value, Object... data) {

		return "";

	}

	public void ShowFloatFrame() {

	}

	public void CloseFloatFrame() {

	}

	public String GetEnableInterface() {
		String data = null;
		try {
			// Returns null when this call throws; the exception is only printed.
			data = Brasaria_Statics.GetEnableInterface(false, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public boolean Action_Pause() {
		return false;
	}

	public void onPause() {

	}

	public void onStop() {

	}

	public void onRestart() {

	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public interface VK_Login_callback {

		void LoginSuccess(HashMap<String, String> mHashMap);

		/**
		 * 
		 * @param resultCode
		 *            错误码
		 * @param resultMsg
		 *            错误信息
		 */
		void LoginFail(int resultCode, String resultMsg);

	}

	/**
	 * Scope list that vk_Login fills and passes to VK.login.
	 */
	ArrayList<VKScope> mArrayList = new ArrayList<VKScope>();

	VKAuthCallback mVKAuthCallback = new VKAuthCallback() {
		@Override
		public void onLogin(VKAccessToken arg0) {
		}

		@Override
		public void onLoginFailed(int arg0) {
		}

	};

}
