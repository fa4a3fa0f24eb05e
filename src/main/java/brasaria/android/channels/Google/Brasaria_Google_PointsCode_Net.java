/*
 * Sends interface 0103 through the shared envelope with the purchased prop id. It calls the
 * listener's start first and passes the server's status, code and body straight to it.
 */
package brasaria.android.channels.Google;

import android.content.Context;

import org.json.JSONObject;

/**
 * Has the billing server redeem a consumed points (or EAP) code purchase. Success is code 21000
 * with status 0.
 */
public class Brasaria_Google_PointsCode_Net extends Brasaria_Google_Code_Net {
	private GetPointsCodeInfo_Listener mListener;

	public Brasaria_Google_PointsCode_Net(Context con) {
		super(con);
	}

	public interface GetPointsCodeInfo_Listener {
		public void start();
		public void GetCodeInfo_Res(int status, int code, JSONObject res);
	}

	public void start_verifyPointsCode(String propId, String roleId, String roleName, String gameServerId,
			JSONObject data, String extendParams, String deliverUrl, GetPointsCodeInfo_Listener listener) {
		// Each call replaces the listener, so results go to the one given last.
		mListener = listener;
		mListener.start();
		net_execute(verifyParams("0103", propId, roleId, roleName, gameServerId, data, extendParams, deliverUrl));
	}

	@Override
	protected void onResult(int status, int code, JSONObject res) {
		mListener.GetCodeInfo_Res(status, code, res);
	}
}
