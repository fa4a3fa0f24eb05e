/*
 * Looks up a localized message for a numeric user-center error code, and first refreshes the entry
 * activity's locale if the locale helper reports that it has changed.
 */
package brasaria.android.channels.USLoginUi.uitls;

import android.content.Context;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_static {
	
public static String GetToast_Ucenter_us( Context mcontext, int code ) {
		
		Logs.i("info", " Brasaria_US_static GetToast_Ucenter_us code = " + code);
		// The locale is read from and updated on Brasaria_Entry_Model.mActivity, not on the passed
		// context.
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		// The resource name comes from the code: for example, code 1001 looks up string
		// brasaria_us_ui_string_errorcode_1001. An id of zero or less leaves the message null, so
		// callers must handle a missing message.
		int ErrorCodeID = Brasaria_GetResId.GetId( mcontext, "brasaria_us_ui_string_errorcode_"+ code, "string" );
		
		String ErroeMsg = null;
		if( ErrorCodeID > 0 ) {
			
			ErroeMsg = mcontext.getResources().getString( ErrorCodeID );
		}
		Logs.i("info", " Brasaria_US_static GetToast_Ucenter_us ErroeMsg = " + ErroeMsg);
		return ErroeMsg;
		
		
	}

}
