/*
 * Dialog in which the current user enters an email address to request a password-reset mail.
 * onCreate inflates the layout by resource name, updates the locale if the stored user locale
 * calls for it, then finds the views and attaches click listeners. A click on the submit button
 * checks the address, shows a loading indicator and sends the request through
 * Brasaria_US_LoginAuthority_Net with the user's token and the "resetpwd" type. The callback hides
 * the loader and then either opens a reminder box whose confirm button closes this dialog, or
 * shows a toast whose text depends on the failure code. The back key and the back button both
 * close the dialog.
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

import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_ChangeEmail_ResetPassWord extends Dialog implements View.OnClickListener{

    private final static String Log_Tag = "Brasaria_US_EmailResetPassWord  ==>";
    private String mPwd ;
    /**
     * Holds the address read on the most recent submit click.
     */
    private String mEmali ;
    private Button mRegist_btn;
    private TextView mCode_Send;
    private EditText mAccount_edit;
    private EditText mCode_edit;
    private ImageView mBackButon;
    /**
     * Created in initView with mUS_Login_Net_callback, so every result of SendEmail arrives in
     * that callback.
     */
    private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;

    /**
     * IsBinging is ignored. Both constructors use the brasaria_LoginDialog style.
     */
    public Brasaria_US_ChangeEmail_ResetPassWord(Context context,boolean IsBinging) {
        super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_LoginDialog", "style"));
    }
    public Brasaria_US_ChangeEmail_ResetPassWord(Context context) {
        super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_LoginDialog", "style"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.i("info", Log_Tag+"onCreate ");
        setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_us_emailresetpwd", "layout"));
        setCanceledOnTouchOutside(false);
        
        Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
        // The locale is checked before initView and initListener run, and it is updated only when
        // needUpdateLocale reports that it differs.
        if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) {
            Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
        }
        initView();
        initListener();
    }
    private void initView() {
        // Every view id is resolved by name at run time through Brasaria_GetResId, so a renamed id
        // in the layout is not caught when the code is compiled.
        mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(Brasaria_Entry_Model.mActivity, mUS_Login_Net_callback);
        mAccount_edit=findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_emailresetpwddialog_user_editText", "id"));
        mCode_edit=findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_emailresetpwd_code_editText", "id"));
        mAccount_edit.requestFocus();
        mAccount_edit.setTypeface(Typeface.SANS_SERIF);
        mRegist_btn=findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_emailresetpwd_regist_button", "id"));
        mCode_Send=findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_emailresetpwd_code_button", "id"));
        
        mBackButon=findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_emailresetpwddialog_us_back", "id"));
    }
    private void initListener() {
        mCode_Send.setOnClickListener(this);
        mRegist_btn.setOnClickListener(this);
        
        mBackButon.setOnClickListener(this);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the dialog only when the key is released. Menu and search are consumed on
        // release and never reach the default dialog handling.
        if(event.getAction() == KeyEvent.ACTION_UP){
            
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                dismiss();
                return true;
            }else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU ||event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
                return true;
            }
        }
        if(event.getAction() == KeyEvent.ACTION_DOWN||event.getAction() == KeyEvent.ACTION_MULTIPLE){
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ||event.getKeyCode() == KeyEvent.KEYCODE_MENU ||event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
                // 按返回不做操作 
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onClick(View v) {
        if(v == mRegist_btn){
            mEmali = mAccount_edit.getText().toString();
            
            if(Brasaria_Statics.IsNull(mEmali)){
                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_regist_tip_username_null_email"),Toast.LENGTH_SHORT);
                return;
            }else if(mEmali .matches("[^@]*")){
                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_regist_tip_username_emailerror"),Toast.LENGTH_SHORT);
                return;
            }
            showLoading();
            // A running countdown is cancelled before each new request. The success path and the
            // back button cancel it as well.
            if(timer != null){
                timer.cancel();
            }
            // The token comes from the shared entry model. userInfo must already be set at this
            // point, or this line throws a NullPointerException.
            String token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
            mBrasaria_US_LoginAuthority_Net.SendEmail(token, mEmali, "resetpwd");
            
            
        }else if(v == mBackButon){
            if(timer != null){
                timer.cancel();
            }
            dismiss();
        }
    }
    /**
     * 显示等待加载框
     */
    private void showLoading(){
        // The loader shown here stays up until one of the two callback methods calls CloseLoading.
        Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_Regist_loading"), false);
    }
    /**
     * 关闭等待加载框
     */
    private void CloseLoading(){
        // Both LoginSuccess and LoginFail call this first, so each response from the request hides
        // the indicator.
        Brasaria_Loading.stop_Loading();
    }
    /**
     * A 60-second countdown that ticks once a second. With 42 500 ms left, onTick shows "42s"
     * because the integer division drops the remainder. onFinish re-enables the send-code button
     * and restores its label and normal background.
     */
    private CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mCode_Send.setText(String.valueOf(millisUntilFinished/1000)+"s");
        }
        
        @Override
        public void onFinish() {
            mCode_Send.setEnabled(true);
            mCode_Send.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_send_code"));
            mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity, "brasaria_us_bt_send_normal"));
        }
    };
    /**
     * Receives the result of the reset-mail request. Success and failure both begin by hiding the
     * loader.
     */
    private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() {
        
        @Override
        public void LoginSuccess(int flag, String token,JSONObject userinfo) {
            CloseLoading();
            if(timer != null){
                timer.cancel();
            }
            // The reminder box gets confirm and cancel labels and the reset-password tip from
            // string resources. Its click handling is done by mOnTipClickListener_Success.
            Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity,true,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_confirm"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancel"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_reset_password_tip"),mOnTipClickListener_Success);
            mBrasaria_US_ReminderBox.show();
        }
        @Override
        public void LoginFail(int flag, int code,String msg) {
            CloseLoading();
            // Looks up a string resource named brasaria_ucenter_<code>, for example
            // brasaria_ucenter_1001 for code 1001.
            int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_"+code,"string");
            String Remindermsg=Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_binging_fail");
            Logs.i("info", "ErrorCodeID : "+ErrorCodeID);
            // The resource is used only when the code is between 1 and 8999 and the resource
            // exists. Otherwise the text comes from GetToast_Ucenter_us, and if that returns null
            // the generic binding-fail message is kept.
            if(code<9000&&code>0&&ErrorCodeID>0){
                Remindermsg =Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
            }else{
                String tipmessage = Brasaria_US_static.GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity, code);
                if(tipmessage != null){
                    Remindermsg = tipmessage;
                }
                Logs.i("info", "Remindermsg:"+Remindermsg);
            }
            // The toast is shown on every failure, whichever of the three sources supplied the
            // text.
            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Remindermsg, Toast.LENGTH_SHORT);
        }
    };
    /**
     * Confirm closes this dialog, but only if it is still showing. Cancel does nothing, so this
     * dialog stays open behind the closed reminder box.
     */
    private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new  Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {

        @Override
        public void onClickConfirm() {
            if(isShowing()){
                dismiss();
            }
        }
        @Override
        public void onClickCancel() {
        }
    };
}
