/*
 * Starts the SDK for the game. getInstance keeps one entry object and replaces its activity with
 * the newest non-null one. Brasaria_Init copies that activity into the shared model and fills the
 * model from the config file. It stores the game's three callbacks and the request secrets in
 * Brasaria_Statics, then starts net init on the UI thread. An activity must reach getInstance
 * before Brasaria_Init, which uses mActivity immediately.
 */
package brasaria.android.pay;

import android.app.Activity;

import java.util.HashMap;
import java.util.UUID;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.configure.Brasaria_Configure;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * The game's entry to the SDK. Brasaria_Init sets up the shared state from assets/brasaria.cfg,
 * runs the net init, then creates and inits the channel (reached through
 * Brasaria_Channels_Manage.getInstance().getChannel()), opens the privacy prompt and updates the
 * remote configuration. It also sends the event log.
 */
public class Brasaria_Entry {

	private static Brasaria_Entry mBrasaria_Entry;
	private Activity mActivity;

	/**
	 * A null activity keeps the one stored earlier, so later callers can pass null once the game
	 * has supplied one.
	 */
	public static Brasaria_Entry getInstance(Activity activity) {
		if (mBrasaria_Entry == null) {
			mBrasaria_Entry = new Brasaria_Entry();
		}
		if (activity != null) {
			mBrasaria_Entry.mActivity = activity;
		}
		return mBrasaria_Entry;
	}

	/** Inits the SDK; the result reaches the game as Brasaria_InitSuccess / Brasaria_InitFail. */
	public void Brasaria_Init(Brasaria_CallBackListener callBackListener, Brasaria_PaymentCallBack paymentCallBack,
			Brasaria_SpreadsCallBack spreadsCallBack) {
		Brasaria_Entry_Model.mActivity = mActivity;
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		model.localInitData = new Brasaria_Entry_Model.LocalInitData();
		model.localInitData.serviceId = Brasaria_Statics.get_cfg_value("serviceId");
		model.localInitData.channelId = Brasaria_Statics.get_cfg_value("channelId");
		model.localInitData.deviceGroupId = Brasaria_Statics.get_cfg_value("deviceGroupId");
		model.localInitData.localeId = Brasaria_Statics.get_cfg_value("localeId");
		String initUrl = Brasaria_Statics.get_cfg_value("initUrl");
		// initUrl is a comma-separated list. It is trimmed and split on commas with any
		// surrounding spaces, so " u1 , u2" gives ["u1", "u2"]. A value that IsNull rejects gives
		// null.
		model.localInitData.initUrl = Brasaria_Statics.IsNull(initUrl) ? null : initUrl.trim().split("\\s*,\\s*");
		// A new user, game info and heartbeat are created on every Brasaria_Init, so a second init
		// drops the earlier user.
		model.userInfo = new Brasaria_UserInfo();
		model.mGameInfo = new GameInfo(Brasaria_Statics.getAppVersion(mActivity));
		model.mBrasaria_Account_HeartBeat = new Brasaria_Account_HeartBeat();

		Brasaria_Statics.mCallBackListener = callBackListener;
		Brasaria_Statics.mChargingResult = paymentCallBack;
		Brasaria_Statics.mSpreadsCallBack = spreadsCallBack;
		Brasaria_Statics.mMapPhoneInfo = DK_GetPhoneInfo.getInstance(mActivity).getPhoneInfo();
		// A new random id is made for each init. Account events send it as loginUUID.
		Brasaria_Statics.loginUUID = UUID.randomUUID().toString();
		Brasaria_Statics.Brasaria_kkey = Brasaria_Statics.get_cfg_value("kkey");
		// UpdateSecretKey runs after kkey is stored. getRequestParams calls it again only while
		// SecretKey is still null.
		Brasaria_Statics.UpdateSecretKey();

		// Brasaria_Init_Net makes its handler on the thread that runs its constructor.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new Brasaria_Init_Net(new Brasaria_Init_Net.Init_Net_callback() {
					@Override
					public void InitSuccess(int flag) {
						Logs.i("info", "Brasaria_Init net init success");
						// On success, the channel is initialised first, then the privacy prompt is
						// opened, then the remote configuration is parsed. Brasaria_InitSuccess is
						// not sent from this class.
						Brasaria_Channels_Manage.getInstance().Init();
						Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol();
						Brasaria_Configure.getInstance().parseConfigureFiles();
					}

					@Override
					public void InitFail(int flag) {
						Logs.e("info", "Brasaria_Init net init fail");
						// Failure reaches the game as code -1 through the listener stored above.
						// That listener is whatever the game passed in.
						Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
					}
				}).start(Brasaria_Init_Net.INIT_NET_INIT);
			}
		});
	}

	/**
	 * Forwards the event to the event log, which drops it until net init has given a statistics
	 * URL.
	 */
	public void Brasaria_SendGameInfoLog(String logId, String logType, HashMap<String, Object> value) {
		Brasaria_Statistics_Entry.getInstance().sendGameInfoLog(logId, logType, value);
	}
}
