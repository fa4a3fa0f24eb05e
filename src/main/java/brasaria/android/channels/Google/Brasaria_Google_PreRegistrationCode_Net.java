/*
 * Sends interface 0104 through the shared envelope, putting the pre-registration id in the propId
 * field. It calls the listener's start first and passes the server's status, code and body
 * straight to it.
 */
package brasaria.android.channels.Google;

import android.content.Context;

import org.json.JSONObject;

/**
 * Has the billing server deliver a consumed pre-registration reward purchase. Success is code
 * 21000 with status 0.
 */
public class Brasaria_Google_PreRegistrationCode_Net extends Brasaria_Google_Code_Net {
	private GetCodeInfo_Listener mListener;

	public Brasaria_Google_PreRegistrationCode_Net(Context con) {
		super(con);
	}

	public interface GetCodeInfo_Listener {
		public void start();
		public void GetCodeInfo_Res(int status, int code, JSONObject res);
	}

	public void start_verifyPreRegistrationCode(String preRegistrationId, String roleId, String roleName, String gameServerId,
			JSONObject data, String extendParams, String deliverUrl, GetCodeInfo_Listener listener) {
		// Each call replaces the listener, so results go to the one given last.
		mListener = listener;
		mListener.start();
		net_execute(verifyParams("0104", preRegistrationId, roleId, roleName, gameServerId, data, extendParams, deliverUrl));
	}

	@Override
	protected void onResult(int status, int code, JSONObject res) {
		mListener.GetCodeInfo_Res(status, code, res);
	}
}
