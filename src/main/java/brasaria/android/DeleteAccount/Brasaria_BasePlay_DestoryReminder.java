package brasaria.android.DeleteAccount;

import android.content.Context;

import brasaria.android.channels.USLoginUi.Brasaria_US_New_ReminderBox;
import brasaria.android.pay.Brasaria_GetResId;

/**
 * Reminder that the account is pending deletion (server answer 1210), so it cannot be bound.
 * It has only the confirm button, which, like back, closes it.
 */
public class Brasaria_BasePlay_DestoryReminder extends Brasaria_US_New_ReminderBox {

	public Brasaria_BasePlay_DestoryReminder(Context context) {
		super(context, true, null, null, Brasaria_GetResId.GetString(context, "brasaria_destory_reminder_msg"),
				new Brasaria_New_USReminderBox_OnTipClickListener() {
					@Override
					public void onClickConfirm() {
					}

					@Override
					public void onClickCancel() {
					}
				});
	}
}
