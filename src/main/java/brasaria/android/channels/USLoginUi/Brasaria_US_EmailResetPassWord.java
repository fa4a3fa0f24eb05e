/*
 * Collects an email address and asks the server to send a password-reset mail for it. A tap on the
 * regist button checks the address, shows the shared loading indicator and calls SendEmail with
 * the current user token and "resetpwd". The reply arrives in mUS_Login_Net_callback, which closes
 * the loading and then either toasts an error or opens a reminder box whose confirm button closes
 * this dialog. When a bind email is already known, the address field is prefilled and locked.
 * Every resource, toast and network call goes through the static activity in Brasaria_Entry_Model,
 * so it must be set before the constructor runs.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_EmailResetPassWord extends Dialog implements
		View.OnClickListener {
	private static final String Log_Tag = "Brasaria_US_EmailResetPassWord  ==>";
	private EditText mAccount_edit, mCode_edit;

	private String mPwd;
	private String mEmali;

	private Button mRegist_btn;
	private TextView mCode_Send;

	private ImageView mBackButon;

	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;

	/**
	 * Counts down 60 seconds in 1-second ticks on mCode_Send. Any path that starts a new request,
	 * leaves the dialog or gets a success cancels it first, so an old countdown cannot overwrite
	 * the label later.
	 */
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59500 ms remaining shows as "59s".
			mCode_Send.setText((millisUntilFinished / 1000) + "s");
		}

		@Override
		public void onFinish() {
			// Makes the send-code view usable again and restores its label and normal background
			// once the full minute has run out.
			mCode_Send.setEnabled(true);
			mCode_Send.setText(Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_send_code"));
			mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(
					Brasaria_Entry_Model.mActivity, "brasaria_us_bt_send_normal"));
		}
	};

	/**
	 * The dialog style is resolved through the static activity rather than the passed context. The
	 * window still belongs to the passed context.
	 */
	public Brasaria_US_EmailResetPassWord(Context context) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));
	}

	public Brasaria_US_EmailResetPassWord(Context context, boolean flag) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_us_emailresetpwd", "layout"));
		// Touches outside the dialog do not close it, so it can only close through the back
		// button, the Back key or a confirmed success.
		this.setCanceledOnTouchOutside(false);

		/* 判断是否跟随系统语言 */
		Locale userLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(
				Brasaria_Entry_Model.mActivity, userLocal))
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);

		initView();
		initListener();
	}

	private void initView() {
		// mUS_Login_Net_callback is a field initializer, and these run before any constructor
		// body. It is therefore already non-null when this helper is built here in onCreate.
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(
				Brasaria_Entry_Model.mActivity, mUS_Login_Net_callback);

		mAccount_edit = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_emailresetpwddialog_user_editText", "id"));
		// 判读是否需要直接绑定
		if (!Brasaria_Statics.IsNull(Brasaria_FBPlay_Charging.BindEmail)) {
			// With a non-empty BindEmail, the field shows that address and cannot be edited or
			// focused, so the reset request always targets it.
			mAccount_edit.setText(Brasaria_FBPlay_Charging.BindEmail);
			mAccount_edit.setFocusable(false);
			mAccount_edit.setEnabled(false);

		}

		mCode_edit = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_emailresetpwd_code_editText", "id"));
		mAccount_edit.requestFocus();
		mAccount_edit.setTypeface(Typeface.SANS_SERIF);

		mRegist_btn = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_emailresetpwd_regist_button", "id"));

		mCode_Send = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_emailresetpwd_code_button", "id"));

		mBackButon = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_emailresetpwddialog_us_back", "id"));

	}

	private void initListener() {
		mCode_Send.setOnClickListener(this);
		mRegist_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back, Menu and Search are consumed on ACTION_DOWN and ACTION_MULTIPLE, so only the
		// release of Back acts, and it closes the dialog. Menu and Search are swallowed on both
		// down and up. All other keys fall through to the default handling.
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

	@Override
	public void onClick(View v) {
		// Only the regist and back buttons act here. A click on any other registered view does
		// nothing.
		if (v == mRegist_btn) {
			mEmali = mAccount_edit.getText().toString();
			if (Brasaria_Statics.IsNull(mEmali)) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_username_null_email"),
						Toast.LENGTH_SHORT);
				return;
			} else {
				// The regex must match the whole string, so it is true only when there is no '@'
				// at all. For example, "abc" is rejected while "a@" and "@x" pass on to the
				// request.
				if (mEmali.matches("[^@]*")) {
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId.GetString(
									Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_username_emailerror"),
							Toast.LENGTH_SHORT);
					return;
				}
			}

			// The loading indicator stays up until one of the two callback methods closes it. The
			// timer is cancelled before the request is sent.
			showLoading();
			if (timer != null) {
				timer.cancel();
			}

			// The token comes from the shared user info. SendEmail gets it together with the typed
			// address and the "resetpwd" purpose.
			String token = Brasaria_Entry_Model.getInstance().userInfo
					.getUserToken();
			mBrasaria_US_LoginAuthority_Net.SendEmail(token, mEmali, "resetpwd");

		} else if (v == mBackButon) {
			// The countdown is cancelled before dismissing, so its tick and finish methods stop
			// updating the views of a closed dialog.
			if (timer != null) {
				timer.cancel();
			}
			dismiss();
		}

	}

	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() {
		@Override
		public void LoginFail(int flag, int code, String msg) {
			// The loading is closed first so the error toast is not hidden behind it.
			CloseLoading();
			// Looks up a string resource named after the error code. Only codes strictly between 0
			// and 9000 that have one use it directly. Otherwise the fallback table is asked, and if
			// it returns null the generic binding-fail text stays.
			int ErrorCodeID = Brasaria_GetResId
					.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");
			// Default text, kept when neither the per-code resource nor the fallback table gives a
			// message.
			String Remindermsg = Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity,
					"brasaria_us_ui_string_binging_fail");
			Logs.i("info", "ErrorCodeID : " + ErrorCodeID);
			// Worked cases: code 500 with a brasaria_ucenter_500 resource shows that text; code
			// 9000 fails the strict bound and goes to the fallback table; code 0 goes there too
			// even if a resource exists.
			if (code < 9000 && code > 0 && ErrorCodeID > 0) {
				Remindermsg = Brasaria_Entry_Model.mActivity.getResources()
						.getString(ErrorCodeID);
			} else {
				String tipmessage = Brasaria_US_static.GetToast_Ucenter_us(
						Brasaria_Entry_Model.mActivity, code);
				if (tipmessage != null) {
					Remindermsg = tipmessage;
				}
				Logs.i("info", "Remindermsg:" + Remindermsg);
			}
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
					Remindermsg, Toast.LENGTH_SHORT);
		}

		@Override
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			CloseLoading();
			// On success the countdown stops and a confirmation box replaces any further input.
			if (timer != null) {
				timer.cancel();
			}
			// The true argument hides the cancel button, so the box can only be left through
			// confirm or the Back key.
			Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(
					Brasaria_Entry_Model.mActivity, true,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_confirm"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancel"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_reset_password_tip"),
					mOnTipClickListener_Success);
			mBrasaria_US_ReminderBox.show();

		}

	};

	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {

		@Override
		public void onClickConfirm() {
			// The guard avoids a second dismiss when this dialog has already been closed while the
			// reminder box was open.
			if (isShowing()) {
				dismiss();
			}

		}

		@Override
		public void onClickCancel() {

		}

	};

	private void showLoading() {
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_Regist_loading"), false);
	}

	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}
}
