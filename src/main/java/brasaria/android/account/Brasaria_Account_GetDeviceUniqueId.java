package brasaria.android.account;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.UUID;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/**
 * The device's unique id for quick login, kept in the default preferences
 * (Our_Overseas_DeviceUniqueId). A new one is made when none is stored, e.g. after "play again".
 */
public class Brasaria_Account_GetDeviceUniqueId {

	private static final String Key_DeviceUniqueId = "Our_Overseas_DeviceUniqueId";

	public interface Account_GetDeviceUniqueId_Callback {
		void GetDeviceUniqueId(String deviceuniqueid);

		void GetDeviceUniqueIdFail();
	}

	private Context mContext;

	public Brasaria_Account_GetDeviceUniqueId(Context context) {
		mContext = context;
	}

	/** Stores the id (making one if needed) before calling back. */
	public void GetDeviceUniqueId(Account_GetDeviceUniqueId_Callback callback) {
		String id = ReadDeviceUniqueId(mContext);
		if (Brasaria_Statics.IsNull(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			if (!PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putString(Key_DeviceUniqueId, id).commit()) {
				callback.GetDeviceUniqueIdFail();
				return;
			}
		}
		callback.GetDeviceUniqueId(id);
	}

	public static String ReadDeviceUniqueId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Key_DeviceUniqueId, "");
	}

	public static String ReadDeviceUniqueId() {
		return ReadDeviceUniqueId(Brasaria_Entry_Model.mActivity);
	}
}
