/*
 * Checks a user id against the user server using a timestamp and signature, and returns the
 * session token and user info through OnCompleteListener. The constructor reads the request URL
 * once and creates the handler on the UI thread. checkLoginUserId validates its input, then builds
 * a JSON request. net_execute fetches the reply on a background thread and posts it to the
 * handler, and CheckResult parses it there. A successful reply also saves deviceUniqueId in the
 * default SharedPreferences.
 */
package brasaria.android.channels.USNet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_US_CheckLoginUserId {

	private Context mContext;
	private Brasaria_Handler mBrasaria_US_Handler;
	private OnCompleteListener mOnCompleteListener;
	/**
	 * Fixed when the object is built, while IsUrl checks the model's current URL value at call
	 * time.
	 */
	private String Url;
	private String reset;

	public Brasaria_US_CheckLoginUserId(Context context, OnCompleteListener listener) {
		mContext = context;
		mOnCompleteListener = listener;
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()+"/uMember/userLoginMgr.do";
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_US_Handler = new Brasaria_Handler();
			}
		});
	}

	public interface OnCompleteListener {
        public void onComplete_Success(String token, String data);
        public void onComplete_Fail(int resultcode, String message);
    } 
	
	/**
	 * Fails with code 106 on an empty userId or sign, or a timestamp of 0; when no URL is set,
	 * IsUrl has already reported -2 and nothing else happens.
	 */
	public void checkLoginUserId(String userId, long timeStamp, String sign) {
		if (IsUrl()) {
			if (Brasaria_Statics.IsNull(userId) || 
			    timeStamp == 0L || 
			    Brasaria_Statics.IsNull(sign))
			{
				mOnCompleteListener.onComplete_Fail(106, "");
			} else {
				JSONObject req = new JSONObject();
				try {
					req.put("interfaceId", "0082");
					req.put("pCode", getPCode());
					req.put("userId", userId);
					req.put("timestamp", timeStamp);
					req.put("sign", sign);
				} catch (Exception e) {}
					
				// Errors while filling the JSON are ignored, so the request is sent with whatever
				// keys were added before the throw.
				net_execute(req.toString());
			}
		}
		
	}

	/**
	 * Reports failure -2 itself as a side effect, so callers only need to stop on false.
	 */
	private boolean IsUrl() {
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
			mOnCompleteListener.onComplete_Fail(-2, "");
			return false;
		}
		return true;
	}

	private void net_execute(final String... params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String data = GetData(params[0]);
				if (mBrasaria_US_Handler != null) {
					Message msg = new Message();
					msg.obj = data;
					mBrasaria_US_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {
						@Override
						public void handlerCallBack(String data) {
							CheckResult(data);
							Logs.i("info", "Thread!!!!!!!");
						}
					});
					mBrasaria_US_Handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Same encrypt, send and decrypt steps as the binding request, using the stored Url; any
	 * exception or null reply gives null.
	 */
	private String GetData(String data) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			String key = DK_CreateSecret.EncryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(Url, "jsonStr=" + key + "&dk=" + Brasaria_Statics.SecretDK, false, true,Brasaria_Statics.getHeader(), 0);
			if (res_tem != null)
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Reports -1 for an empty reply, 13 for an exception, the parsed reset code with desc (empty
	 * when absent) for other status and reset pairs, and success only for status "0" with reset
	 * "1000".
	 */
	private void CheckResult(String data) {
		Logs.i("info", "CheckResult  data isNull== " + Brasaria_Statics.IsNull(data));
		if (Brasaria_Statics.IsNull(data)) {
			mOnCompleteListener.onComplete_Fail(-1, "");
			Brasaria_Statics.IsExecute = false;
		} else {
			try {
				JSONObject json = new JSONObject(data);
				String status = json.getString("status");
				reset = json.getString("reset");
				String des = "";
				if (json.has("desc")) {
					des = json.getString("desc");
				}
				if ("0".equals(status) && "1000".equals(reset)) {
					// tokenId, userInfo and deviceUniqueId must all be present; a missing key
					// throws and reports code 13 with an empty message.
					String brasaria_token = json.getString("tokenId");
					String userinfo = json.getString("userInfo");
					// required field; a missing value fails the check
					json.getString("userPlatformId");
					String deviceUniqueId = json.getString("deviceUniqueId");
					Logs.i("info", "deviceUniqueId == " + deviceUniqueId);
					if (!Brasaria_Statics.IsNull(deviceUniqueId))
					{
						SaveDeviceUniqueId(deviceUniqueId);
					}
					// userInfo must itself be a JSON string with id and userName; for example
					// {"id":"7","userName":"a"} becomes {"id":"7","userName":"","data":"<whole
					// reply>"}.
					JSONObject js = new JSONObject(userinfo);
					js.getString("id");
					js.getString("userName");
					js.put("userName", "");
					js.put("data", data);
					mOnCompleteListener.onComplete_Success(brasaria_token, js.toString());
				} else
					mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), des);

			}

			catch (Exception e) {
				e.printStackTrace();
				Logs.i("info", "LoginCheckResult, e == " + e);
				mOnCompleteListener.onComplete_Fail(13, "");
			}
			// Cleared after any non-empty reply, whether it succeeded or failed.
			Brasaria_Statics.IsExecute = false;
		}
	}

	private String getPCode()
	{
		String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId
	             	 + Brasaria_Entry_Model.getInstance().localInitData.channelId
	             	 + Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
	        	     + Brasaria_Entry_Model.getInstance().localInitData.localeId;
		return pCode;
	}

	/**
	 * Synchronized, and commit writes to storage before returning, so the value is saved before
	 * the listener is called.
	 */
	private synchronized void SaveDeviceUniqueId(String value)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("Our_Overseas_DeviceUniqueId", value);
		editor.commit();
	}

}
