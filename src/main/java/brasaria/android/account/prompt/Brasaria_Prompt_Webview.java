package brasaria.android.account.prompt;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brasaria.tools.android.logs.Logs;

/** Shows a web page (the privacy protocol, customer service) in a full-screen dialog; Back closes it. */
public class Brasaria_Prompt_Webview {

	private Activity mActivity;

	public Brasaria_Prompt_Webview(Activity activity) {
		mActivity = activity;
	}

	/** mode: the callers' display mode, 0 = full screen (the only one). */
	public void show_webview(String url, int mode) {
		Logs.i("info", "Brasaria_Prompt_Webview show_webview url = " + url + ", mode = " + mode);
		Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.show();
	}
}
