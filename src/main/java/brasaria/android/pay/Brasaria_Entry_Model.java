package brasaria.android.pay;

import android.app.Activity;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/** SDK state shared by all parts: the game's activity, local and net init data, user and game. */
public class Brasaria_Entry_Model {

	/** The local init data, from assets/brasaria.cfg. */
	public static class LocalInitData {
		public String serviceId;
		public String channelId;
		public String localeId;
		public String deviceGroupId;
		/** Full init URLs, tried in order. */
		public String[] initUrl;
	}

	/** The order being paid. */
	public static class ChargeInfo {
		private String orderId;
		private String propId;

		public ChargeInfo(String orderId, String propId) {
			this.orderId = orderId;
			this.propId = propId;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getPropId() {
			return propId;
		}
	}

	public static Activity mActivity;

	private static Brasaria_Entry_Model mBrasaria_Entry_Model;

	public LocalInitData localInitData;
	public NetInitData netInitData;
	public Brasaria_UserInfo userInfo;
	public GameInfo mGameInfo;
	public ChargeInfo mChargeInfo;
	public Brasaria_Account_HeartBeat mBrasaria_Account_HeartBeat;

	public static Brasaria_Entry_Model getInstance() {
		if (mBrasaria_Entry_Model == null) {
			mBrasaria_Entry_Model = new Brasaria_Entry_Model();
		}
		return mBrasaria_Entry_Model;
	}

	/**
	 * Body of a request of the given action (0 = init): the local init data in the DES envelope
	 * "jsonStr=...&dk=...".
	 */
	public String getRequestParams(int actionId, JSONObject extra) {
		if (Brasaria_Statics.SecretKey == null) {
			Brasaria_Statics.UpdateSecretKey();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("actionId", String.valueOf(actionId));
			json.put("serviceId", localInitData.serviceId);
			json.put("channelId", localInitData.channelId);
			json.put("localeId", localInitData.localeId);
			json.put("deviceGroupId", localInitData.deviceGroupId);
			json.put("gwVer", Brasaria_Statics.GW_VER);
			json.put("sdkVer", Brasaria_Statics.SDKVER);
			json.put("extra", extra);
		} catch (Exception e) {
			Logs.e("info", "getRequestParams is error, e == " + e);
		}
		return "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(json.toString(), Brasaria_Statics.SecretKey)
				+ "&dk=" + Brasaria_Statics.SecretDK;
	}

	/** Keeps the decrypted init reply when it parses as a success. */
	public boolean parseNetInitData(String data) {
		NetInitData initData = new NetInitData();
		if (initData.praseToBaseInfo(data)) {
			netInitData = initData;
			return true;
		}
		return false;
	}
}
