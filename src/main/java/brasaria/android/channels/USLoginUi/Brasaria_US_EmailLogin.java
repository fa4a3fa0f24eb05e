/*
 * Runs a dialog that binds an email address to the signed-in user's account: the user requests a
 * verification code for an address, then submits address, code and password. onCreate inflates the
 * layout, initView finds the views and creates the network helper, and initListener routes every
 * click to onClick. onClick validates input and starts SendEmail or BingEmail, and both report to
 * the single mUS_Login_Net_callback, which tells them apart by flag. A 60-second CountDownTimer
 * keeps the send-code button disabled between requests. Back and the back button return to the
 * bind-account dialog, while a confirmed bind success reports the event and closes.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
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

/**
 * Every resource is looked up by name against Brasaria_Entry_Model.mActivity rather than the
 * Context passed in, so that activity must be set before this dialog is built or shown.
 */
public class Brasaria_US_EmailLogin extends Dialog implements View.OnClickListener 
{
	private static final String Log_Tag = "Brasaria_EmailLogin  ==>";
	private EditText mAccount_edit,mPwd_edit,mCode_edit; 
	private Button mRegist_btn;
	private TextView mCode_Send;
	private ImageView mBackButon;
	/**
	 * Snapshots of the fields taken at click time; mAccount is read again by the success callback
	 * to record which address was bound.
	 */
	private String mAccount,mPwd,mCode;
	private ImageView mLook_Pwd;
	/**
	 * Gates the bind action in onClick; it starts true.
	 */
	private Boolean isAgreement = true;
	/**
	 * False means the password is masked; initView and the eye-icon click both derive the icon and
	 * the transformation method from this one flag.
	 */
	private Boolean isLookPwd = false;

	/**
	 * Created in initView; both the send-code and bind requests answer through
	 * mUS_Login_Net_callback.
	 */
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;

	
	/**
	 * The dialog theme is the style resource looked up by name, not one passed by the caller.
	 */
	public Brasaria_US_EmailLogin(Context context) 
	{
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_LoginDialog", "style"));
	}

