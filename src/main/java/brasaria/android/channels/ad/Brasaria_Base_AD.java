/*
 * Lets the game use an optional third-party ad module that may or may not be bundled: each call
 * looks up the module class by name at runtime and invokes a static method of the same purpose.
 * Two static flags carry the state. isInit makes initAD run only once, and canUseAD records
 * whether the module's initAD call succeeded. showAD depends on that order: if initAD has not run
 * or has failed, it shows a test dialog that drives the listener's callbacks instead. Application
 * and lifecycle calls are forwarded whatever the flags say.
 */
package brasaria.android.channels.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Forwards every call by reflection to static methods of
 * brasaria.android.channels.ads.Brasaria_3rd_ad. When that class or method is absent, the exception
 * is logged and the call does nothing. Only showAD falls back to a simulated dialog.
 */
public class Brasaria_Base_AD {

	public static final String Tag = "brasaria_ad";

	/**
	 * Ad types accepted by showAD and the test dialog; any other value makes showAD invoke nothing
	 * once ads are usable, and makes the dialog's close button fire no callback.
	 */
	public static final int Type_Insert = 1;
	public static final int Type_Video = 2;

	public static final String VERSION = "1.1";

	/**
	 * isInit is set by the first initAD call whether or not the module loaded; canUseAD becomes
	 * true only if the module's initAD returned without throwing. Nothing clears either flag.
	 */
	private static boolean isInit, canUseAD;
	/**
	 * Receives clicks, closes and video completion from the test dialog; only the first initAD
	 * call sets it, so a listener passed to a later call is ignored.
	 */
	public static Brasaria_Base_AD_CallBackListener mBrasaria_Base_AD_CallBackListener;

