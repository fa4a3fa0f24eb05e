/*
 * Builds and sends a request that unbinds a platform account from the current user, then reports
 * the outcome through OnUnBindUsCompleteListener. start checks the user URL and the JSON built by
 * unLoginBind, then net_execute fetches on a background thread through GetData, which DES-encrypts
 * the request and decrypts the reply. The reply passes through a Brasaria_Handler to
 * LoginCheckResult. That method parses the status and reset codes, copies any returned bindInfo
 * pairs into Brasaria_FBPlay_Charging.mBindMap and clears Brasaria_Statics.IsExecute.
 */
package brasaria.android.channels.USNet;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_US_UnBinding {
	private Context mContext;
	private OnUnBindUsCompleteListener mOnUnBindUsCompleteListener;
	private String userPlatformId;
	
	private Brasaria_Handler mBrasaria_US_Handler;
	/**
	 * message starts as the localized failure text and is replaced by the server's desc; reset
	 * holds the server's result code as a string.
	 */
	private String message, reset, userId;

	public Brasaria_US_UnBinding(Context con, String platformId, String unUserId, OnUnBindUsCompleteListener Listener) {
		mContext = con;
		userPlatformId = platformId;
		mOnUnBindUsCompleteListener = Listener;
		userId = unUserId;
		
		// Handler creation is posted to the UI thread of Brasaria_Entry_Model.mActivity, so
		// mBrasaria_US_Handler is set asynchronously and may still be null when the constructor
		// returns.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_US_Handler = new Brasaria_Handler();
			}
		});
	}
	
	public void start(){
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/uMember/userLoginMgr.do";
		
		// An empty user URL fails with code -2 before any request is built.
		if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())){
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_accounturlerror", "string"));
			mOnUnBindUsCompleteListener.onComplete_Fail(-2, tiperror);
			return;
		}
		
		String req = unLoginBind();
		
		// unLoginBind returns null when a JSONException occurs; that case shows a toast and fails
		// with code 14.
		if(Brasaria_Statics.IsNull(req)){
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_paramserror", "string"));
			Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
			mOnUnBindUsCompleteListener.onComplete_Fail(14, tiperror);
			return;
		}
		
		net_execute(url, req);
	}
	
	/**
	 * params[0] is the URL and params[1] the request JSON.
	 */
	private void net_execute(final String... params){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = GetData(params[0], params[1]);

				// The reply is passed on only if the UI-thread handler has already been created;
				// otherwise the listener is not called from here.
				if(mBrasaria_US_Handler != null){
					Message m = new Message();
					m.obj = data;
					// The callback is installed before sendMessage so that LoginCheckResult
					// receives the decrypted reply carried in m.obj.
					mBrasaria_US_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {
						@Override
						public void handlerCallBack(String data) {
							LoginCheckResult(data);
							Logs.i("info", "Thread!!!!!!!");
						}
					});

					mBrasaria_US_Handler.sendMessage(m);
				}
			}
		}).start();
	}
	
	/**=======接口获取网络数据===========================================**/  
	private String GetData(String url, String data) {
		String res = null;

		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			// The request JSON is DES-encrypted with Brasaria_Statics.SecretKey and sent as the
			// jsonStr parameter alongside dk; the reply text is decrypted with the same key.
			String key = DK_CreateSecret.EncryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(url, "jsonStr=" + key + "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);

			if(res_tem != null){
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any failure in encryption, transport or decryption leaves res null, which
		// LoginCheckResult reports as failure code -1.
		return res;
	}
	
	/**解绑请求参数**/
	private String unLoginBind(){
		String result = null;
		try {
			JSONObject cjson_params = new JSONObject();
			// pCode combines the four localInitData fields with + in the order serviceId,
			// channelId, deviceGroupId, localeId.
			String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId + 
								Brasaria_Entry_Model.getInstance().localInitData.channelId +
								Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId +
								Brasaria_Entry_Model.getInstance().localInitData.localeId;


			cjson_params.put("interfaceId", "0067");
			cjson_params.put("pCode", pCode);
			cjson_params.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			// isStringNull keeps these keys present: org.json's put removes a key whose value is
			// null, so null ids are sent as empty strings instead.
			cjson_params.put("unbindPlatformId", isStringNull(userPlatformId));
			cjson_params.put("unbindUserId", isStringNull(userId));
			
			cjson_params.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			
			Logs.i("info", "LoginBind  cjson_params.toString() = "+cjson_params.toString());

			result = cjson_params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private void LoginCheckResult(String data) {
		Logs.i("info", "unBindResult  data== " + data);

		// Preset to the localized failure text so that the catch below still has a message if
		// parsing stops before desc is read.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_logincheck_fail", "string"));
		if (Brasaria_Statics.IsNull(data)) {
			mOnUnBindUsCompleteListener.onComplete_Fail(-1, message);
			Brasaria_Statics.IsExecute = false;
			return;
		}

		try {
			JSONObject json = new JSONObject(data);
			String status = json.getString("status");
			reset = json.getString("reset");
			message = json.getString("desc");

			// Success needs both status "0" and reset "1000"; for example, status "0" with reset
			// "1005" calls onComplete_Fail(1005, desc).
			if ("0".equals(status) && "1000".equals(reset)) {
				if(json.has("bindInfo")){
					JSONArray UserBinddingInfo = json.getJSONArray("bindInfo");
					Logs.i("info", "unBind BindMap  UserBinddingInfo = " + UserBinddingInfo);

					for(int i=0; i<UserBinddingInfo.length(); i++){
						// A malformed bindInfo item is logged and skipped, and the remaining items
						// are still copied.
						try {
							JSONObject mJsonItem = UserBinddingInfo.getJSONObject(i);
							Brasaria_FBPlay_Charging.mBindMap.put(	mJsonItem.getString("bindingPlatformId"), mJsonItem.getString("bindingUserId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				mOnUnBindUsCompleteListener.onComplete_Success();
			}else{
				mOnUnBindUsCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
			}
		} catch (Exception e) {
			// A missing key, bad JSON or a non-numeric reset that makes parseInt throw all end
			// here with code 13.
			e.printStackTrace();
			Logs.i("info", "unBindResult, e == " + e);
			mOnUnBindUsCompleteListener.onComplete_Fail(13, message);
		}

		// Reached after every parsed reply; the empty-reply path above clears the same flag before
		// returning.
		Brasaria_Statics.IsExecute = false;
	}
	
	private String isStringNull(String arg){
		if(arg == null){
			arg = "";
		}
		
		return arg;
	}

	/**CallBack Method**/  
	public interface OnUnBindUsCompleteListener{
		public void onComplete_Success();
		/**
		 * resetId is either a local code (-2, -1, 13, 14) or the server's reset value.
		 */
		public void onComplete_Fail(int resetId, String msg);
	}
}
