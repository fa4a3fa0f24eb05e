package brasaria.android.channels;

import brasaria.android.channels.Info.Brasaria_Channels_Info;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Holds the one channel object of the game. Init() creates the channel class named by
 * Brasaria_Channels_Info and runs its Init(); the game reaches the channel through getChannel().
 */
public class Brasaria_Channels_Manage {

	private static Brasaria_Channels_Manage mInstance = null;
	private Brasaria_Base_Charging mChannel = null;

	public static synchronized Brasaria_Channels_Manage getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Channels_Manage();
		}
		return mInstance;
	}

	/**
	 * Must run on the main thread: the channel builds its handlers there.
	 */
	public void Init() {
		Brasaria_Channels_Info mInfo = new Brasaria_Channels_Info();
		String className = mInfo.getPackageName() + "." + mInfo.getClassName();
		try {
			mChannel = (Brasaria_Base_Charging) Class.forName(className).newInstance();
		} catch (Exception e) {
			Logs.e("info", "Channels_Manage create " + className + " e = " + e);
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
			return;
		}
		mChannel.Init();
	}

	public Brasaria_Base_Charging getChannel() {
		return mChannel;
	}

	/**
	 * Before Init() there is no channel and every command answers "".
	 */
	public String Channel_Spreads(String... data) {
		if (mChannel == null) {
			return "";
		}
		return mChannel.Channel_Spreads(data);
	}
}
