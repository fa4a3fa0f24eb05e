/*
 * Shows a dialog with one button for each of four social logins and one for email, where each
 * label shows whether that account is linked and a click links it, unlinks it or opens its
 * details. Link state comes from static fields of Brasaria_FBPlay_Charging: mBindMap, which is
 * keyed by code strings, and BindEmail. A link attempt stores its provider in the static mBindType
 * and calls that provider's BindAccount with the shared mOnBindCompleteListener. Its outcome opens
 * a reminder box whose handlers read mBindType to pick the login type, the reported event or the
 * provider to retry. An unlink calls the provider's unBind, and on success resets the button,
 * drops the map entry, returns the login type to UP_lOGIN_TYPE_BRASARIA and signs the provider
 * out.
 */
package brasaria.android.channels.USLoginUi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Map;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.channels.USNet.Brasaria_US_UnBinding;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * 绑定账号
 */
public class Brasaria_US_Ucenter_BindAccount extends Dialog implements View.OnClickListener {

	/**
	 * Static, so every instance of this dialog shares it, including the new instance created after
	 * a failed bind is cancelled. onClick sets it just before a bind starts, and the bind
	 * listeners below read it later to know which provider answered.
	 */
	public static int mBindType = 0;   //1  facebook

	public static final int UP_lOGIN_TYPE_GOOGLE = 1;   // GOOGLE

	public static final int BindMobile_skip = 1; //跳过绑定 

	public static final int BindMobile_Fail = 2; // 绑定失败

	public static final int BindMobile_Success = 3; // 绑定成功

	/**
	 * These values are what onClick stores in mBindType. UCENTER_BIND_TYPE_EMAIL matches no branch
	 * in either reminder listener, so for email those handlers only dismiss or do nothing.
	 */
	public static final int UCENTER_BIND_TYPE_FACEBOOK = 1; // facebook

	public static final int UCENTER_BIND_TYPE_GOOGLE = 2; // GOOGLE

	public static final int UCENTER_BIND_TYPE_TWITTER = 3; // TWITTER

	public static final int UCENTER_BIND_TYPE_VK = 4; // VK
	
	public static final int UCENTER_BIND_TYPE_EMAIL = 5; // 邮箱绑定类型

	/**
	 * Taken from the static entry activity when the field is initialised, not from the constructor
	 * argument. The layout and view-id lookups in onCreate and initViews use it.
	 */
	private Context mContext = Brasaria_Entry_Model.mActivity;

	private static final String Log_Tag = "Brasaria_US_BindAccount  ==>";
	
	 private ImageView mCloseImage;
	 
	 private ImageView mBackImage;

	 private TextView mFB_Binding_Btn_msg;

	 private TextView mGoogle_Binding_Btn_msg;

	 private TextView mTwitter_Binding_Btn_msg;

	 private TextView mVk_Binding_Btn_msg;
	 
	 private TextView mEmail_Binding_Btn_msg;


	public Brasaria_US_Ucenter_BindAccount(Context context) {
		// The dialog style is resolved by name at runtime, so the style
		// "brasaria_dialog_style_notitle" must exist in the host app.
		super(context, Brasaria_GetResId.GetId(context,"brasaria_dialog_style_notitle", "style"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews, because findViewById only finds the views this
		// content view inflates. With touch-outside cancelling off, the dialog closes only through
		// its buttons or the back key handled in dispatchKeyEvent.
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindaccount", "layout"));
		setCanceledOnTouchOutside(false);
		
		// The locale is refreshed before initData, which loads the localized button labels.
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);  
        if(Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal))  
        	Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		
		initViews();
		initData();
	}

