/*
 * Shows a dialog where the user picks another sign-in provider: Facebook, Google, VK, Twitter or
 * email. Each provider row closes the dialog and signs out every provider session held in a
 * non-null static field of Brasaria_FBPlay_Charging. It then starts sign-in with the chosen
 * provider and reports a SwitchLoginStart event through setLog. The layout, view ids and theme are
 * looked up by name at run time through Brasaria_GetResId, so the resources must use exactly these
 * names.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_EmailLogin_Charing;
import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_ChangeLogin extends Dialog implements View.OnClickListener{

	private static final String Log_Tag = "Brasaria_US_ChangeLogin  ==>";
	
	/**
	 * Context given to the constructor, used for every resource-id lookup in this dialog.
	 */
	private Context mContext;
	
	/**
	 * These stay null until initViews runs; onClick tells the rows apart by comparing object
	 * identity against these fields.
	 */
	private LinearLayout mLogin_fb,mLogin_Google,mLogin_vk,mLogin_tw,mLogin_email;
	private ImageView mClose_Btn;
	
	public Brasaria_US_ChangeLogin(Context context) {
		// The theme is resolved by its resource name when the dialog is built, so a missing style
		// name gives no valid theme id.
		super(context,Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tapping outside does nothing, so the dialog closes only through a row, the close button
		// or the back key.
		setCanceledOnTouchOutside(false);
		Logs.i("info", Log_Tag + "onCreate ");
		
		
		// The locale is read from the shared entry activity, not from mContext, and is updated
		// before setContentView so the inflated layout uses it.
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) 
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_us_changelogin", "layout"));
		
		// This must follow setContentView, because findViewById searches only the content set
		// there.
		initViews();
	}
	
	/**
	 * Each id is found by name, so a layout without one of these ids gives a null view, and the
	 * setOnClickListener call below then throws.
	 */
	public void initViews()
	{
		mLogin_fb = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_changelogin_fb", "id"));
		mLogin_Google = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_changelogin_google", "id"));
		mLogin_tw = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_changelogin_twitter", "id"));
		mLogin_vk = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_changelogin_vk", "id"));
		mLogin_email = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_changelogin_email", "id"));
		
		mLogin_fb.setOnClickListener(this);
		mLogin_Google.setOnClickListener(this);
		mLogin_vk.setOnClickListener(this);
		mLogin_email.setOnClickListener(this);
		mLogin_tw.setOnClickListener(this);
		
		mClose_Btn = findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_usercenter_close_btn", "id"));
		mClose_Btn.setOnClickListener(this);
		
	}
	
	//切换账号日志
		public void setLog(String key)
		{
			// Builds the event parameters; for example, setLog("vk") sends eventParams
			// {"type":"vk"} under eventKey SwitchLoginStart.
			JSONObject mJsonObject = new JSONObject();
			try {
				mJsonObject.put("type", key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			
			logValue.put("eventKey", "SwitchLoginStart");
			logValue.put("eventParams", mJsonObject.toString());
			Logs.i("info ", "logValue ="+logValue.toString());		
			// Sends the event through the Brasaria_Entry instance for the entry activity, with the
			// fixed arguments "118" and "sdk-act".
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
		}
	
	
	@Override
	public void onClick(View v) {
		// Every provider branch uses the same order: dismiss, sign out all four held sessions
		// (skipping those that are null), start the chosen provider, then log. Sign-in therefore
		// begins with no other provider still signed in.
		if(v == mLogin_fb)
		{
			dismiss();
			if(Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.google_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.tw_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.vk_logout();
			}
			// The Facebook switch goes through the same static instance that was signed out just
			// above.
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.SwitchAccount();
			
			setLog("facebook");
		}else if(v == mLogin_Google)
		{
			dismiss();
			if(Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.google_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.tw_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.vk_logout();
			}
			// Starts Google sign-in on the held Google instance after all sign-outs.
			Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.google_changelogin();
			setLog("google");
		}else if(v == mLogin_vk)
		{
			dismiss();
			if(Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.google_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.tw_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.vk_logout();
			}
			// Starts VK sign-in on the held VK instance after all sign-outs.
			Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.vk_changelogin();
			setLog("vk");
		}else if(v == mLogin_tw)
		{
			dismiss();
			if(Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.google_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.tw_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.vk_logout();
			}
			// Starts Twitter sign-in on the held Twitter instance after all sign-outs.
			Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.tw_changelogin();
			setLog("twitter");
		}else if(v == mLogin_email)
		{
			dismiss();
			if(Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.google_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.tw_signOut_nocallback();
			}
			if(Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging != null)
			{
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.vk_logout();
			}
			// Email has no held static handler, so a new email login dialog is built on the entry
			// activity each time and shown.
			Brasaria_EmailLogin_Charing mBrasaria_EmailLogin_Charing = new Brasaria_EmailLogin_Charing(Brasaria_Entry_Model.mActivity);
			mBrasaria_EmailLogin_Charing.show();
			
			setLog("email");
		}else if(v == mClose_Btn)
		{
			// Close only dismisses, with no sign-out and no log event.
			dismiss();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Back closes the dialog only when the key is released. Search and menu are consumed when
		// released.
		if(event.getAction() == KeyEvent.ACTION_UP){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				dismiss();
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}
		}
		// Down and repeat events for back, search and menu are consumed, so only the release acts.
		// All other keys go to the default handling.
		if( event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE){
			if( event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}

	
}
