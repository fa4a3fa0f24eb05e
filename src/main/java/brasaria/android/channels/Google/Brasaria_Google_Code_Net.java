/*
 * Shared base of the Google code-purchase requests. A subclass builds the body with head or
 * verifyParams, hands it to net_execute, and receives onResult on the main thread. net_execute
 * posts the DES-encrypted body to the billing URL plus /uPay/googleCodeMgr.do on a new thread,
 * then passes the decrypted reply through the handler, which was created on the UI thread.
 */
package brasaria.android.channels.Google;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Request about Google code purchases to the billing server: sends the encrypted envelope and hands
 * the reply's status, code and body to onResult on the main thread. A missing reply gives -1, -1
 * and an empty body.
 */
abstract class Brasaria_Google_Code_Net {
	protected Context mContext;
	/**
	 * Created by a Runnable posted to the UI thread, so that replies are handled there.
	 */
	private Brasaria_Handler mBrasaria_Handler;

	Brasaria_Google_Code_Net(Context con) {
		mContext = con;
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}

	protected abstract void onResult(int status, int code, JSONObject res);

	protected JSONObject head(String interfaceId) throws JSONException {
		JSONObject json = new JSONObject();
		// The four local init ids joined with no separator. For example, "12", "3", "4" and "5"
		// give "12345".
		String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId
				+ Brasaria_Entry_Model.getInstance().localInitData.channelId
				+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
				+ Brasaria_Entry_Model.getInstance().localInitData.localeId;
		json.put("interfaceId", interfaceId);
		json.put("pCode", pCode);
		json.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
		json.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
		return json;
	}

	/** Body of the three verify requests; propId is the SKU of the code purchase. */
	protected String verifyParams(String interfaceId, String propId, String roleId, String roleName, String gameServerId,
			JSONObject data, String extendParams, String deliverUrl) {
		try {
			JSONObject json = head(interfaceId);
			json.put("propId", propId);
			json.put("roleId", roleId);
			json.put("roleName", roleName);
			json.put("gameServerId", gameServerId);
			json.put("data", data);
			json.put("extendParams", extendParams);
			json.put("deliverUrl", deliverUrl);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// A null body makes net_execute skip the request, and onResult gets the missing-reply
			// result.
			return null;
		}
	}

	protected void net_execute(final String req) {
		final String url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + "/uPay/googleCodeMgr.do";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With a null body no network call is made, and the reply is null.
				String data = req == null ? null : GetData(url, req);
				Message m = new Message();
				m.obj = data;
				// The callback is installed on the shared handler just before the message is sent,
				// so the reply is parsed when the handler processes it.
				mBrasaria_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {
					@Override
					public void handlerCallBack(String reply) {
						JSONObject res = new JSONObject();
						try {
							// An empty or unparsable reply leaves res empty, so status and code
							// default to -1. For example, the reply "oops" gives onResult(-1, -1,
							// {}).
							if (!Brasaria_Statics.IsNull(reply)) {
								res = new JSONObject(reply);
							}
						} catch (JSONException e) {
							Logs.i("info", "google code reply e = " + e);
						}
						onResult(res.optInt("status", -1), res.optInt("code", -1), res);
					}
				});
				mBrasaria_Handler.sendMessage(m);
			}
		}).start();
	}

	private String GetData(String url, String data) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			// The body is sent as jsonStr (DES with the shared key) plus dk. A null HTTP result
			// stays null and is not decrypted, and any exception also returns null.
			String key = DK_CreateSecret.EncryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(url, "jsonStr=" + key + "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
