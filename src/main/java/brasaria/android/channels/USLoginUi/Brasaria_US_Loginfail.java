/*
 * Offers a retry through Facebook, Google, Twitter or VK after a failed login. Building the dialog
 * silently signs out of Google when that helper exists. show(boolean) records whether taps start a
 * fresh login or an account switch. Each button dismisses the dialog first and then calls the
 * matching helper held statically in Brasaria_FBPlay_Charging. Releasing Back closes the dialog
 * and reports login failure code 11 through Brasaria_Statics.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_Loginfail extends Dialog implements View.OnClickListener {
	private static final String Log_Tag = "Brasaria_US_Loginfail  ==>";

	private Context mContext;
	/**
	 * google 的登录按钮
	 */
	private ImageView mLogin_Google;

	/**
	 * facebook 的登录按钮
	 */
	private ImageView mLogin_fb;
	/**
	 * 推特 的登录按钮
	 */
	private ImageView mLogin_tw;

	/**
	 * vk 的登录按钮
	 */
	private ImageView mLogin_vk;

	/**
	 * False until show(true) is called. A plain show() keeps whatever value an earlier
	 * show(boolean) left.
	 */
	private boolean ischange;

	public Brasaria_US_Loginfail(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;

		// The Google sign-out runs at construction, before the dialog is shown. It is skipped when
		// the Google helper was never created.
		if (Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging != null) {
			Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging
					.google_signOut_nocallback();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_loginretry", "layout"));
		/* 判断是否跟随系统语言 */
		Locale userLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(
				Brasaria_Entry_Model.mActivity, userLocal))
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);

		initViews();
	}

	/**
	 * Must run after setContentView, because the views are looked up in the inflated layout. Each
	 * one gets this dialog as its click listener.
	 */
	public void initViews() {

		mLogin_fb = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_retrylogin_fb", "id"));
		mLogin_Google = findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_retrylogin_google", "id"));
		mLogin_tw = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_retrylogin_twitter", "id"));
		mLogin_vk = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_retrylogin_vk", "id"));

		mLogin_fb.setOnClickListener(this);
		mLogin_Google.setOnClickListener(this);
		mLogin_vk.setOnClickListener(this);
		mLogin_tw.setOnClickListener(this);

	}

	/**
	 * true routes each provider to its change or switch call. false routes it to its plain login
	 * call.
	 */
	public void show(boolean logintype) {
		ischange = logintype;
		show();

	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the provider call, so any UI the provider opens does not
		// sit under it.
		if (v == mLogin_fb) {
			dismiss();
			if (!ischange) {
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.Login();
			} else {
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.SwitchAccount();
			}
		} else if (v == mLogin_Google) {
			dismiss();
			if (!ischange) {
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.google_login();
			} else {
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging
						.google_changelogin();
			}
		} else if (v == mLogin_tw) {
			dismiss();
			if (!ischange) {
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging
						.tw_login();
			} else {
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging
						.tw_changelogin();
			}
		} else if (v == mLogin_vk) {
			dismiss();
			if (!ischange) {
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.vk_login();
			} else {
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging
						.vk_changelogin();
			}

		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Logs.i("info", Log_Tag + "KEYCODE_BACK ");
				dismiss();

				// Both modes report the same code 11, so the caller cannot tell a fresh login from
				// an account switch by this code.
				if (!ischange) {
					Brasaria_Statics
							.LoginFail(11);
				} else {
					Brasaria_Statics
							.LoginFail(11);
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}

		else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			// Back presses are consumed here so that only the release above runs the dismiss and
			// failure report, and it does so once.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
