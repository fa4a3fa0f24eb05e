/*
 * A title-less notice dialog with a text and up to two buttons. The constructor stores the texts,
 * the hideConfirm flag and the listener, and turns off cancel on outside touch. onCreate inflates
 * the layout, sets the texts and wires both buttons so that each dismisses the dialog first and
 * then calls the listener.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * Tells the user the account is closed. Its cancel button (customer service) is the one kept;
 * hideConfirm hides confirm. Each button dismisses, then tells the listener. Back only dismisses.
 */
public class Brasaria_Account_Closure_Tip extends Dialog {

	public interface OnTipClickListener {
		void onClickConfirm();

		void onClickCancel();
	}

	private Context mContext;
	private boolean mHideConfirm;
	private String mConfirmText;
	private String mCancelText;
	private String mTipText;
	private OnTipClickListener mOnTipClickListener;

	public Brasaria_Account_Closure_Tip(Context context, boolean hideConfirm, String confirm, String cancel,
			String tiptext, OnTipClickListener listener) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
		mHideConfirm = hideConfirm;
		mConfirmText = confirm;
		mCancelText = cancel;
		mTipText = tiptext;
		mOnTipClickListener = listener;
		// Outside-touch cancel is set before show, so the only exits are the two buttons and back.
		// Back reaches neither listener method.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_us_new_reminderbox", "layout"));
		Button confirm = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_reminderbox_confirm", "id"));
		confirm.setText(mConfirmText);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is called without a null check, so the constructor must receive a
				// non-null listener.
				mOnTipClickListener.onClickConfirm();
			}
		});
		// The confirm button is hidden after its listener is attached, so it cannot be pressed.
		// GONE also frees its space in the layout.
		if (mHideConfirm) {
			confirm.setVisibility(View.GONE);
		}
		Button cancel = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_reminderbox_cancel", "id"));
		cancel.setText(mCancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Cancel stays visible in every case, so it is the one action always offered.
				mOnTipClickListener.onClickCancel();
			}
		});
		((TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_reminder", "id"))).setText(mTipText);
	}
}
