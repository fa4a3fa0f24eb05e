/*
 * Dialog that unbinds the account's bound email using a verification code. The address shown comes
 * from the static BindEmail. The send button asks Brasaria_US_LoginAuthority_Net to mail a code
 * and starts a 60-second countdown. The submit button sends the typed code together with the user
 * token. Both replies land in mUS_Login_Net_callback, which tells them apart by flag. A successful
 * unbind clears BindEmail and shows a reminder whose confirm reopens the bind-account dialog. The
 * start, failure and success of an unbind are each logged through setLog.
 */
package brasaria.android.channels.USLoginUi;

import static brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging.BindEmail;
import static brasaria.android.pay.Brasaria_Entry_Model.mActivity;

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

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_EmailDelete extends Dialog implements View.OnClickListener{

	private static final String Log_Tag="Brasaria_EmailLogin  ==>";
	
	private TextView mAccount_edit;
	private EditText mCode_edit;
	private TextView mCode_Send;
	private Button mRegist_btn;
	private ImageView mBackButon;
	
	/**
	 * Built in initView with mUS_Login_Net_callback, so every SendEmail and DeleteEmail reply from
	 * it arrives in that callback.
	 */
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;
	
	
	private String mEmali;
	/**
	 * Holds the code read from the input at the moment of submit.
	 */
	private String mCode;


	
	public Brasaria_US_EmailDelete(Context context) {
		// The dialog style is looked up by name through Brasaria_GetResId against the shared
		// mActivity, not the context passed in.
		super(context, Brasaria_GetResId.GetId(mActivity, "brasaria_LoginDialog", "style"));
	}
	public Brasaria_US_EmailDelete(Context context,boolean f){
		super(context, Brasaria_GetResId.GetId(mActivity, "brasaria_LoginDialog", "style"));
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logs.i("info", Log_Tag+"onCreate ");
		setContentView(Brasaria_GetResId.GetId(mActivity, "brasaria_us_emaildelete", "layout"));
		setCanceledOnTouchOutside(false);
	    // Reapplies the user's chosen locale to mActivity when needUpdateLocale says so, before
	    // any view is looked up.
	    Locale locale =Brasaria_LocaleUtils.getUserLocale(mActivity);
		if(Brasaria_LocaleUtils.needUpdateLocale(mActivity,locale)){
			Brasaria_LocaleUtils.updateEnterLocale(mActivity);
		}
			
		// initView must come after setContentView, since it finds views in that layout, and before
		// initListener, which attaches listeners to those views.
		initView();
		initListener();
}
	
	private void initView() {
		mBrasaria_US_LoginAuthority_Net=new Brasaria_US_LoginAuthority_Net(mActivity, mUS_Login_Net_callback);
		mAccount_edit = findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_emaildeletedialog_user_editText", "id"));
		// The account field only displays BindEmail; it is disabled so the user cannot change
		// which address is unbound.
		mAccount_edit.setText(BindEmail);
		mAccount_edit.setFocusable(false);
		mAccount_edit.setEnabled(false);
		
		mCode_edit = findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_emaildeletedialog_code_editText", "id"));	
		mAccount_edit.requestFocus();
		mAccount_edit.setTypeface(Typeface.SANS_SERIF);
		mRegist_btn = findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_emaildeletedialog_regist_button", "id"));		
		mCode_Send=findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_emaildeletedialog_code_button", "id"));
		mBackButon=findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_emaildeletedialog_us_back", "id"));
	}
	
	private void initListener() {
		mCode_Send.setOnClickListener(this);
		mRegist_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}
	
/**
 * Puts eventParams under "type" in a JSON object and sends it as a string with key under eventKey;
 * e.g. setLog("DeleteEmailStart", "mail") sends eventKey DeleteEmailStart and eventParams
 * {"type":"mail"}.
 */
public void setLog(String key ,String eventParams){
		
		JSONObject mJsonObject = new JSONObject();	
		try {
			mJsonObject.put("type", eventParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HashMap<String , Object> logValue=new HashMap<String, Object>();
		
		logValue.put("eventKey", key);
		logValue.put("eventParams", mJsonObject.toString());
		
		Logs.i("info ", "logValue ="+logValue.toString());
		Brasaria_Entry.getInstance(mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
	}
	/**
	 * Returns true for back, menu and search so they never reach the default dialog handling. Back
	 * acts only on key-up, where it stops the countdown and dismisses. All other keys go to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (timer != null) {
					timer.cancel();
				}
				this.dismiss();

				return flag;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return flag;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ) {
				return flag;
			}
		}

		flag = super.dispatchKeyEvent(event);
		return flag;
	}
	@Override
	public void onClick(View v) {
		if ( v== mRegist_btn) {
			mCode=mCode_edit.getText().toString();
		
			// An empty code only shows a toast: no request is sent and no loading indicator
			// appears.
			if (Brasaria_Statics.IsNull(mCode)) {
				Brasaria_Toast.makeText(mActivity, Brasaria_GetResId.GetString(mActivity, "brasaria_binging_verify_null"), Toast.LENGTH_SHORT);
			}else{
				showLoading();
				// Stops the countdown before submitting. onFinish is not called on cancel, so the
				// send button keeps its disabled state until a failed unbind restores it.
				if (timer != null) {
					timer.cancel();
				}
				// The unbind uses the signed-in user's token and the displayed BindEmail; its
				// reply comes back through the callback with the delete flag.
				String token=Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
				mBrasaria_US_LoginAuthority_Net.DeleteEmail(token,BindEmail,mCode);
				setLog("DeleteEmailStart", BindEmail);
			}
		}else if(v==mCode_Send){
			// The button is disabled before the countdown starts, so a second send cannot be
			// issued until onFinish re-enables it.
			mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(mActivity, "brasaria_us_bt_send_pressed"));
			mCode_Send.setEnabled(false);
			if (timer != null) {
				timer.start();
			}
			String token=Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
			mBrasaria_US_LoginAuthority_Net.SendEmail(token, BindEmail,"unbind");
		}else if(v==mBackButon){
			// Cancelling first stops onTick from updating the button text after the dialog is
			// gone.
			if (timer != null) {
				timer.cancel();
			}
			this.dismiss();
		}
	}
	
	private void showLoading() {
		Brasaria_Loading.show_Loading(mActivity, Brasaria_GetResId.GetString(
				mActivity, "brasaria_net_Regist_loading"), false);
	}
	
	private void CloseLoading(){
		Brasaria_Loading.stop_Loading();
	}
	
	
	/**
	 * One 60-second countdown ticking every second, reused for each send. onTick shows whole
	 * seconds by integer division, e.g. 59400 ms shows "59s".
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		public void onTick(long millisUntilFinished) {
			mCode_Send.setText("" + millisUntilFinished / 1000+"s");
		}
		public void onFinish() {
			mCode_Send.setEnabled(true);
			mCode_Send.setText(Brasaria_GetResId.GetString(mActivity, "brasaria_us_ui_dialog_send_code"));
			mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(mActivity,"brasaria_us_bt_send_normal"));
		}
	};
	
	
	
	/**
	 * Shared by both requests; flag tells which one answered. Both paths close the loading
	 * indicator before anything else.
	 */
	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() {

		@Override
		public void LoginFail(int flag, int code, String msg) {
			Logs.i("info", "flag:" + flag + "  msg:" + msg);
			CloseLoading();
			try {
				// A failed unbind (flag 75) is reported to the game. Every code gets the toast from
				// GetToast_Ucenter.
				if (flag == Brasaria_US_LoginAuthority_Net.LOGINFLAG_DeleteEmail) {
					// the countdown was cancelled by the unbind, so a new code can be asked for again
					if (timer != null) {
						timer.onFinish();
					}
					if (Brasaria_Statics.mSpreadsCallBack!=null) {
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Fail", "email");
					}
				
					JSONObject mJsonObject=new JSONObject();
					mJsonObject.put("code", code);
					mJsonObject.put("msg", msg);
					mJsonObject.put("email",BindEmail);
					setLog("DeleteEmailFail", mJsonObject.toString());
				}
				String ErroeMsg=Brasaria_Statics.GetToast_Ucenter(mActivity, code);
				Brasaria_Toast.makeText(mActivity, ErroeMsg, Toast.LENGTH_SHORT);
			} catch (Exception e) {
				// If reporting the failure throws, the user still gets the same toast.
				String ErroeMsg=Brasaria_Statics.GetToast_Ucenter(mActivity, code);
				Brasaria_Toast.makeText(mActivity, ErroeMsg, Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
		}

		@Override
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			Logs.i("info", "flag:" + flag + "  userinfo:" + userinfo.toString());
			CloseLoading();
			try {
				// 73: verification code sent, 75: email unbound
				if(flag == Brasaria_US_LoginAuthority_Net.LOGINFLAG_SendEmail){
					Brasaria_Toast.makeText(mActivity, Brasaria_GetResId.GetString(mActivity, "brasaria_ucenter_1000"), Toast.LENGTH_SHORT);
				}else if (flag == Brasaria_US_LoginAuthority_Net.LOGINFLAG_DeleteEmail) {
					setLog("DeleteEmailSucess", BindEmail);
					// BindEmail is static, so clearing it changes the value read by every later
					// user of that field.
					BindEmail="";
					// This dialog stays open until the reminder is answered; confirm is handled by
					// mOnTipClickListener_Success.
					Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(mActivity, true, Brasaria_GetResId.GetString(mActivity, "brasaria_us_ui_string_confirm"), Brasaria_GetResId.GetString(mActivity, "brasaria_us_ui_string_cancel"), Brasaria_GetResId.GetString(mActivity, "brasaria_us_ui_dialog_deleteemail_tip"),mOnTipClickListener_Success);
					mBrasaria_US_ReminderBox.show();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while handling a success falls back to the generic success toast.
				Brasaria_Toast.makeText(mActivity, Brasaria_GetResId.GetString(mActivity, "brasaria_ucenter_1000"), Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 * Used only after a successful unbind. Confirm reports success to the game, opens the
	 * bind-account dialog and closes this one. Cancel does nothing, so this dialog stays open.
	 */
	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
		
		@Override
		public void onClickConfirm() {
		 try {
				if (Brasaria_Statics.mSpreadsCallBack!=null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Success", "email");
				}
			Brasaria_US_Ucenter_BindAccount mBrasaria_US_Ucenter_BindAccount=new Brasaria_US_Ucenter_BindAccount(mActivity);
			mBrasaria_US_Ucenter_BindAccount.show();
			Brasaria_US_EmailDelete.this.dismiss();
		 } catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onClickCancel() {
			
		}
	};
	
	
}
