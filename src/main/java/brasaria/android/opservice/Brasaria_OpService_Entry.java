/*
 * Opens the customer-service web page named by the net init data. A lazily created single instance
 * first checks that init has supplied a service URL. It then shows the page in a web-view dialog
 * posted to the UI thread, so callers need not be on that thread.
 */
package brasaria.android.opservice;

import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/** Customer service: opens the init data's service-centre (initGscFront) page. */
public class Brasaria_OpService_Entry {

	private static Brasaria_OpService_Entry mBrasaria_OpService_Entry;

	public static Brasaria_OpService_Entry getInstance() {
		if (mBrasaria_OpService_Entry == null) {
			mBrasaria_OpService_Entry = new Brasaria_OpService_Entry();
		}
		return mBrasaria_OpService_Entry;
	}

	/**
	 * Before net init succeeds, netInitData is null and the call only logs. A URL that IsNull
	 * rejects is handled the same way.
	 */
	public void EnterServiceQuestion() {
		if (Brasaria_Entry_Model.getInstance().netInitData == null
				|| Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getGscFrontUrl())) {
			Logs.e("info", "EnterServiceQuestion: no service url");
			return;
		}
		// The URL is read before the hop to the UI thread, and the posted task uses that value.
		final String url = Brasaria_Entry_Model.getInstance().netInitData.getGscFrontUrl();
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new Brasaria_Prompt_Webview(Brasaria_Entry_Model.mActivity).show_webview(url, 0);
			}
		});
	}
}
