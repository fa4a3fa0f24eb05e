/*
 * Asks the player to confirm leaving the game. The view with the confirm id only closes the
 * dialog. The view with the cancel id reports an "ExitConfirm" event to the channel manager,
 * closes the dialog and then calls exitGame. Outside touches are ignored. A released Back key just
 * closes the dialog, and Menu and Search are swallowed.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;

public class Brasaria_US_ExitReminderBox extends Dialog {
	private String mTipText;
	private boolean mHideCancel;
	private Context mContext;

	/**
	 * The style is looked up through the given context. The hidecancel flag and the tip text are
	 * stored for onCreate, but nothing in this class reads mHideCancel.
	 */
	public Brasaria_US_ExitReminderBox(Context context, boolean hidecancel,
			String tiptext) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;
		mHideCancel = hidecancel;

		mTipText = tiptext;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_us_exit",
				"layout"));
		this.setCanceledOnTouchOutside(false);
		/* 判断是否跟随系统语言 */
		Locale userLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(
				Brasaria_Entry_Model.mActivity, userLocal))
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);

		Button confirm = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_reminderbox_confirm", "id"));

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button cancel = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_reminderbox_cancel", "id"));

		// Order matters here: the exit event is reported and the dialog dismissed before exitGame
		// runs, so both happen while the game is still alive.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Channels_Manage.getInstance().Channel_Spreads(
						"ExitConfirm");
				dismiss();
				Brasaria_Statics.exitGame();
			}
		});

		TextView view = findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_reminder", "id"));

		// The text from the constructor is shown as given, and is null if null was passed.
		view.setText(mTipText);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of Back closes the dialog. Back, Menu and Search presses, along with
		// Menu and Search releases, are consumed so they never reach the activity.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}

		else if (event.getAction() == KeyEvent.ACTION_DOWN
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
