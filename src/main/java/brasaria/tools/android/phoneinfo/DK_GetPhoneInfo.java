/*
 * Gathers device facts: a map of model, OS release, screen size, Android ID, SIM operator and
 * brand keyed by Brasaria_Statics names, the active network's type name, and CPU and memory values
 * read from /proc and /sys. One instance, holding the application context, is cached statically
 * and rebuilt when another application context comes in. The static readers share firstValue,
 * which yields "" when a file or key is missing.
 */
package brasaria.tools.android.phoneinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

import brasaria.android.pay.Brasaria_Statics;

/** Device facts for the request headers: the phone-info map, network type and CPU/memory. */
public class DK_GetPhoneInfo {

	private static DK_GetPhoneInfo mDK_GetPhoneInfo;
	private Context mContext;

	private DK_GetPhoneInfo(Context context) {
		// Keeps the application context so the cached instance does not hold an activity.
		mContext = context.getApplicationContext();
	}

	public static DK_GetPhoneInfo getInstance(Context context) {
		if (mDK_GetPhoneInfo == null || mDK_GetPhoneInfo.mContext != context.getApplicationContext()) {
			mDK_GetPhoneInfo = new DK_GetPhoneInfo(context);
		}
		return mDK_GetPhoneInfo;
	}

	/** The map Brasaria_Statics.mMapPhoneInfo holds: the p_info_ keys getHeader reads that need no permission. */
	public HashMap<String, String> getPhoneInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// The Android ID goes under both the UdId and AndroidID keys.
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		map.put(Brasaria_Statics.mPhoneInfo_PhoneModel, Build.MODEL);
		map.put(Brasaria_Statics.mPhoneInfo_FirmwareOS, "Android " + Build.VERSION.RELEASE);
		// Width by height in pixels, e.g. "1080*2340".
		map.put(Brasaria_Statics.mPhoneInfo_ScreenSize, dm.widthPixels + "*" + dm.heightPixels);
		map.put(Brasaria_Statics.mPhoneInfo_UdId, androidId);
		map.put(Brasaria_Statics.mPhoneInfo_SimType, tm == null ? null : tm.getSimOperatorName());
		map.put(Brasaria_Statics.mPhoneInfo_PhoneBrand, Build.BRAND);
		map.put(Brasaria_Statics.mPhoneInfo_AndroidID, androidId);
		return map;
	}

	/** Network type name (WIFI, MOBILE...), "" without a network. */
	public String getDeviceType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/** Total memory in kB from /proc/meminfo. */
	public static String getTotalMemory() {
		// A line "MemTotal:  3878000 kB" gives "3878000"; with no such line the result is "".
		return firstValue("/proc/meminfo", "MemTotal").replace("kB", "").trim();
	}

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** Highest frequency of cpu0 in kHz. */
	public static String getMaxCpuFreq() {
		// Key "" takes the file's first line, which holds a single number.
		return firstValue("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
	}

	public static String getCpuName() {
		String name = firstValue("/proc/cpuinfo", "Hardware");
		// Falls back to the "model name" line when no Hardware line was found.
		return name.length() > 0 ? name : firstValue("/proc/cpuinfo", "model name");
	}

	/** The value after ':' of the first line starting with key (the whole line for key ""). */
	private static String firstValue(String path, String key) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key)) {
					// Without ':' indexOf gives -1, so the whole line is returned, trimmed.
					return key.length() == 0 ? line.trim() : line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
