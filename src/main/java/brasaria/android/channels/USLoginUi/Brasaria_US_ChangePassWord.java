/*
 * Shows a modal, untitled dialog where a signed-in user enters an old and a new password and sends
 * them to the account service. On creation it applies the user locale, inflates the layout, binds
 * the views and registers itself as the one click listener for every control. On confirm, both
 * entries go through a fixed chain of local checks, and the first check that fails shows a toast
 * and stops. If every check passes, a loading indicator appears and the request goes out with the
 * stored user token. The callback field then closes the indicator and either dismisses the dialog
 * or shows a mapped error toast.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_ChangePassWord extends Dialog implements View.OnClickListener
{
	/**
	 * Prefix for this dialog's log lines; only onCreate uses it.
	 */
	private static final String Log_Tag = "brasaria_us_changepassword  ==>";
	private Button mConfirm_btn;							//submit change
	private EditText mOldPwd_edit;							//Old password(EditText)
	private EditText mNewPwd_edit;							//Newer password(EditText)
	private Context mContext;								//context
	private ImageView mNewLook_Pwd;							//Browse newer password
	private ImageView mOldLook_Pwd;
	private ImageView mClose_Btn;							//close
	private Boolean isNewLookPwd = false;					//Two values determine the view password
	private Boolean isOldLookPwd = false;
	/**
	 * Tapping this text opens the email reset dialog on top of this one.
	 */
	private TextView mForgetPwd_tv;				
	/**
	 * Filled from the edit boxes on each confirm click and read only there.
	 */
	private String mOldPwd;									//Old Password & newer password
	private String mNewPwd;	
	
	public Brasaria_US_ChangePassWord(Context context)
	{
		// The theme is resolved by resource name at runtime, through the same lookup helper this
		// class uses for every layout, id, drawable and string.
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Touches outside do not close the dialog; it closes only through the close button, the
		// back key, or a successful change.
		this.setCanceledOnTouchOutside(false);
		Logs.i("info", Log_Tag+"onCreate ");
		// The saved user locale is applied to the host activity before setContentView, so any
		// locale change is in place before the layout is inflated.
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
        if(Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal))
        {
                Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
        }
		
		this.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_us_changepassword", "layout"));
		initViews();
		initListener();
	}
	
	//Get the view controls
	public void initViews()
	{                                    
		// The network helper is built here, so initViews must run before any confirm click. The
		// callback field is declared lower in the class, but field initializers run before the
		// constructor body, so it is already set when this line runs.
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(Brasaria_Entry_Model.mActivity,mUS_Login_Net_callback);
		mConfirm_btn = this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_changepwd_us_confirm", "id"));
		mOldPwd_edit = this.findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_changepwd_old_password_editText", "id"));
		// The old password box takes focus when the dialog opens.
		mOldPwd_edit.requestFocus();
		mOldPwd_edit.setTypeface(Typeface.SANS_SERIF);
		mNewPwd_edit = this.findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_changepwd_new_password_editText", "id"));
		mNewPwd_edit.setTypeface(Typeface.SANS_SERIF);
		mNewLook_Pwd = this.findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_chagepwddialog_newpwd_see", "id"));
		// The icon and the masking both follow the flag, which starts false, so the dialog opens
		// with the closed eye and the text masked.
		mNewLook_Pwd.setImageDrawable(Brasaria_Entry_Model.mActivity.getResources().getDrawable(isNewLookPwd?Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_eye_open", "drawable"):Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_eye_close", "drawable")));
		if(isNewLookPwd)
		{
			mNewPwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else
		{
			mNewPwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		mOldLook_Pwd = this.findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_chagepwddialog_oldpwd_see", "id"));
		mOldLook_Pwd.setImageDrawable(Brasaria_Entry_Model.mActivity.getResources().getDrawable(isOldLookPwd?Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_eye_open", "drawable"):Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_eye_close", "drawable")));
		if(isOldLookPwd)
		{
			mOldPwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else
		{
			mOldPwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		mClose_Btn = this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_changepwd_us_back", "id")); 
		mForgetPwd_tv =  this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_changepwd_tip", "id"));
	}

	//Set the listener for the view
	private void initListener()
	{
		// The dialog handles all five controls itself; onClick tells them apart by comparing the
		// clicked view with each field.
		mConfirm_btn.setOnClickListener(this);
		mNewLook_Pwd.setOnClickListener(this);
		mOldLook_Pwd.setOnClickListener(this);
		mClose_Btn.setOnClickListener(this);
		mForgetPwd_tv.setOnClickListener(this);
	}
	
	public void setLog(String key)
	{
		// Sends one event named ChagePassWordStart whose params are the JSON text of a single type
		// entry, so key "x" gives {"type":"x"}. A JSONException is only printed, and the event is
		// still sent with whatever object was built.
		JSONObject mJsonObject = new JSONObject();
		try
		{
			mJsonObject.put("type", key);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		HashMap<String,Object> logValue = new HashMap<String, Object>();
		logValue.put("eventKey", "ChagePassWordStart");
		logValue.put("eventParams", mJsonObject.toString());
		Logs.i("info ", "logValue ="+logValue.toString());
		// Goes through the shared entry singleton with the fixed arguments "118" and "sdk-act".
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118","sdk-act", logValue);
	}

	@Override
	public void onClick(View v)
	{
		if(v == mConfirm_btn)
		{
			mOldPwd = mOldPwd_edit.getText().toString();
			mNewPwd = mNewPwd_edit.getText().toString();
			
			// Both boxes must be non-empty per IsNull; otherwise the null-password toast is shown
			// and no later check runs.
			if(!Brasaria_Statics.IsNull(mOldPwd) && !Brasaria_Statics.IsNull(mNewPwd))
			{
				// The checks run in a fixed order, and the first failure shows its toast and
				// returns, so the user sees one message at a time. Each length must be 6 to 14
				// inclusive: "abc12" (5 characters) is rejected here, while "abc123" moves on.
				if(mOldPwd.length() < 6 || mOldPwd.length() > 14)
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_error"), Toast.LENGTH_SHORT);
					return;
				}
				if(mNewPwd.length() < 6 || mNewPwd.length() > 14)
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_error"), Toast.LENGTH_SHORT);
					return;
				}
				
				// Each rule here rejects if either password breaks it, so the old password is held
				// to the same rules as the new one. For example, "12345678" passes the length
				// check but stops here if isNumeric accepts it.
				if(Brasaria_Statics.isNumeric(mOldPwd) || Brasaria_Statics.isNumeric(mNewPwd))
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_allnum"), Toast.LENGTH_SHORT);
					return;
				}
				
				if(Brasaria_Statics.isEnglish(mOldPwd) || Brasaria_Statics.isEnglish(mNewPwd))
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_allenglish"), Toast.LENGTH_SHORT);
					return;
				}
				
				if(Brasaria_Statics.isSpaces(mOldPwd) || Brasaria_Statics.isSpaces(mNewPwd))
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_spaces"), Toast.LENGTH_SHORT);
					return;
				}

				// This test is inverted: both passwords must satisfy isAccount, otherwise the
				// format-error toast is shown.
				if(!Brasaria_Statics.isAccount(mOldPwd) || !Brasaria_Statics.isAccount(mNewPwd))
				{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_pwd_formaterror"), Toast.LENGTH_SHORT);
					return;
				}
				
				//checks are valid, the start of the requested network
				String token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
				showLoading();
				// Arguments go in this order: the token, the BindEmail value, the new password,
				// then the old one.
				mBrasaria_US_LoginAuthority_Net.ChangePassword(token, Brasaria_FBPlay_Charging.BindEmail, mNewPwd, mOldPwd);
			}
			else
			{
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_regist_tip_null_pwd"), Toast.LENGTH_SHORT);
				return;
			}
		}
		else if(v == mNewLook_Pwd)
		{
			// Flips the flag. True swaps in HideReturnsTransformationMethod so the text shows
			// plainly, false masks it again, and the icon switches to the open or closed eye to
			// match.
			isNewLookPwd = isNewLookPwd?false:true;
			if(isNewLookPwd){
				mNewPwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				mNewPwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			mNewLook_Pwd.setImageDrawable(Brasaria_Entry_Model.mActivity.getResources().getDrawable(isNewLookPwd?Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_eye_open", "drawable"):Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_eye_close", "drawable")));
		}
		else if(v == mOldLook_Pwd)
		{
			// Same toggle as above for the old password box, with its own flag.
			isOldLookPwd = isOldLookPwd?false:true;
			if(isOldLookPwd){
				mOldPwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				mOldPwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			mOldLook_Pwd.setImageDrawable(Brasaria_Entry_Model.mActivity.getResources().getDrawable(isOldLookPwd?Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_eye_open", "drawable"):Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_eye_close", "drawable")));
		}
		else if(v == mClose_Btn)
		{
			this.dismiss();
		}
		else if(v == mForgetPwd_tv)
		{
			// A new reset dialog is created on each tap and shown over this one, which stays open
			// underneath.
			Brasaria_US_EmailResetPassWord mBrasaria_US_EmailResetPassWord = new Brasaria_US_EmailResetPassWord(Brasaria_Entry_Model.mActivity);
			mBrasaria_US_EmailResetPassWord.show();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back, search and menu are consumed on both down and up, so they never reach the default
		// handling, and only the release of back acts, by dismissing the dialog. Every other key
		// goes to the superclass.
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				this.dismiss();
				return true;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				return true;
		}
		else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			{
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void showLoading() {
		// Shown just before the password request; CloseLoading is called from both callback
		// methods, so the indicator stops whichever way the request ends.
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_Regist_loading"),false);
	}
	
	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}
	
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;
	
	/**
	 * Receives the outcome of the change-password request through the login callback interface.
	 * LoginSuccess ignores its flag, token and user info, and LoginFail uses its flag only in the
	 * log line.
	 */
	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() {
		
		@Override
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			// On success the indicator is closed, the success string is toasted, and this dialog
			// is dismissed through the outer instance.
			CloseLoading();
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_1000"), Toast.LENGTH_SHORT);
			Brasaria_US_ChangePassWord.this.dismiss();
		}
		
		@Override
		public void LoginFail(int flag, int code, String msg) {
			Logs.i("info ", " flag = "+flag+"  msg = "+msg.toString()+"  code = "+code);
			CloseLoading();
			// The numeric error code is turned into a message by GetToast_Ucenter, and the dialog
			// stays open so the user can edit and submit again.
			String ErroeMsg = Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity, code);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, ErroeMsg, Toast.LENGTH_SHORT);	
		}

	};
	
}
