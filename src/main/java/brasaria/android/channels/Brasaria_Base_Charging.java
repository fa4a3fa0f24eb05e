package brasaria.android.channels;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * Contract of a channel object: Brasaria_Channels_Manage creates the channel named by
 * Brasaria_Channels_Info and drives it through these methods.
 */
public abstract class Brasaria_Base_Charging {

	public abstract void Init();

	public abstract boolean Pay();

	public abstract boolean Login();

	public abstract void Destroyed();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	public abstract void logout();

	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	// 生命周期
	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	/**
	 * The channel is not a Context itself; a channel that needs the host's base context wraps it
	 * and hands it here.
	 */
	public void attachBaseContext(Context base) {
	}

	public abstract boolean Exit();

	public abstract String Channel_Spreads(String... data);

	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);

	public abstract void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl);
}