	public Brasaria_US_EmailLogin(Context context, boolean cancelable) 
	{
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_LoginDialog", "style"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		// Must come before initView, since findViewById only finds views once the layout is set.
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_us_emaildialog", "layout"));
		// Touches outside are ignored, so the dialog closes only through the back key, the back
		// button or a confirmed bind.
		this.setCanceledOnTouchOutside(false);
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		// Re-applies the user's stored locale to the activity when it differs, so strings resolved
		// afterwards follow that locale.
		if(Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal))
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		// initView runs first because initListener attaches listeners to the views it finds.
		initView();
		initListener();
	}


	// 初始化界面
	private void initView() 
	{
		// The callback field is already set here, because field initializers run before the
		// constructor body and onCreate comes later still.
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(Brasaria_Entry_Model.mActivity, mUS_Login_Net_callback);
		mAccount_edit =findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_emaildialog_user_editText", "id"));
		mAccount_edit.requestFocus();
		mAccount_edit.setTypeface(Typeface.SANS_SERIF);

		mPwd_edit =findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_emaildialog_pwd_editText", "id"));
		mPwd_edit.setTypeface(Typeface.SANS_SERIF);

		mCode_edit =findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_emaildialog_code_editText", "id"));
		mAccount_edit.requestFocus();
		mAccount_edit.setTypeface(Typeface.SANS_SERIF);

		mRegist_btn =findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_emaildialog_regist_button", "id"));

		mCode_Send =findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_emaildialog_code_button", "id"));

		mBackButon =findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_emaildialog_us_back", "id"));
		mLook_Pwd = findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_emaildialog_input_see", "id"));

		// Picks the open or closed eye icon from isLookPwd, matching the transformation chosen
		// just below.
		mLook_Pwd.setImageDrawable(Brasaria_Entry_Model.mActivity.getResources().getDrawable(
				isLookPwd?Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_us_bt_eye_open", "drawable")
				:Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_us_bt_eye_close", "drawable")));

		
		if(isLookPwd){
			mPwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			mPwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
		}
		}
	
	/**
	 * Sets the hint text at an absolute size in dip (the true flag), for example size 14 gives a
	 * 14dp hint, without changing the size of typed text.
	 */
	public static void setEditTextHintSize(EditText editText, String hintText, int size) {
		SpannableString ss = new SpannableString(hintText);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
		// Covering 0 to length applies the size to the whole hint.
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(new SpannedString(ss));// 一定要进行转换
	}

	// 初始化监听
	private void initListener() 
	{
		mCode_Send.setOnClickListener(this);
		mLook_Pwd.setOnClickListener(this);
		mRegist_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}

	/**
	 * Counts 60 seconds in 1-second ticks. Integer division truncates the remaining time, so 58600
	 * ms shows as "58s".
	 */
	private CountDownTimer timer = new CountDownTimer(60*1000,1000) 
	{
		@Override
		public void onTick(long millisUntilFinished) 
		{
			mCode_Send.setText(millisUntilFinished / 1000+"s");
		}
		@Override
		public void onFinish() 
		{
			// Restores the label, the normal background and the enabled state that the send-code
			// click changed.
			mCode_Send.setEnabled(true);
			mCode_Send.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_send_code"));
			mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_send_normal"));
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Back is handled only on key release: stop the countdown, dismiss, and open the
		// bind-account dialog, where a failure to show it is swallowed. Returning true consumes
		// the event.
		if((event.getAction()== KeyEvent.ACTION_UP))
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
			{
				if(timer != null){timer.cancel();}
				dismiss();	
				try
				{
					Brasaria_US_Ucenter_BindAccount mBrasaria_US_Ucenter_BindAccount =new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity);
					mBrasaria_US_Ucenter_BindAccount.show();
				}catch (Exception e) 
				{
				}
				return true;
			}
			/*
			 *  忽略菜单键和搜索键。
			 */
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
			{
				return true;
			}
		}
		/*
		 *  拦截返回、菜单、搜索键的按下事件。
		 */
		if ( (event.getAction() == KeyEvent.ACTION_DOWN) ||
				(event.getAction() == KeyEvent.ACTION_MULTIPLE))
		{
			// Swallowing the down events for back, menu and search stops Dialog's default back
			// handling from cancelling the dialog before the release is seen.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
					event.getKeyCode() == KeyEvent.KEYCODE_MENU ||
					event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					)
			{
					return true;
			}
		}

		// Every other key keeps its normal handling.
		return super.dispatchKeyEvent(event);
	}

	// 点击事件
	@Override
	public void onClick(View v) 
	{
		// Checks run in order and the first one that fails shows its toast and stops. For example,
		// an address without "@" is reported before an empty code is.
		if(v==mRegist_btn)//绑定
		{
			if(!isAgreement)
			{
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.mActivity.getString(
						Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_dialog_regist_readagreement", "string")), Toast.LENGTH_SHORT);
			}
			else
			{
				mPwd=	mPwd_edit.getText().toString();
				mAccount =	mAccount_edit.getText().toString();
				mCode =	mCode_edit.getText().toString();
				
				if (Brasaria_Statics.IsNull(mAccount)) 
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_username_null_email"), Toast.LENGTH_SHORT);
				}
				else if (mAccount.matches("[^@]*")) 
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_username_emailerror"), Toast.LENGTH_SHORT);
				}
				else if (Brasaria_Statics.IsNull(mCode)) 
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_binging_verify_null"), Toast.LENGTH_SHORT);
				}
				else if (Brasaria_Statics.IsNull(mPwd))
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity , "brasaria_regist_tip_null_pwd"), Toast.LENGTH_SHORT);
				} 
				else if (mPwd.length()<6|| mPwd.length()>14) 
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_error"), Toast.LENGTH_SHORT);
				} 
				else if (Brasaria_Statics.isNumeric(mPwd)) 
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_allnum"), Toast.LENGTH_SHORT);
				} 
				else if (Brasaria_Statics.isEnglish(mPwd)) 
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_allenglish"), Toast.LENGTH_SHORT);
				} 
				else if(Brasaria_Statics.isSpaces(mPwd)) 
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_spaces"), Toast.LENGTH_SHORT);
				} 
				else if (!Brasaria_Statics.isAccount(mPwd)) 
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_regist_tip_pwd_formaterror"), Toast.LENGTH_SHORT);
				} 
				else if (mPwd.length() != mPwd.getBytes().length) 
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);
				} 
				else
				{
					showLoading();
					// cancel() does not run onFinish, so the send label keeps its last count and
					// stays disabled while the bind request runs; a failed bind restores it.
					if(timer != null){timer.cancel();}
					String token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
					// The result returns through the callback with flag LOGINFLAG_BingEmail, which
					// closes the loading view.
					mBrasaria_US_LoginAuthority_Net.BingEmail(token, mCode, mAccount, mPwd);
				}
			}
		}
		else if(v==mLook_Pwd)
		{
			// Flips the flag, then re-applies the transformation and the icon so both stay in step
			// with it.
			isLookPwd = isLookPwd?false:true;
			if(isLookPwd){
				mPwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				mPwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
			}
			mLook_Pwd.setImageDrawable(Brasaria_Entry_Model.mActivity.getResources().getDrawable(
					isLookPwd?Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_us_bt_eye_open", "drawable")
					:Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity , "brasaria_us_bt_eye_close", "drawable")));

		}
		else if(v == mCode_Send)
		{
			// Sending a code needs only a valid-looking address, read fresh from the field.
			mAccount = mAccount_edit.getText().toString();
			if (Brasaria_Statics.IsNull(mAccount))
			{
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_username_null_email"), Toast.LENGTH_SHORT);
			}
			else if (mAccount.matches("[^@]*"))
			{
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, 
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_username_emailerror"), Toast.LENGTH_SHORT);
			} 
			else 
			{
				// The button is disabled and shows the pressed background before the request goes
				// out, so no second code can be requested until the timer's onFinish re-enables
				// it.
				mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_send_pressed"));
				mCode_Send.setEnabled(false);
				if(timer != null){timer.start();}
				String token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
				// The "bind" purpose goes to the server; the reply arrives in the callback with
				// flag LOGINFLAG_SendEmail.
				mBrasaria_US_LoginAuthority_Net.SendEmail(token, mAccount,"bind");
			}
		}
		else if(v == mBackButon)
		{
			// Same exit path as the back key.
			if(timer != null){timer.cancel();}
			dismiss();	
			try
			{
				Brasaria_US_Ucenter_BindAccount mBrasaria_US_Ucenter_BindAccount =new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity);
				mBrasaria_US_Ucenter_BindAccount.show();
			}catch (Exception e) 
			{
			}
		}
	}

	private void showLoading()
	{
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_Regist_loading"), false);
	}
	/**
	 * Called on every callback, including send-code replies for which no loading view was shown.
	 */
	private void CloseLoading() 
	{
		Brasaria_Loading.stop_Loading();
	}


	//-------------------Login Net-----------------------------//
	private	Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() 
	{
		@Override
		public void LoginSuccess(int flag, String token,JSONObject userinfo) 
		{
			CloseLoading();
			Logs.i("info","flag:"+String.valueOf(flag)+"  json:"+userinfo.toString());
			// A sent code only shows a toast, and the countdown keeps running.
			if(flag == Brasaria_US_LoginAuthority_Net.LOGINFLAG_SendEmail)
			{
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, 
								"brasaria_ucenter_1000"), Toast.LENGTH_SHORT);
			}
			// 绑定EMAIL
			else if (flag == Brasaria_US_LoginAuthority_Net.LOGINFLAG_BingEmail)
			{
				Logs.i("info", "Account:"+mAccount);              
				// Stored in the static Brasaria_FBPlay_Charging.BindEmail, which the confirm
				// listener reads later.
				if(mAccount != null)
				Brasaria_FBPlay_Charging.BindEmail = mAccount;
				// The dialog stays open until the user confirms this success notice.
				Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox =
						new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, 
								true, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, 
										"brasaria_us_ui_string_confirm"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, 
										"brasaria_us_ui_string_cancel"), 
								Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_bindemail_tip"),
								mOnTipClickListener_Success
								);
				mBrasaria_US_ReminderBox.show();
			}
		}
		@Override
		public void LoginFail(int flag, int code, String msg) 
		{
			CloseLoading();
			Logs.i("info ", " flag = "+flag +"  msg = "+msg.toString()+"  code = "+code);
			// 绑定EMAIL
			if (flag == Brasaria_US_LoginAuthority_Net.LOGINFLAG_BingEmail)
			{
				String Remindermsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_binging_fail");
				// Codes 1 to 8999 take their text from Brasaria_Statics. Other codes use the US
				// table and keep the generic failure text when it returns null. Code 1194 is then
				// replaced by the US text for 9888. So 500 uses Statics, 9100 uses the US table,
				// and 1194 ends with the 9888 text.
				if(code < 9000 && code > 0){
					Remindermsg = Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity , code);
				}else{
					String tipmessage = Brasaria_US_static.GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity, code);
					if(tipmessage != null)
					Remindermsg = tipmessage;
				}
				if(code == 1194)
					Remindermsg = Brasaria_US_static.GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity, 9888);
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Remindermsg, Toast.LENGTH_SHORT);
				// The failure event is reported for every failed bind, whatever the code, to a game
				// that registered the optional spreads callback.
				if(Brasaria_Statics.mSpreadsCallBack != null)
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Fail", "email");
				// the countdown was cancelled by the bind, so a new code can be asked for again
				if(timer != null){timer.onFinish();}

			}else{
				// A failed code request only shows a toast; the countdown keeps running, so a
				// resend still waits for it.
				String ErroeMsg = Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity, code);
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,ErroeMsg, Toast.LENGTH_SHORT);
			}
			
		}
	};

	/**
	 * On confirm, a registered spreads callback receives the success event, with {"name": email}
	 * when an address was recorded and an empty payload otherwise. The dialog is dismissed either
	 * way.
	 */
	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
		@Override
		public void onClickConfirm() {

			if(Brasaria_Statics.mSpreadsCallBack != null)
			{
				Logs.i("info", "Account:"+Brasaria_FBPlay_Charging.BindEmail);                
				if(!TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail))
				{
					try
					{
						JSONObject mJSONObject = new JSONObject();
						mJSONObject.put("name", Brasaria_FBPlay_Charging.BindEmail);
						Logs.i("info", "Account:"+mJSONObject.toString());                
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "email",mJSONObject.toString());
					}catch (Exception e) 
					{
						e.printStackTrace();
						// If building the JSON fails, success is still reported, with an empty
						// payload.
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "email","");
					}
				}
				else
				{
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "email", "");
				}
			}

			
			dismiss();	
		}
		@Override
		public void onClickCancel() {

		}
	};
}
