/*
 * Sends SDK and game events to the server. One lazily created instance owns a single daemon worker
 * thread, so posts go out in the order they were queued. sendGameInfoLog builds the event on the
 * caller's thread and hands only the encryption and HTTP post to the worker. The account helpers
 * wrap register and login events in the same format.
 */
package brasaria.android.statistics;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * The event log: each event {logId, logType, logTime, data} is posted in the DES envelope to the
 * init data's statistics URL, one after another on a worker thread. Before net init has succeeded
 * there is no URL, and the event is only logged.
 */
public class Brasaria_Statistics_Entry {

	private static Brasaria_Statistics_Entry mBrasaria_Statistics_Entry;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "brasaria_statistics");
			// The thread is a daemon, so a pending post never keeps the process from exiting.
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * The method is synchronized, so callers on different threads share one instance and one
	 * executor.
	 */
	public static synchronized Brasaria_Statistics_Entry getInstance() {
		if (mBrasaria_Statistics_Entry == null) {
			mBrasaria_Statistics_Entry = new Brasaria_Statistics_Entry();
		}
		return mBrasaria_Statistics_Entry;
	}

	public void sendGameInfoLog(String logId, String logType, HashMap<String, Object> data) {
		final JSONObject json = new JSONObject();
		try {
			json.put("logId", logId);
			json.put("logType", logType);
			json.put("logTime", Brasaria_Statics.getTimeDate());
			// If a put fails, the error is logged and the event still goes out with the keys added
			// so far.
			json.put("data", new JSONObject(data));
		} catch (Exception e) {
			Logs.e("info", "sendGameInfoLog is error, e == " + e);
		}
		Logs.i("info", "sendGameInfoLog " + json);
		// The URL is checked for each event. Events raised before net init are lost rather than
		// queued.
		if (Brasaria_Entry_Model.getInstance().netInitData == null
				|| Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url())) {
			return;
		}
		// The URL is taken at queue time, but the encryption inside the task reads SecretKey and
		// SecretDK only when the worker runs it.
		final String url = Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Brasaria_Go_Http go_http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
				String res = go_http.Get_HttpString(url, "jsonStr="
						+ DK_CreateSecret.EncryptByDESFromStringKey(json.toString(), Brasaria_Statics.SecretKey)
						+ "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
				// A null reply is logged with the client's error message, and the event is not
				// retried.
				if (res == null) {
					Logs.e("info", "sendGameInfoLog fail, " + go_http.errorMsg);
				}
			}
		});
	}

	public void sendAccountRegister() {
		sendAccountLog("AccountRegister");
	}

	public void sendAccountLogin() {
		sendAccountLog("AccountLogin");
	}

	/**
	 * Account data is sent as a JSON string under eventParams, with log id 118 and type sdk-act.
	 * The empty catch leaves params holding whatever was put before an error.
	 */
	private void sendAccountLog(String eventKey) {
		JSONObject params = new JSONObject();
		try {
			params.put("uId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			params.put("loginUUID", Brasaria_Statics.loginUUID);
		} catch (Exception e) {
		}
		HashMap<String, Object> logValue = new HashMap<String, Object>();
		logValue.put("eventKey", eventKey);
		logValue.put("eventParams", params.toString());
		sendGameInfoLog("118", "sdk-act", logValue);
	}
}