	/**
	 * All seven views share this dialog as their click listener, so onClick tells them apart by
	 * comparing view references.
	 */
	public void initViews() {
		mCloseImage = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindaccount_close_btn", "id"));
		mBackImage = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindaccount_back_btn", "id"));
		mFB_Binding_Btn_msg = findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_bindaccount_fb_msg", "id"));
		mGoogle_Binding_Btn_msg = findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_bindaccount_google_msg", "id"));
		mTwitter_Binding_Btn_msg =  findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_bindaccount_twitter_msg", "id"));
		mVk_Binding_Btn_msg = findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_bindaccount_vk_msg", "id"));
		mEmail_Binding_Btn_msg = findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_bindaccount_email_msg", "id"));
		
		mFB_Binding_Btn_msg.setOnClickListener(this);
		mGoogle_Binding_Btn_msg.setOnClickListener(this);
		mTwitter_Binding_Btn_msg.setOnClickListener(this);
		mVk_Binding_Btn_msg.setOnClickListener(this);
		mEmail_Binding_Btn_msg.setOnClickListener(this);
		mCloseImage.setOnClickListener(this);
		mBackImage.setOnClickListener(this);
	}
	
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public void initData(){
		// Replaces the shared static map with a fresh result from CheckAccountBindMap, so the
		// labels match the current link state. The get calls below need a non-null map here,
		// although onClick checks for null. For each provider, a present key gives the
		// "btn_unbinded" label with the bind selector, and a missing key gives the "btn_binded"
		// label with the back selector.
		Brasaria_FBPlay_Charging.mBindMap = (Map<String, String>) Brasaria_FBPlay_Charging.CheckAccountBindMap();
		// The Facebook button reads key "0231", Google "0330", Twitter "0325" and VK "0488".
		// onClick, unBindCofiom and the unbind success handlers use the same keys, so a key must
		// change in all of them together.
		String mFbindinfo = Brasaria_FBPlay_Charging.mBindMap.get("0231");
		if(mFbindinfo != null){
			mFB_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_unbinded"));
			mFB_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_bind_selector"));
		}else{
			mFB_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_binded"));
			mFB_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_back_selector"));
		}
		

		// Same rule as the Facebook button, using the Google key "0330".
		String mGoogleinfo = Brasaria_FBPlay_Charging.mBindMap.get("0330");
		if(mGoogleinfo != null){
			mGoogle_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_bind_selector"));
			mGoogle_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_unbinded"));
		}
		else{
			mGoogle_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_binded"));
			mGoogle_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_back_selector"));
		}
		

		// Same rule, using the Twitter key "0325".
		String mTwitterinfo = Brasaria_FBPlay_Charging.mBindMap.get("0325");
		if(mTwitterinfo != null){
			mTwitter_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_bind_selector"));
			mTwitter_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_unbinded"));
		}
		else{
			mTwitter_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_binded"));
			mTwitter_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_back_selector"));
		}
		

		// Same rule, using the VK key "0488".
		String mVkinfo = Brasaria_FBPlay_Charging.mBindMap.get("0488");
		if(mVkinfo != null){
			mVk_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_bind_selector"));
			mVk_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_unbinded"));
		}
		else{
			mVk_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_binded"));
			mVk_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_back_selector"));
		}
		
		/*邮箱绑定 - start*/		
		if(!TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)){
			// Email is not in mBindMap and is judged only by a non-empty BindEmail. A linked email
			// gets the "btn_detail" label, because clicking it opens the details view instead of
			// unlinking.
			mEmail_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_bind_selector"));
			mEmail_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_detail"));
		}else{
			mEmail_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_binded"));
			mEmail_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_back_selector"));
		}
		/*邮箱绑定 - end*/	
	}
	

	/**
	 * FB解绑
	 * @param mFbindinfo
	 */
	public void unBindFB(String mFbindinfo) {
		// The value passed to unBind is the map entry read under "0231". Both outcomes arrive
		// through OnUnBindUsCompleteListener, and each one stops the loading indicator first.
		Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.unBind(mFbindinfo, new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {
			
			@Override
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public void onComplete_Success() {
				Brasaria_Loading.stop_Loading();
				
				// The button is updated through runOnUiThread, so the view is changed on the UI
				// thread.
				Brasaria_Entry_Model.mActivity.runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						mFB_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_binded"));
						mFB_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_back_selector"));
						// Here the "0231" removal runs inside the posted Runnable. The other three
						// unbind methods remove their key directly, before the size check.
						Brasaria_FBPlay_Charging.mBindMap.remove("0231");
					}
				});
				
				if(Brasaria_FBPlay_Charging.mBindMap.size() == 0){
					Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
				}
				
				// The login type goes back to UP_lOGIN_TYPE_BRASARIA whether or not other links
				// remain, and then the Facebook session is logged out.
				Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();
				// The reporting callback is optional, and every report in this class is guarded by
				// a null check.
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Success", "facebook");
				}
				Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete_Fail(int code, String message) {
				Brasaria_Loading.stop_Loading();
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Fail", "facebook");
				}
				Brasaria_Toast.makeText_ex("UnBind FAIL", Toast.LENGTH_LONG);
			}
		});
	}
	
	/**
	 * google解绑
	 *
	 * @param mGoogleinfo
	 */
	public void unBindGoogle(String mGoogleinfo) {
		// Works like unBindFB, with key "0330" and the Google sign-out call.
		Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.unBind(mGoogleinfo, new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {

			@Override
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public void onComplete_Success() {
				Brasaria_Loading.stop_Loading();
				Brasaria_Entry_Model.mActivity.runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						mGoogle_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_binded"));
						mGoogle_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_back_selector"));
					}
				});
				// Removed after the UI update is posted but before the size check, so the check
				// sees the map without Google.
				Brasaria_FBPlay_Charging.mBindMap.remove("0330");
				
				if(Brasaria_FBPlay_Charging.mBindMap.size() == 0){
					Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
				}
				
				Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
				// Signs out of Google through the no-callback variant, so no further listener
				// fires here.
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.google_signOut_nocallback();
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Success", "google");
				}
				Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete_Fail(int code, String message) {
				Brasaria_Loading.stop_Loading();
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Fail", "google");
				}
				Brasaria_Toast.makeText_ex("UnBind FAIL", Toast.LENGTH_LONG);
			}
		});
	}
	
	/**
	 * twitter解绑
	 * @param mTwitterinfo
	 */
	public void unBindTwitter(String mTwitterinfo) {

		// Works like unBindFB, with key "0325" and the Twitter sign-out call.
		Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.unBind(mTwitterinfo, new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {

			@Override
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public void onComplete_Success() {
				Brasaria_Loading.stop_Loading();
				Brasaria_Entry_Model.mActivity.runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						mTwitter_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_binded"));
						mTwitter_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_back_selector"));
					}
				});
				// Removed before the size check, so an empty map at that point means Twitter was
				// the last map entry.
				Brasaria_FBPlay_Charging.mBindMap.remove("0325");
				
				if(Brasaria_FBPlay_Charging.mBindMap.size() == 0){
					Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
				}
				
				Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.tw_signOut_nocallback();
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Success", "twitter");
				}
				Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete_Fail(int code, String message) {
				Brasaria_Loading.stop_Loading();
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Fail", "twitter");
				}
				Brasaria_Toast.makeText_ex("UnBind FAIL", Toast.LENGTH_LONG);
			}
		});
	}
	
	/**
	 * VK解绑
	 * @param mVkinfo
	 */
	public void unBindVk(String mVkinfo) {

		// Works like unBindFB, with key "0488" and vk_logout.
		Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.unBind(mVkinfo, new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {

			@Override
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public void onComplete_Success() {
				Brasaria_Loading.stop_Loading();
				Brasaria_Entry_Model.mActivity.runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						mVk_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_binded"));
						mVk_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_back_selector"));
					}
				});
				// Removed before the size check, like the Google and Twitter paths.
				Brasaria_FBPlay_Charging.mBindMap.remove("0488");
				
				if(Brasaria_FBPlay_Charging.mBindMap.size() == 0){
					Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
				}
				
				Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
				// Ends the VK session after the login type is reset.
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.vk_logout();
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Success", "vk");
				}
				Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete_Fail(int code, String message) {
				Brasaria_Loading.stop_Loading();
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Fail", "vk");
				}
				Brasaria_Toast.makeText_ex("UnBind FAIL", Toast.LENGTH_LONG);
			}
		});
	}
	
	/**
	 * Asks for confirmation before an unlink that would leave no map link and no email. onClick
	 * calls it only in that case, passing the clicked view.
	 */
	public void unBindCofiom(final View v){
		// Cancel does nothing, so the user stays on this dialog with nothing changed.
		Brasaria_US_New_ReminderBox mUnBindBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, false,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_confirm"), Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_cancel"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_unbindmsg"), new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
			
			@Override
			public void onClickConfirm() {
				if(v == mFB_Binding_Btn_msg){
					// The map is read again when the user confirms, so if the entry is gone by
					// then the unbind is skipped without any message.
					String mFbindinfo = Brasaria_FBPlay_Charging.mBindMap.get("0231");
					if(!TextUtils.isEmpty(mFbindinfo)){
						unBindFB(mFbindinfo);
					}
				}
				else if(v == mGoogle_Binding_Btn_msg){
					String mGoogleinfo = Brasaria_FBPlay_Charging.mBindMap.get("0330");
					if(!TextUtils.isEmpty(mGoogleinfo)){
						unBindGoogle(mGoogleinfo);
					}
				}
				else if(v == mVk_Binding_Btn_msg){
					String mVkinfo = Brasaria_FBPlay_Charging.mBindMap.get("0488");
					if(!TextUtils.isEmpty(mVkinfo)){
						unBindVk(mVkinfo);
					}
				}
				else if(v == mTwitter_Binding_Btn_msg){
					String mTwitterinfo = Brasaria_FBPlay_Charging.mBindMap.get("0325");
					if(!TextUtils.isEmpty(mTwitterinfo)){
						unBindTwitter(mTwitterinfo);
					}
				}
				else if(v == mEmail_Binding_Btn_msg){
					// Mirrors onClick's email path: a linked email closes this dialog and opens
					// the details view.
					if(!TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)){
						dismiss();
						Brasaria_US_EmailDetail mBrasaria_US_EmailDetail = new Brasaria_US_EmailDetail(Brasaria_Entry_Model.mActivity);
						mBrasaria_US_EmailDetail.show(Brasaria_FBPlay_Charging.BindEmail);
					}
				}
			}

			@Override
			public void onClickCancel() {

			}
		});
		mUnBindBrasaria_US_ReminderBox.show();
	}

	/**
	 * A linked provider is unlinked and an unlinked one starts a bind. Example: if mBindMap holds
	 * only "0330" and BindEmail is empty, a Google click opens the confirmation. If it holds
	 * "0330" and "0231", the click calls unBindGoogle at once.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(final View v) {
		if(v == mFB_Binding_Btn_msg){
			// The empty default means a null map is treated as not linked, so the click starts a
			// bind.
			String mFbindinfo ="";
			if(Brasaria_FBPlay_Charging.mBindMap!=null){
				mFbindinfo = Brasaria_FBPlay_Charging.mBindMap.get("0231");
			}
			if(!TextUtils.isEmpty(mFbindinfo)){
				// size() counts every entry in the map, not only the four keys this dialog shows,
				// so an extra entry skips the confirmation.
				if(Brasaria_FBPlay_Charging.mBindMap.size() == 1 && TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)){
					unBindCofiom(v);
				}else{
					unBindFB(mFbindinfo);	
				}
			}else{
				// mBindType must be set before BindAccount, because the completion listener and
				// the retry path read it.
				mBindType  = UCENTER_BIND_TYPE_FACEBOOK;
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
			}
		}
		else if(v == mGoogle_Binding_Btn_msg){
			String mGoogleinfo = "";
			if(Brasaria_FBPlay_Charging.mBindMap!=null){
				mGoogleinfo = Brasaria_FBPlay_Charging.mBindMap.get("0330");
			}
			if(!TextUtils.isEmpty(mGoogleinfo)){
				if(Brasaria_FBPlay_Charging.mBindMap.size() == 1 && TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)){
					unBindCofiom(v);
				}else{
					unBindGoogle(mGoogleinfo);	
				}
			}else{
				// Same order as the Facebook path: record the type, then start the Google bind.
				mBindType  = UCENTER_BIND_TYPE_GOOGLE;
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.BindAccount(mOnBindCompleteListener);
			}
		}
		else if(v == mVk_Binding_Btn_msg){
			String mVkinfo = "";
			if(Brasaria_FBPlay_Charging.mBindMap!=null){
				mVkinfo = Brasaria_FBPlay_Charging.mBindMap.get("0488");
			}
			if(!TextUtils.isEmpty(mVkinfo)){
				if(Brasaria_FBPlay_Charging.mBindMap.size() == 1 && TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)){
					unBindCofiom(v);
				}else{
					unBindVk(mVkinfo);	
				}
			}else{
				// Records VK before starting its bind, so a later retry calls the VK provider
				// again.
				mBindType  = UCENTER_BIND_TYPE_VK;
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.BindAccount(mOnBindCompleteListener);
			}
		}
		else if(v == mTwitter_Binding_Btn_msg){
			String mTwitterinfo = "";
			if(Brasaria_FBPlay_Charging.mBindMap!=null){
				mTwitterinfo = Brasaria_FBPlay_Charging.mBindMap.get("0325");
			}
			if(!TextUtils.isEmpty(mTwitterinfo)){
				if(Brasaria_FBPlay_Charging.mBindMap.size() == 1 && TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)){
					unBindCofiom(v);
				}else{
					unBindTwitter(mTwitterinfo);	
				}
			}else{
				// Records Twitter before starting its bind.
				mBindType  = UCENTER_BIND_TYPE_TWITTER;
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.BindAccount(mOnBindCompleteListener);
			}
		}
		/*邮箱绑定 - start*/
		else if(v == mEmail_Binding_Btn_msg){
			if(!TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)){ //已绑定
				// This dialog is dismissed before the next one is shown, so only one of them is on
				// screen.
				dismiss();
				Brasaria_US_EmailDetail mBrasaria_US_EmailDetail = new Brasaria_US_EmailDetail(Brasaria_Entry_Model.mActivity);
				mBrasaria_US_EmailDetail.show(Brasaria_FBPlay_Charging.BindEmail);
			}else{ //未绑定
				// The email type is recorded, but the email login dialog opened here does not
				// report back through this class's listeners.
				mBindType  = UCENTER_BIND_TYPE_EMAIL;
				dismiss();
				Brasaria_US_EmailLogin mBrasaria_EmailLogin = new Brasaria_US_EmailLogin(Brasaria_Entry_Model.mActivity);
				mBrasaria_EmailLogin.show();
			}
		}
		/*邮箱绑定 - end*/
		else if(v == mCloseImage){
			dismiss();
		}
		else if(v == mBackImage)
		{
			// Goes back by building a new user-center dialog, not by returning to an earlier
			// instance.
			dismiss();
			Brasaria_US_UserCenter mBrasaria_US_UserCenter = new Brasaria_US_UserCenter(Brasaria_Entry_Model.mActivity);
			mBrasaria_US_UserCenter.show();
		}
	}

	
	/**
	 * Back, Menu and Search are consumed for every action, so the default dialog handling never
	 * sees them. Back dismisses only on key up, Menu and Search do nothing, and all other keys
	 * pass to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				this.dismiss();
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				return true;
			}
		}
		else if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				return true;
			}
			else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}
			else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * One listener serves every BindAccount call made here, including retries, and it learns the
	 * provider only from mBindType. The reminder listeners it uses are read when a callback runs,
	 * after construction, so the order of the field declarations does not matter.
	 */
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = new Brasaria_FBPlay_Charging.OnBindCompleteListener() {   
		
		@Override
		public void onComplete_Success() {
			
			// The locale is refreshed before the reminder strings are loaded, as in onCreate.
			Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
			
			if(Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)){
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			
			// The success box uses mOnTipClickListener_Success, whose confirm sets the login type
			// and reports the bind.
			Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, true,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_confirm"), Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_cancel"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_bindingsuccess"), mOnTipClickListener_Success);
			mBrasaria_US_ReminderBox.show();
			
		}

		@Override
		public void onComplete_Fail(int code, String message) {
			
			// Same locale refresh before the failure text is chosen.
			Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
			
			if(Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)){
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			
            // The error message is looked up by building the resource name from the server code,
            // for example "brasaria_ucenter_9012".
            int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_"+ code, "string");
			
			// The default failure text is kept when neither the resource nor the table gives a
			// message.
			String Remindermsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_binging_fail");
			
            Logs.i("info","ErrorCodeID : " + ErrorCodeID);
            
            // Only a code from 1 to 8999 shows its "brasaria_ucenter_<code>" text directly, when that
            // text exists. Any other code falls back to the message table looked up by code.
            if(code < 9000 && code > 0 && ErrorCodeID > 0){
            	Remindermsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
            }else{
            	// Code 9012 becomes a provider-specific code before the table lookup. Example: a
            	// Google bind failing with 9012 looks up 9013, Twitter looks up 9014 and VK 9015,
            	// while Facebook or email keeps 9012. A code of 0 or below, or 9000 and above,
            	// always takes this table path.
            	if(code == 9012){
            		if(mBindType==UCENTER_BIND_TYPE_GOOGLE)
            			code = 9013;
            		else if(mBindType==UCENTER_BIND_TYPE_TWITTER)
            			code = 9014;
            		else if(mBindType== UCENTER_BIND_TYPE_VK)
            			code = 9015;
            		else
            			code = 9012;
            	}
    			String tipmessage = Brasaria_US_static.GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity, code);
    			// A null from the table keeps the default failure text.
    			if (tipmessage != null) {
    				Remindermsg = tipmessage;
    			}
    			Logs.i("info","Remindermsg:" + Remindermsg);
            }

			// The failure box offers retry and cancel, handled by mOnTipClickListener_Fail.
			Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, false,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_retry"), Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_cancel"),Remindermsg, mOnTipClickListener_Fail);
			mBrasaria_US_ReminderBox.show();
			
		}
	};
	
	/**
	 * On confirm, the login type and the reported provider name follow mBindType, and then this
	 * dialog is dismissed. Cancel leaves the dialog open, so its labels still show the state from
	 * before the bind.
	 */
	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
		
		@Override
		public void onClickConfirm() {

			if(mBindType==UCENTER_BIND_TYPE_FACEBOOK)
			{
				Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_FB);
				if(Brasaria_Statics.mSpreadsCallBack != null){
					// This value is only logged and is not used in the report.
					String mFbindinfo = Brasaria_FBPlay_Charging.mBindMap.get("0231");
					Logs.i("info", "mFbindinfo:"+mFbindinfo);
					// The report carries returnJson as text. When returnJson is null, or
					// converting it throws, the payload is an empty string.
					if(Brasaria_FBPlay_Charging.returnJson != null){
						try {
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "facebook", Brasaria_FBPlay_Charging.returnJson.toString());
						} catch (Exception e) {
							e.printStackTrace();
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "facebook", "");
						}
					}
					else
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "facebook", "");

					}
				}
			}
			else if(mBindType==UCENTER_BIND_TYPE_GOOGLE){
				// Google follows the same steps as Facebook, with UP_lOGIN_TYPE_GOOGLE and the
				// name "google".
				Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_GOOGLE);
				if(Brasaria_Statics.mSpreadsCallBack != null){
					if(Brasaria_FBPlay_Charging.returnJson != null){
						try {
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "google", Brasaria_FBPlay_Charging.returnJson.toString());
						} catch (Exception e) {
							e.printStackTrace();
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "google", "");
						}
					}
					else
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "google", "");

					}
				}
			}
			else if(mBindType==UCENTER_BIND_TYPE_VK){
				// VK follows the same steps, with UP_lOGIN_TYPE_VK and the name "vk".
				Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_VK);
				if(Brasaria_Statics.mSpreadsCallBack != null){
					if(Brasaria_FBPlay_Charging.returnJson != null){
						try {
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "vk", Brasaria_FBPlay_Charging.returnJson.toString());
						} catch (Exception e) {
							e.printStackTrace();
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "vk", "");
						}
					}
					else
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "vk", "");

					}
				}
			}
			else if(mBindType==UCENTER_BIND_TYPE_TWITTER){
				// Twitter follows the same steps, with UP_lOGIN_TYPE_Twitter and the name
				// "twitter".
				Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_Twitter);
				if(Brasaria_Statics.mSpreadsCallBack != null){
					if(Brasaria_FBPlay_Charging.returnJson != null){
						try {
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "twitter", Brasaria_FBPlay_Charging.returnJson.toString());
						} catch (Exception e) {
							e.printStackTrace();
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "twitter", "");
						}
					}
					else
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "twitter", "");

					}
				}
			}
			
			// Runs for every mBindType, including email, where no branch above matched.
			Brasaria_US_Ucenter_BindAccount.this.dismiss();		
		}

		@Override
		public void onClickCancel() {

		}
	};
	
	/**
	 * Retry starts the same provider's bind again with the shared listener, so a new failure opens
	 * this box again. Cancel ends the attempt.
	 */
	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Fail = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {

		@Override
		public void onClickConfirm() {

			
			// The email type has no branch here, so its retry does nothing.
			if(mBindType==UCENTER_BIND_TYPE_FACEBOOK)
			{
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
			}
			else if(mBindType==UCENTER_BIND_TYPE_GOOGLE){
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLogin_Charging.BindAccount(mOnBindCompleteListener);
			}
			else if(mBindType==UCENTER_BIND_TYPE_TWITTER){
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.BindAccount(mOnBindCompleteListener);
			}
			else if(mBindType==UCENTER_BIND_TYPE_VK){
				Brasaria_FBPlay_Charging.mBrasaria_VkLogin_Charging.BindAccount(mOnBindCompleteListener);
			}
		}

		@Override
		public void onClickCancel() {
			// This dialog is replaced by a fresh instance whose initData re-reads the link state.
			// mBindType is static, so it is still available when the failure is reported just
			// after.
			Brasaria_US_Ucenter_BindAccount.this.dismiss();
			Brasaria_US_Ucenter_BindAccount mBrasaria_US_Ucenter_BindAccount = new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity);
			mBrasaria_US_Ucenter_BindAccount.show();
			// The failure is reported only on cancel, not on each retry.
			if(Brasaria_Statics.mSpreadsCallBack != null){
				if(mBindType==UCENTER_BIND_TYPE_FACEBOOK)
				{
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Fail", "facebook");
				}
				else if(mBindType==UCENTER_BIND_TYPE_GOOGLE){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Fail", "google");
				}
				else if(mBindType==UCENTER_BIND_TYPE_TWITTER){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Fail", "twitter");
				}
				else if(mBindType==UCENTER_BIND_TYPE_VK){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Fail", "vk");
				}
			}
		}
	};
}
