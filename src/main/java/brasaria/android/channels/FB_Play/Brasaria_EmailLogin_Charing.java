/*
 * Shows a modal e-mail login dialog that checks the typed address and password locally and sends a
 * valid pair to Brasaria_US_LoginAuthority_Net.Email_Login. onCreate inflates the layout, then
 * initView and initListener wire the views, and every click is handled in onClick. The server's
 * answer comes back through mUS_Login_Net_callback: on success it rebuilds the shared user record
 * in Brasaria_Entry_Model, saves it and the device id, reports through
 * Brasaria_Statics.SwitchingLoginSuccess and closes the dialog; on failure it shows a toast.
 * Layouts, ids, strings and drawables are looked up by name through Brasaria_GetResId against
 * Brasaria_Entry_Model.mActivity, which the constructor already reads.
 */
package brasaria.android.channels.FB_Play;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeEmail_ResetPassWord;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeLogin;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_EmailLogin_Charing extends Dialog implements
		View.OnClickListener {

	private static final String Log_Tag = "Brasaria_Account_Kor_RegistDialog  ==>";
	private ImageView mBackButon;
	private EditText mAccount_edit;
	private EditText mPwd_edit;
	private Button mRegist_btn;
	private Boolean isAgreement = true;
	private String mAccount;
	private String mPwd;
	/**
	 * True shows the password as plain text with the open-eye icon; false masks it with the
	 * closed-eye icon. initView applies the starting value and each tap on mLook_Pwd flips it.
	 */
	private Boolean isLookPwd = false;
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;
	private TextView mTextView;
	private ImageView mLook_Pwd;

	/**
	 * Builds the dialog with the "brasaria_LoginDialog" style, which is looked up by name on the
	 * shared activity rather than on the passed context.
	 */
	public Brasaria_EmailLogin_Charing(Context context) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_us_logindialog", "layout"));
		setCanceledOnTouchOutside(false);
		// The locale check works on the shared activity and calls updateEnterLocale only when
		// needUpdateLocale reports a mismatch.
		Locale userLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				userLocal)) {
			Brasaria_LocaleUtils
					.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		initView();
		initListener();
	}

	private void initView() {
		// mUS_Login_Net_callback is a field initializer, so it is already set when the network
		// helper is built here in onCreate.
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(
				Brasaria_Entry_Model.mActivity, mUS_Login_Net_callback);
		mAccount_edit = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_registerdialog_user_editText", "id"));
		mAccount_edit.requestFocus();
		mAccount_edit.setTypeface(Typeface.SANS_SERIF);
		mPwd_edit = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_registerdialog_pwd_editText", "id"));
		mPwd_edit.setTypeface(Typeface.SANS_SERIF);
		mRegist_btn = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_registerdialog_regist_button", "id"));
		mBackButon = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_emaildialog_us_back",
				"id"));
		mTextView = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_changepwd_tip", "id"));
		mLook_Pwd = findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_registerdialog_input_see", "id"));
		mLook_Pwd
				.setImageDrawable(Brasaria_Entry_Model.mActivity
						.getResources().getDrawable(
								isLookPwd ? Brasaria_GetResId.GetId(
										Brasaria_Entry_Model.mActivity,
										"brasaria_us_bt_eye_open", "drawable")
										: Brasaria_GetResId.GetId(
												Brasaria_Entry_Model.mActivity,
												"brasaria_us_bt_eye_close",
												"drawable")));
		// With the starting value false, the password opens masked, matching the closed-eye icon
		// chosen just above.
		if (isLookPwd) {
			mPwd_edit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			mPwd_edit.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}

	private void initListener() {
		mTextView.setOnClickListener(this);
		mLook_Pwd.setOnClickListener(this);
		mRegist_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}

	// Swallow back, menu and search keys so the dialog cannot be left that way
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the release and the press (or repeat) of these keys are consumed, so neither half
		// reaches the dialog's default back handling.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			return true;
		} else if ((event.getAction() == KeyEvent.ACTION_DOWN || event
				.getAction() == KeyEvent.ACTION_MULTIPLE)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						|| event.getKeyCode() == KeyEvent.KEYCODE_MENU || event
						.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			return true;
		}
		// Every other key, including typing into the two fields, goes through the normal dispatch.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// The checks run in order and stop at the first failure, showing one toast; only input
		// that passes all of them shows the loader and starts the network login.
		if (v == mRegist_btn) {
			mPwd = mPwd_edit.getText().toString();
			mAccount = mAccount_edit.getText().toString();
			if (Brasaria_Statics.IsNull(mAccount)) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_username_null_email"),
						Toast.LENGTH_SHORT);
			} else if (mAccount.matches("[^@]*")) {
				// account without '@' is not an e-mail address
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_username_emailerror"),
						Toast.LENGTH_SHORT);
			} else if (Brasaria_Statics.IsNull(mPwd)) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_null_pwd"),
						Toast.LENGTH_SHORT);

			} else if (mPwd.length() < 6 || mPwd.length() > 14) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_error"),
						Toast.LENGTH_SHORT);
			} else if (Brasaria_Statics.isNumeric(mPwd)) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_allnum"),
						Toast.LENGTH_SHORT);
			} else if (Brasaria_Statics.isEnglish(mPwd)) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_allenglish"),
						Toast.LENGTH_SHORT);
			} else if (Brasaria_Statics.isSpaces(mPwd)) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_spaces"),
						Toast.LENGTH_SHORT);
			} else if (!Brasaria_Statics.isAccount(mPwd)) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_formaterror"),
						Toast.LENGTH_SHORT);

			} else if (mPwd.length() != mPwd.getBytes().length) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_tip_account_notchinese_error"),
						Toast.LENGTH_SHORT);
			} else {
				showLoading();
				mBrasaria_US_LoginAuthority_Net.Email_Login(mAccount, mPwd);
			}
		} else if (v == mLook_Pwd) {
			// Toggles the visibility flag, then applies the matching transformation and eye icon
			// so both stay in step.
			isLookPwd = isLookPwd ? false : true;
			if (isLookPwd) {
				mPwd_edit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());

			} else {
				mPwd_edit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());

			}
			mLook_Pwd
					.setImageDrawable(Brasaria_Entry_Model.mActivity
							.getResources().getDrawable(
									isLookPwd ? Brasaria_GetResId.GetId(
											Brasaria_Entry_Model.mActivity,
											"brasaria_us_bt_eye_open",
											"drawable") : Brasaria_GetResId
											.GetId(Brasaria_Entry_Model.mActivity,
													"brasaria_us_bt_eye_close",
													"drawable")));
		} else if (v == mBackButon) {
			// Dismisses this dialog before showing the login-choice dialog, so only one of the two
			// is on screen.
			this.dismiss();
			Brasaria_US_ChangeLogin mBrasaria_US_ChangeLogin = new Brasaria_US_ChangeLogin(
					Brasaria_Entry_Model.mActivity);
			mBrasaria_US_ChangeLogin.show();
		} else if (v == mTextView) {
			// The reset-password dialog is shown on top of this one without dismissing it.
			Brasaria_US_ChangeEmail_ResetPassWord mBrasaria_US_ChangeEmail_ResetPassWord = new Brasaria_US_ChangeEmail_ResetPassWord(
					Brasaria_Entry_Model.mActivity);
			mBrasaria_US_ChangeEmail_ResetPassWord.show();
		}
	}

	/**
	 * Builds the dialog the same way as the one-argument constructor; the boolean is not read.
	 */
	public Brasaria_EmailLogin_Charing(Context context, boolean flag) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));
	}

	private void showLoading() {
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_net_Regist_loading"), false);
	}

	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}

	/**
	 * Receives the outcome of Email_Login; both paths close the loader that onClick opened before
	 * the request.
	 */
	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() {

		@Override
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			CloseLoading();
			Logs.i("info", "flag:" + flag + "  json:" + userinfo.toString());
			Brasaria_Loading.stop_Loading();
			JSONObject info;
			try {
				// If the response has no "userInfo" object, the JSONException is caught below,
				// nothing is saved and the dialog stays open with the loader already closed.
				info = userinfo.getJSONObject("userInfo");
				// getJSONObject returns the nested object itself, so adding "data" also changes
				// userinfo; the string stored is the response as it was before this put.
				info.put("data", userinfo.toString());
				// json is a separate parsed copy, used only for the "deviceUniqueId" and
				// "binddingInfo" lookups.
				JSONObject json = new JSONObject(userinfo.toString());
				// SuccessUserinfo is the nested user object including the added "data" copy of the
				// full response, and it is what SwitchingLoginSuccess receives.
				String SuccessUserinfo = info.toString();
				if (info.has("email")) {
					Brasaria_FBPlay_Charging.BindEmail = info.getString("email");
					Logs.i("info", "BindEmail:"
							+ Brasaria_FBPlay_Charging.BindEmail);
				}
				if (json.has("deviceUniqueId")) {

					String deviceUniqueId = json.getString("deviceUniqueId");
					Logs.i("info", "deviceUniqueId == " + deviceUniqueId);
					SaveDeviceUniqueId(deviceUniqueId);

				}

				// The shared user record is cleared before it is filled from the full response, so
				// no field from a previous account survives the parse.
				Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
				Brasaria_Entry_Model.getInstance().userInfo
						.praseToBaseInfo(userinfo);
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
				Brasaria_Entry_Model.getInstance().userInfo
						.setUserLoginFlag(1);
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("123456");
				// The binding list and mBindMap are touched only when the response carries
				// "binddingInfo"; otherwise both keep their earlier values.
				if (json.has("binddingInfo")) {
					Brasaria_Entry_Model.getInstance().userInfo
							.setUserBindingInfo(json
									.getJSONArray("binddingInfo"));
					Brasaria_FBPlay_Charging.mBindMap = null;
				}
				// The record is saved only after all setters have run, so the stored copy includes
				// the type, login flag and bindings.
				Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,
						Brasaria_Entry_Model.getInstance().userInfo);
				Brasaria_Loading.stop_Loading();
				Logs.i("info", "SuccessUserinfo:" + SuccessUserinfo);
				Brasaria_Statics.SwitchingLoginSuccess(token, SuccessUserinfo);
				// The dialog closes only after the success report, and only when no JSONException
				// was thrown above.
				Brasaria_EmailLogin_Charing.this.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void LoginFail(int flag, int code, String msg) {
			CloseLoading();
			String ErrorMsg = Brasaria_Statics.GetToast_Ucenter(
					Brasaria_Entry_Model.mActivity, code);
			// Codes 1101 and 9006 both show the message that Brasaria_US_static gives for 9006;
			// every other code uses the generic Brasaria_Statics table.
			if (code == 1101 || code == 9006) {

				ErrorMsg = Brasaria_US_static.GetToast_Ucenter_us(
						Brasaria_Entry_Model.mActivity,
						9006);

			}
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, ErrorMsg,
					Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Writes the id into the default shared preferences under a fixed key; commit writes
	 * synchronously on the calling thread, and synchronized keeps two calls on the same dialog
	 * from overlapping.
	 */
	public synchronized void SaveDeviceUniqueId(String value) {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("Our_Overseas_DeviceUniqueId", value);
		editor.commit();
	}
}
