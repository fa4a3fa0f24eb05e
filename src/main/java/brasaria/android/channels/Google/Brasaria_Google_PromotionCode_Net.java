/*
 * Sends interface 0102 through the shared envelope, putting the promotion id in the propId field.
 * It calls the listener's start first and passes the server's status, code and body straight to
 * it.
 */
package brasaria.android.channels.Google;

import android.content.Context;

import org.json.JSONObject;

/**
 * Has the billing server redeem a consumed gift card code purchase. Success is code 21000 with
 * status 0.
 */
public class Brasaria_Google_PromotionCode_Net extends Brasaria_Google_Code_Net {
	private GetPromotionCodeInfo_Listener mListener;

	public Brasaria_Google_PromotionCode_Net(Context con) {
		super(con);
	}

	public interface GetPromotionCodeInfo_Listener {
		public void start();
		public void GetCodeInfo_Res(int status, int code, JSONObject res);
	}

	public void start_verifyPromotionCode(String promotionId, String roleId, String roleName, String gameServerId,
			JSONObject data, String extendParams, String deliverUrl, GetPromotionCodeInfo_Listener listener) {
		// Each call replaces the listener, so results go to the one given last.
		mListener = listener;
		mListener.start();
		net_execute(verifyParams("0102", promotionId, roleId, roleName, gameServerId, data, extendParams, deliverUrl));
	}

	@Override
	protected void onResult(int status, int code, JSONObject res) {
		mListener.GetCodeInfo_Res(status, code, res);
	}
}
