/*
 * Runs an account login check against the user server. It builds a JSON request from device info,
 * the platform id, the local init settings and the login SDK map, DES-encrypts it, sends it on a
 * worker thread and decrypts the reply. The reply reaches LoginCheckResult through a
 * Brasaria_Handler that the constructor creates on the UI thread, so the result is delivered only
 * if that handler exists when the request returns. On success the shared user model is filled and
 * the account heartbeat is started. Brasaria_Statics.IsExecute is cleared on each reported failure
 * and after success, and it stays set while the 1200 dialog is open.
 */
package brasaria.android.channels.USNet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.channels.USLoginUi.Brasaria_US_New_ReminderBox;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_US_LoginAuth {
	private Context mContext;
	private String userPlatformId;
	private OnCompleteListener mOnCompleteListener;
	private Brasaria_Handler mBrasaria_US_Handler;
	/**
	 * Starts as the localized fallback failure text and is replaced by the server's "desc". The
	 * dialog cancel callback reads it later.
	 */
	private String message;
	/**
	 * Server result code kept as a string. It is parsed to an int when passed as a failure code,
	 * for example "1200" becomes 1200.
	 */
	private String reset;

	/**
	 * The handler is created asynchronously via mActivity.runOnUiThread, so mBrasaria_US_Handler
	 * stays null until that runnable has run.
	 */
	public Brasaria_US_LoginAuth( Context con, 
			String platformId,
			OnCompleteListener Listener ) {
		
		mContext = con;
		userPlatformId = platformId;
		mOnCompleteListener = Listener;
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			 public void run() {
				 mBrasaria_US_Handler = new Brasaria_Handler();
			}
		});

	}

	/**
	 * Reports -2 when the user URL is empty and 14 when no request body could be built. Both paths
	 * also clear IsExecute so another attempt can run.
	 */
	public void start() {
		
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() +
					"/uMember/userLoginMgr.do";

		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext,
					"brasaria_tip_accounturlerror", "string"));
			mOnCompleteListener.onComplete_Fail( -2, tiperror );
			Brasaria_Statics.IsExecute = false;
		} else {
			// LoginCheck returns null only when building the JSON throws.
			String req = LoginCheck();
			if (Brasaria_Statics.IsNull(req)) {
				String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext,
						"brasaria_tip_paramserror", "string"));
				Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
				mOnCompleteListener.onComplete_Fail( 14, tiperror );
				Brasaria_Statics.IsExecute = false;
			}else
				net_execute( url, req );	
		}
	}

	/** 执行网络操作 */
	private void net_execute(final String... params) {

		// The HTTP call runs on a separate thread because Android does not allow network access on
		// the main thread. The callback is attached just before the message is sent, so
		// LoginCheckResult runs from the handler with the decrypted reply or null.
		new Thread(new Runnable() {
			public void run() {
				String result = GetData(params[0], params[1]);

				if (mBrasaria_US_Handler != null) {
					Message msg = new Message();
					msg.obj = result;
					mBrasaria_US_Handler
							.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {

								@Override
								public void handlerCallBack(String result) {

									LoginCheckResult(result);
									Logs.i("info", "Thread!!!!!!!");
								}
							});
					mBrasaria_US_Handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Sends the encrypted body as the form "jsonStr=<cipher>&dk=<SecretDK>" and decrypts the reply
	 * with the same SecretKey. A null reply or any exception yields null, which LoginCheckResult
	 * reports as failure -1.
	 */
	private String GetData(String url, String data) {

		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			String key = DK_CreateSecret.EncryptByDESFromStringKey(data,
					Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(url, "jsonStr=" + key
					+ "&dk=" + Brasaria_Statics.SecretDK, false, true,
					Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem,
						Brasaria_Statics.SecretKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Fields use fixed or empty values where none apply, and isStringNull turns missing values
	 * into "" so every key is always present. Every entry of mHashMap_Login is copied into the
	 * nested sdkParams object.
	 */
	private String LoginCheck() {
		
		String result = null;
		try {
			JSONObject cjson_params =
					new JSONObject();

			JSONObject cjson_sdkparams =
					new JSONObject();
			
			cjson_params.put("interfaceId", "0050");
			cjson_params.put("gameKey", "");
			cjson_params.put("deviceMac", 
					isStringNull( Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			cjson_params.put("IDFA", "");
			cjson_params.put("deviceUniqueID", "");
			cjson_params.put("userPlatformId", isStringNull( userPlatformId ));
			cjson_params.put("tokenId", "");
			
			cjson_params.put("serviceId",
				isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			
			cjson_params.put("channelId",
				isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));

			cjson_params.put("localeId",
				isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));

			cjson_params.put("deviceGroupId",
				isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));

			String key;
			String val;
			Iterator<String> iter = Brasaria_Statics.mHashMap_Login.keySet().iterator();
			while( iter.hasNext() ) {
				key = iter.next();
				val = Brasaria_Statics.mHashMap_Login.get( key );
				cjson_sdkparams.put( key, val );
			}
			cjson_params.put("sdkParams", cjson_sdkparams);
			Logs.i("info", "LoginCheck  cjson_params.toString() = "
					+ cjson_params.toString());
			result = cjson_params.toString();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The outcome depends on status and reset together. Status "1" with reset "1200" shows an exit
	 * dialog. Status "0" with reset "1000" is a successful login. Any other pair fails with the
	 * parsed reset. A missing key or a non-numeric reset throws and is reported as code 13.
	 */
	private void LoginCheckResult(String data) {
		
		// 返回数据含 tokenId，日志中不输出
		Logs.i("info", "LoginCheckResult  data received = " + !Brasaria_Statics.IsNull(data));
		message = mContext.getString(
				Brasaria_GetResId.GetId(mContext, "brasaria_net_logincheck_fail", "string" ) );

		if ( Brasaria_Statics.IsNull(data)) {
			Brasaria_Toast.makeText(mContext, message, Toast.LENGTH_SHORT );
			mOnCompleteListener.onComplete_Fail( -1, message );
			Brasaria_Statics.IsExecute = false;
		} else {

			try {
				JSONObject json = new JSONObject(data);
				String status = json.getString("status");
				reset = json.getString("reset");
				message = json.getString("desc");
				
				// The dialog path returns early, so IsExecute is cleared only if the user cancels.
				// Confirming calls exitGame instead of notifying the listener.
				if ("1".equals(status) && "1200".equals(reset)) {

					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						  public void run() {
							  
							  
							  new Brasaria_US_New_ReminderBox( mContext,
										false,
										Brasaria_GetResId.GetString( mContext, "brasaria_tip_exitgame"),
										Brasaria_GetResId.GetString( mContext, "brasaria_tip_backgame"),
										message,
										new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
											
											@Override
											public void onClickConfirm() {
												Brasaria_Statics.exitGame();
											}
											
											@Override
											public void onClickCancel() {
												Brasaria_Statics.IsExecute = false;
												mOnCompleteListener.onComplete_Fail(
														Integer.parseInt(reset), message);
											}
										}).show();
						  }
					  });
					return;
				}else if ("0".equals(status) && "1000".equals(reset)) {
					String brasaria_token = json.getString("tokenId");
					String userinfo = json.getString("userInfo");
					String userPlatformId = json.getString("userPlatformId");
					
					String deviceUniqueId = json.getString("deviceUniqueId");
					Logs.i("info", "deviceUniqueId == " + deviceUniqueId);
					SaveDeviceUniqueId(deviceUniqueId);
					
					if (json.has("emailAccount")) {
						Brasaria_FBPlay_Charging.BindEmail = json.getString("emailAccount");
						Logs.i("info", "Bind  emailAccount = " + Brasaria_FBPlay_Charging.BindEmail);
					  }
					
					String logintype = json.getString("loginType");
					
					// bindingMode "2" sets user type 0, and any other value sets 1.
					if (json.getString("bindingMode").equals("2")) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserType( 0 );
					} else {
						Brasaria_Entry_Model.getInstance().userInfo.setUserType( 1 );
					}
					
					JSONObject js = new JSONObject( userinfo );
					String uid = js.getString("id");
					String uname = js.getString("userName");
					
					Brasaria_Entry_Model.getInstance().userInfo.setUserID(uid);
					Brasaria_Entry_Model.getInstance().userInfo.setUserPlatformId(userPlatformId);
					Brasaria_Entry_Model.getInstance().userInfo.setUserName(uname);
					Brasaria_Entry_Model.getInstance().userInfo.setUserToken(brasaria_token);
					Brasaria_Entry_Model.getInstance().userInfo.setUserloginType(logintype);
					Brasaria_Entry_Model.getInstance().userInfo.setIsBrasariaUser(false);
					if (js.has("returnJson")) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserReturnJson(
								js.getJSONObject("returnJson"));
					}
					if (json.has("binddingInfo")) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserBindingInfo(
								json.getJSONArray("binddingInfo"));
						// The bind map is cleared whenever new binding info arrives.
						Brasaria_FBPlay_Charging.mBindMap = null;
					}

					Logs.i("info", "loginType == " + logintype);
					// statistics，游戏注册、登录 统计
					if ( "0".equals( logintype ) ) {
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					} else if ("9".equals( logintype ) ) {
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}
					
					Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
					
					// The listener receives userInfo with userName blanked and the full decrypted
					// reply added under "data", along with the token.
					js.put("userName", "");
					js.put("data", data);
					mOnCompleteListener.onComplete_Success(brasaria_token, js.toString());
					
				} else {
					// If reset is not numeric, parseInt throws here, and the catch then reports
					// code 13.
					mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logs.i("info", "LoginCheckResult, e == " + e);
				mOnCompleteListener.onComplete_Fail( 13, message );
			}

			// Reached after success, a server failure or an exception, but not on the 1200 path,
			// which returns earlier.
			Brasaria_Statics.IsExecute = false;
		}
	}

	private String isStringNull(String arg) {

		return arg == null ? "" : arg;
	}
	
	/**
	 * Stores the server-issued id under a fixed key in the activity's default SharedPreferences.
	 * commit writes synchronously, and synchronized serializes concurrent saves.
	 */
	public synchronized void SaveDeviceUniqueId( String value ) {
		
		SharedPreferences sharedPreferences = 
				PreferenceManager.getDefaultSharedPreferences( Brasaria_Entry_Model.mActivity );
		SharedPreferences.Editor editor = sharedPreferences.edit();  
		editor.putString("Our_Overseas_DeviceUniqueId", value );
		editor.commit();
	}
	
	/**
	 * Failure codes passed to onComplete_Fail are -2 (no user URL), 14 (no request body), -1
	 * (empty reply), 13 (parse error), or the server's reset value.
	 */
	public interface OnCompleteListener {
		void onComplete_Success(String token, String data);
		void onComplete_Fail( int code, String msg );
	}
}
