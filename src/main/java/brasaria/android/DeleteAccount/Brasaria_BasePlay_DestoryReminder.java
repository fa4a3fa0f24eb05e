package brasaria.android.DeleteAccount;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;

/**
 * Reminder that the account is pending deletion (server answer 1210), so it cannot be bound.
 * It has only a confirm button, which, like back, closes it.
 */
public class Brasaria_BasePlay_DestoryReminder extends Dialog {
	private Context mContext;

	public Brasaria_BasePlay_DestoryReminder(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_new_reminderbox", "layout"));
		this.setCanceledOnTouchOutside(false);
		/* 判断是否跟随系统语言 */
		Locale userLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(
				Brasaria_Entry_Model.mActivity, userLocal))
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);

		Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_reminderbox_confirm", "id"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 8 is View.GONE: only the confirm button is shown.
		findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_reminderbox_cancel", "id")).setVisibility(8);

		TextView view = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_reminder", "id"));
		view.setText(Brasaria_GetResId.GetString(mContext, "brasaria_destory_reminder_msg"));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
