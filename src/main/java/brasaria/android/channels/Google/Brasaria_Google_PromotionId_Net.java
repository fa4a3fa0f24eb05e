package brasaria.android.channels.Google;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the billing server which SKUs are code purchases: data[] of {productType, gamePropId}, with
 * productType 10006 gift card, 10007 points, 10008 EAP. Status 1 is success.
 */
public class Brasaria_Google_PromotionId_Net extends Brasaria_Google_Code_Net {
	private GetPromotionIdInfo_Listener mListener;

	public Brasaria_Google_PromotionId_Net(Context con) {
		super(con);
	}

	public interface GetPromotionIdInfo_Listener {
		public void start();
		public void GetIdInfo_Res(int status, int code, JSONObject res);
	}

	public void start_getPromotionId(GetPromotionIdInfo_Listener listener) {
		mListener = listener;
		mListener.start();
		String req = null;
		try {
			req = head("0101").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net_execute(req);
	}

	@Override
	protected void onResult(int status, int code, JSONObject res) {
		mListener.GetIdInfo_Res(status, code, res);
	}
}
