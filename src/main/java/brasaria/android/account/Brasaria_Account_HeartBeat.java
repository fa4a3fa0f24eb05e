/*
 * Sends a periodic keep-alive for the logged-in user. startHeartbeat reads the heartbeat URL and
 * period from the network init data and schedules beat on a daemon Timer. beat does nothing while
 * no token is held; otherwise it posts the encrypted token and user id. A new startHeartbeat
 * cancels the earlier timer, so at most one schedule per object is active.
 */
package brasaria.android.account;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import brasaria.android.info.NetInitData;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Keeps the login alive: while a user token is held, posts {tokenId, uId} in the DES envelope to
 * the init data's heartbeat URL every initHeartbeat seconds.
 */
public class Brasaria_Account_HeartBeat {

	/**
	 * Replaced on each restart rather than reused, because a cancelled java.util.Timer cannot take
	 * new tasks.
	 */
	private Timer mTimer;

	/** (Re)starts the beat after a login. */
	public synchronized void startHeartbeat() {
		NetInitData initData = Brasaria_Entry_Model.getInstance().netInitData;
		if (initData == null || Brasaria_Statics.IsNull(initData.getHeartbeat_url())) {
			return;
		}
		// Falls back to 300 seconds when the time is missing or not a number.
		long period = 300;
		try {
			// Values below 1 are raised to 1. For example, "0" gives a 1-second period and " 60 "
			// gives 60.
			period = Math.max(Long.parseLong(initData.getHeartbeat_time().trim()), 1);
		} catch (Exception e) {
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		// A daemon thread, so it never keeps the process alive. The first beat comes one full
		// period after the start, for example 300 s later.
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				beat();
			}
		}, period * 1000, period * 1000);
	}

	private void beat() {
		String token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
		// After a logout the timer keeps running, but each beat returns here without a request.
		if (Brasaria_Statics.IsNull(token)) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("tokenId", token);
			json.put("uId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			String res = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(
					Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_url(),
					"jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(json.toString(), Brasaria_Statics.SecretKey)
							+ "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
			// The reply is decrypted only for the log. A failure while building, sending or
			// decrypting lands in the catch, and the timer keeps its schedule.
			Logs.i("info", "heartbeat res == " + DK_CreateSecret.DecryptByDESFromStringKey(res, Brasaria_Statics.SecretKey));
		} catch (Exception e) {
			Logs.e("info", "heartbeat is error, e == " + e);
		}
	}
}
