package brasaria.android.uitls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Keeps the SDK's resources in the user's locale (the one chosen in the device settings). */
public class Brasaria_LocaleUtils {

	public static Locale getUserLocale(Context context) {
		return Resources.getSystem().getConfiguration().getLocales().get(0);
	}

	public static String getUserLocaleString(Context context) {
		return getUserLocale(context).toString();
	}

	public static Locale getCurrentLocale(Context context) {
		return context.getResources().getConfiguration().getLocales().get(0);
	}

	public static boolean needUpdateLocale(Context context, Locale locale) {
		return locale != null && !locale.equals(getCurrentLocale(context));
	}

	/** Applies the user locale to the context's resources. */
	public static void updateEnterLocale(Context context) {
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(getUserLocale(context));
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/** The base context, wrapped so its resources use the user locale. */
	public static Context attachBaseContext(Context context) {
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(getUserLocale(context));
		return context.createConfigurationContext(configuration);
	}

	public static void OurplamonConfigurationChangedLocale(Configuration newConfig, Context context) {
		if (needUpdateLocale(context, getUserLocale(context))) {
			updateEnterLocale(context);
		}
	}
}
