package brasaria.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The one SDK loading dialog; show and stop may be called from any thread. */
public class Brasaria_Loading {

	private static ProgressDialog mProgressDialog;

	public static void show_Loading(final Context context, final String msg, final boolean cancelable) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(msg);
					return;
				}
				mProgressDialog = ProgressDialog.show(context, null, msg, true, cancelable);
			}
		});
	}

	public static void stop_Loading() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
			}
		});
	}

	/** Runs at once on the UI thread, else posts to it, so calls keep their order. */
	private static void runOnUi(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
