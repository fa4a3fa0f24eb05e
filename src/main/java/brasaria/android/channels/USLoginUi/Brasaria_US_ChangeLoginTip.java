/*
 * Shows a prompt before switching accounts, offering to bind the current account first. Skip and
 * the back key both close the prompt and open a new Brasaria_US_ChangeLogin dialog. Bind closes it
 * and opens Brasaria_US_Ucenter_BindAccount, and close only dismisses. The layout and ids are
 * looked up by name against the shared entry activity.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_ChangeLoginTip extends Dialog implements View.OnClickListener{
	
	private static final String Log_Tag = "Brasaria_US_ChangeLoginTip  ==>";
	
	private Context mContext;
	
	private Button mSkip_Btn,mBing_Btn;
	private ImageView mClose_Btn;
	
	public Brasaria_US_ChangeLoginTip(Context context) {
		super(context,Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		// The constructor argument is used only for the theme; layout and id lookups use the entry
		// activity instead.
		mContext = Brasaria_Entry_Model.mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		
		// Outside taps are ignored, so leaving the prompt always goes through a button or the back
		// key.
		setCanceledOnTouchOutside(false);
		
		// The locale is refreshed before the layout is set so that the inflated text follows it.
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) 
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindingchangelogin", "layout"));
		
		mClose_Btn = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter_close_btn", "id"));
		mSkip_Btn = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindchange_cancel", "id"));
		mBing_Btn = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindchange_confirm", "id"));
		
		mSkip_Btn.setOnClickListener(this);
		mBing_Btn.setOnClickListener(this);
		mClose_Btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// Skip dismisses this prompt and shows a new switch dialog on the entry activity.
		if(v == mSkip_Btn)
		{
			dismiss();
			Brasaria_US_ChangeLogin mBrasaria_US_ChangeLogin = new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity);
			mBrasaria_US_ChangeLogin.show();
		}else if(v == mBing_Btn)
		{
			// Bind dismisses this prompt and opens the account-binding dialog instead of the
			// switch dialog.
			dismiss();
			Brasaria_US_Ucenter_BindAccount mBrasaria_US_Ucenter_BindAccount
			= new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity);
			mBrasaria_US_Ucenter_BindAccount.show();
		}else if(v == mClose_Btn)
		{
			dismiss();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Releasing back acts like skip and leads to the switch dialog rather than only closing.
		// Down and repeat events for back, search and menu are consumed below.
		if(event.getAction() == KeyEvent.ACTION_UP){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				dismiss();
				Brasaria_US_ChangeLogin mBrasaria_US_ChangeLogin = new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity);
				mBrasaria_US_ChangeLogin.show();
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}
		}
		if( event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE){
			if( event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}

	
}
