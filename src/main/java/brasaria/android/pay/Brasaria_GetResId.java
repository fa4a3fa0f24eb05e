package brasaria.android.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Looks up the SDK's resources by name; 0 when a resource is missing. */
public class Brasaria_GetResId {

	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		return context.getString(GetId(context, name, "string"));
	}

	public static Drawable GetDrawable(Context context, String name) {
		return context.getDrawable(GetId(context, name, "drawable"));
	}
}
