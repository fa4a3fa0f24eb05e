package brasaria.android.helpshift;

import android.app.Application;

import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.tools.android.logs.Logs;

/**
 * Help for the player. This build has no separate help library: the helpShift commands open the
 * customer-service page, which needs no install and keeps no user of its own.
 */
public class Brasaria_Base_HelpShift {

	public static void installHelpShift(Application application) {
		Logs.i("info", "Brasaria_Base_HelpShift installHelpShift: help runs through customer service");
	}

	public static void Channel_Spreads(String... data) {
		Logs.i("info", "Brasaria_Base_HelpShift Channel_Spreads data = " + data[0]);
		Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
	}

	public static void logout() {
		Logs.i("info", "Brasaria_Base_HelpShift logout");
	}
}
