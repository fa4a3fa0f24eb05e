/*
 * A process-wide hook for uncaught exceptions. init installs the singleton as the default handler
 * and remembers the handler it replaces. Each crash is logged with the thread name and stack, then
 * passed on to that earlier handler.
 */
package brasaria.android.c;

import android.content.Context;
import android.util.Log;

import brasaria.tools.android.logs.Logs;

/** Uncaught-exception handler: logs the crash with its stack, then hands on to the previous handler. */
public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler {

	private static Brasaria_CrashHandler mBrasaria_CrashHandler;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static Brasaria_CrashHandler getInstance() {
		if (mBrasaria_CrashHandler == null) {
			mBrasaria_CrashHandler = new Brasaria_CrashHandler();
		}
		return mBrasaria_CrashHandler;
	}

	public void init(Context context) {
		// Stops a second init from saving this object as its own predecessor, which would make
		// uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logs.e("info", "crash in " + thread.getName() + ": " + Log.getStackTraceString(ex));
		// When there was no earlier handler, only the log line runs.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
