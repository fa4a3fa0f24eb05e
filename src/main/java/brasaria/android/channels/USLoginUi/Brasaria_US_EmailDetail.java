/*
 * Dialog that shows the bound email, with buttons to change the password or unbind it.
 * show(String) fills in the address once the layout exists. Unbind asks for confirmation in a
 * reminder box; on confirm, this dialog is replaced by Brasaria_US_EmailDelete. Leaving through
 * the back key or the back button dismisses this dialog and opens Brasaria_US_Ucenter_BindAccount
 * again.
 */
package brasaria.android.channels.USLoginUi;

import static brasaria.android.pay.Brasaria_Entry_Model.mActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_EmailDetail extends Dialog implements View.OnClickListener{

	private static final String Log_Tag="Brasaria_US_EmailDetail  ==>";
	
	private TextView mAccount_tv;
	private Button mChangePwd_btn,mUnregist_button;
	private ImageView mBackButon;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;

	
	private String mAccoun;
	


	
	public Brasaria_US_EmailDetail(Context context) {
		// Both constructors apply the same style, looked up by name against the shared mActivity.
		super(context, Brasaria_GetResId.GetId(mActivity, "brasaria_LoginDialog", "style"));
	}
	public Brasaria_US_EmailDetail(Context context,boolean f){
		super(context, Brasaria_GetResId.GetId(mActivity, "brasaria_LoginDialog", "style"));
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logs.i("info", Log_Tag+"onCreate ");
		setContentView(Brasaria_GetResId.GetId(mActivity, "brasaria_us_emaildetail", "layout"));
		setCanceledOnTouchOutside(false);
	    Locale locale =Brasaria_LocaleUtils.getUserLocale(mActivity);
		if(Brasaria_LocaleUtils.needUpdateLocale(mActivity,locale)){
			Brasaria_LocaleUtils.updateEnterLocale(mActivity);
		}
			
		initView();
		initListener();
}
	
	private void initView() {
		mAccount_tv = findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_emaildetaildialog_email_textview", "id"));
		// The email is display-only and cannot be focused or edited.
		mAccount_tv.setFocusable(false);
		mAccount_tv.setEnabled(false);

		mChangePwd_btn = findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_emaildetaildialog_cgpwd_button", "id"));		
		mUnregist_button=findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_emaildetaildialog_unregist_button", "id"));
		mBackButon=findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_emaildetaildialog_us_back", "id"));
	}
	
	private void initListener() {
		mUnregist_button.setOnClickListener(this);
		mChangePwd_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}
	

	/**
	 * Consumes back, menu and search. On back key-up it returns to the bind-account dialog, just
	 * like the back button.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				this.dismiss();
				Brasaria_US_Ucenter_BindAccount mBrasaria_US_Ucenter_BindAccount = new Brasaria_US_Ucenter_BindAccount(mActivity);
				mBrasaria_US_Ucenter_BindAccount.show();
				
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
	
	
	/**
	 * show() must run first: the dialog's onCreate, which inflates the layout and assigns
	 * mAccount_tv, runs on the first show, so the text view does not exist before it.
	 */
	public void show(String msg) {
		show();
		mAccount_tv.setText(msg);
	    mAccount_tv.setEnabled(false);
	    
	}

	@Override
	public void onClick(View v) {
		if ( v== mChangePwd_btn) {
			// Change password opens on top, without dismissing this dialog.
			Brasaria_US_ChangePassWord mBrasaria_US_ChangePassWord= new Brasaria_US_ChangePassWord(mActivity);
			mBrasaria_US_ChangePassWord.show();

		}else if(v==mUnregist_button){
			
			Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(mActivity, false, Brasaria_GetResId.GetString(mActivity, "brasaria_us_ui_string_confirm"), Brasaria_GetResId.GetString(mActivity, "brasaria_us_ui_string_cancel"), Brasaria_GetResId.GetString(mActivity, "brasaria_us_ui_dialog_deleteemail_msg"),new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
				
				@Override
				public void onClickConfirm() {
					// This dialog is dismissed before EmailDelete opens, so after an unbind the
					// flow goes on to the bind-account dialog rather than back here.
					Brasaria_US_EmailDetail.this.dismiss();
					
					Brasaria_US_EmailDelete mBrasaria_US_EmailDelete=new Brasaria_US_EmailDelete(mActivity);
					mBrasaria_US_EmailDelete.show();
				}
				@Override
				public void onClickCancel() {
					
				}
			});
			mBrasaria_US_ReminderBox.show();
			
		}else if(v==mBackButon){
			this.dismiss();
			Brasaria_US_Ucenter_BindAccount mBrasaria_US_Ucenter_BindAccount = new Brasaria_US_Ucenter_BindAccount(mActivity);
			mBrasaria_US_Ucenter_BindAccount.show();
		}
	}
	
	
}