	/**
	 * Does not read or set isInit or canUseAD, so it works the same before or after initAD; a
	 * missing module or method is logged and ignored.
	 */
	public static void initattachBaseContext(Context c) {
		Log.i(Tag, "Brasaria_Base_AD, initattachBaseContext...");
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("initattachBaseContext", Context.class);
			m.invoke(null, c);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd initattachBaseContext is error, e == " + e);
		}
	}

	public static void initApplication(Application a) {
		Log.i(Tag, "Brasaria_Base_AD, initApplication...");
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("initApplication", Application.class);
			m.invoke(null, a);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd initApplication is error, e == " + e);
		}
	}

	public static void initAD(Activity a, Brasaria_Base_AD_CallBackListener mBrasaria_Base_AD_CallBackListener) {
		// A second call returns here even if the first one failed, so a module that failed to
		// initialize is never retried and showAD keeps using the test dialog.
		if (isInit) {
			Log.i(Tag, "Brasaria_Base_AD, already initAD...");
			return;
		}
		Log.i(Tag, "Brasaria_Base_AD, initAD...");
		// The listener is stored before the reflective call, so the test dialog can still report
		// to it when the module is missing.
		Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener = mBrasaria_Base_AD_CallBackListener;
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("initAD", Activity.class);
			m.invoke(null, a);
			// Reached only if both the lookup and the invocation succeeded; any exception skips it
			// and leaves ads unusable.
			canUseAD = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd initAD is error, e == " + e);
		}
		isInit = true;
	}

	public static void showAD(Activity a, int type) {
		Log.i(Tag, "Brasaria_Base_AD, showAD, type == " + type + ", canUseAD == " + canUseAD);
		// Before a successful initAD, every request becomes the test dialog instead of a module
		// call.
		if (!canUseAD) {
			showTipDialog(a, type);
			return;
		}
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			// The insert type maps to the module's showSplashAD method.
			if (type == Type_Insert) {
				Method m = clz.getDeclaredMethod("showSplashAD", Activity.class);
				m.invoke(null, a);
			} else if (type == Type_Video) {
				Method m = clz.getDeclaredMethod("showVideoAD", Activity.class);
				m.invoke(null, a);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd showAD is error, e == " + e);
		}
	}

	/**
	 * Same as the two-argument showAD, except that the map goes to the video method, whose lookup
	 * needs an (Activity, Map) signature; insert ads ignore the map.
	 */
	public static void showAD(Activity a, int type, Map<String, String> obj) {
		Log.i(Tag, "Brasaria_Base_AD, showAD, type == " + type + ", canUseAD == " + canUseAD);
		if (!canUseAD) {
			showTipDialog(a, type);
			return;
		}
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			if (type == Type_Insert) {
				Method m = clz.getDeclaredMethod("showSplashAD", Activity.class);
				m.invoke(null, a);
			} else if (type == Type_Video) {
				Method m = clz.getDeclaredMethod("showVideoAD", Activity.class, Map.class);
				m.invoke(null, a, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd showAD is error, e == " + e);
		}
	}

	/**
	 * Each lifecycle forwarder repeats the class and method lookup on every call with no caching,
	 * and runs whether or not initAD succeeded; a missing method logs an error each time.
	 */
	public static void onStart(Activity a) {
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("onStart", Activity.class);
			m.invoke(null, a);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onStart is error, e == " + e);
		}
	}

	public static void onRestart(Activity a) {
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("onRestart", Activity.class);
			m.invoke(null, a);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onRestart is error, e == " + e);
		}
	}

	public static void onResume(Activity a) {
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("onResume", Activity.class);
			m.invoke(null, a);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onResume is error, e == " + e);
		}
	}

	public static void onPause(Activity a) {
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("onPause", Activity.class);
			m.invoke(null, a);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onPause is error, e == " + e);
		}
	}

	public static void onStop(Activity a) {
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("onStop", Activity.class);
			m.invoke(null, a);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onStop is error, e == " + e);
		}
	}

	public static void onDestroy(Activity a) {
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("onDestroy", Activity.class);
			m.invoke(null, a);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onDestroy is error, e == " + e);
		}
	}

	public static void onConfigurationChanged(Activity a, Configuration c) {
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			Method m = clz.getDeclaredMethod("onConfigurationChanged", Activity.class, Configuration.class);
			m.invoke(null, a, c);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onConfigurationChanged is error, e == " + e);
		}
	}

	public static void onActivityResultBrasariaPay(Activity a, int requestCode, int resultCode, Intent data) {
		try {
			Class<?> clz = Class.forName("brasaria.android.channels.ads.Brasaria_3rd_ad");
			// The module's method must declare boxed Integer parameters for this lookup to match;
			// invoke autoboxes the int arguments.
			Method m = clz.getDeclaredMethod("onActivityResultBrasariaPay", Activity.class, Integer.class, Integer.class,
					Intent.class);
			m.invoke(null, a, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_Base_AD, 3rd onActivityResultBrasariaPay is error, e == " + e);
		}
	}

	/**
	 * Both buttons reach the dialog's mShowing field by reflection through the superclass of its
	 * runtime class. If that lookup fails, the exception is printed and the dialog keeps its
	 * default button behaviour.
	 */
	private static void showTipDialog(final Activity act, final int type) {
		AlertDialog.Builder b = new AlertDialog.Builder(act);
		b.setTitle("无广告插件模拟测试");
		b.setMessage("请选择你要测试的按钮。");
		b.setPositiveButton("点击广告", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(act, "广告已被点击！", Toast.LENGTH_LONG).show();
				// Clicking does not end the simulated ad: the dialog stays up, so Clicked can fire
				// several times before a close.
				if (mBrasaria_Base_AD_CallBackListener != null) {
					mBrasaria_Base_AD_CallBackListener.Clicked();
				}

				try {

					// Clearing mShowing keeps the dialog open after this button is clicked
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

					field.setAccessible(true);
					field.set(dialog, false);
					dialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		b.setNegativeButton("关闭广告", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// With no listener, closing shows no toast and fires no callback; for a video,
				// VideoAdCompleted is always sent before Closed.
				if (mBrasaria_Base_AD_CallBackListener != null) {
					if (type == Type_Insert) {
						Toast.makeText(act, "插屏广告已被关闭！", Toast.LENGTH_LONG).show();
						mBrasaria_Base_AD_CallBackListener.Closed();
					} else if (type == Type_Video) {
						Toast.makeText(act, "视频广告已完成并被关闭！", Toast.LENGTH_LONG).show();
						mBrasaria_Base_AD_CallBackListener.VideoAdCompleted();
						mBrasaria_Base_AD_CallBackListener.Closed();
					}
				}

				try {

					// Restoring mShowing lets dismiss() actually close the dialog
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		b.show();
	}

}
