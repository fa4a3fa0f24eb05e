/*
 * Shows the privacy protocol consent dialog: it shows a tappable policy link and records agreement
 * in the preferences owned by Brasaria_Prompt_Entry. onCreate reads the protocol URL from
 * Brasaria_Entry_Model.netInitData, wires the buttons and builds the link text. The link opens
 * Brasaria_Prompt_Webview on that URL. Agree writes flag "1" and the server protocol version, so
 * Brasaria_Prompt_Entry's check skips the dialog until the server version changes. Refusing or
 * releasing back logs refuse_click and stacks a new Brasaria_Prompt_Confirm on top. Every step
 * sends a "118" / "sdk-act" event.
 */
package brasaria.android.account.prompt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * Privacy protocol consent dialog. Agree stores flag "1" and the current protocol version, then
 * reports "0" through the spreads callback. Refuse and back both open Brasaria_Prompt_Confirm on
 * top, and this dialog stays open beneath it.
 */
public class Brasaria_Prompt_Open extends Dialog implements View.OnClickListener
{
	private static final String Log_Tag = "Brasaria_Prompt_Open  ==>";
	private Context mContext;
	private Button mButtonAgree;
	private Button mButtonRefuse;
	private TextView mTextViewPrivacyProtocol;
	/**
	 * Captured once in onCreate and read later by the link's click handler, so a later change in
	 * netInitData does not reach an open dialog.
	 */
	private String mPrivacyProtocol_Url;
	
	public Brasaria_Prompt_Open(Context context)
	{
		// Resolves the no-title dialog style by name, as Brasaria_Prompt_Confirm does.
		super(context, Brasaria_GetResId.GetId(context,"brasaria_dialog_style_notitle", "style"));
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_show_dialog", "layout"));
		// Outside taps are ignored, so the user has to agree or refuse.
		setCanceledOnTouchOutside(false);
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		// netInitData is dereferenced without a check; Brasaria_Prompt_Entry builds this dialog
		// only after it has confirmed that netInitData exists and that its protocol URL is not
		// empty.
		mPrivacyProtocol_Url = Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl();
		mButtonAgree = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_show_agree_button", "id"));
		mButtonAgree.setOnClickListener(this);
		mButtonRefuse = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_show_refuse_button", "id"));
		mButtonRefuse.setOnClickListener(this);
		mTextViewPrivacyProtocol = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_show_dialog_privacy_view", "id"));
		// Must run after the text view and the URL are assigned, because the span and its click
		// handler use both.
		setPrivacyProtocolTips();
		//隐私政策弹窗显示(118)
		HashMap<String, Object> logValue = new HashMap<String, Object>();
		logValue.put("eventKey", "policy_show");
		logValue.put("eventParams", "");
		Logs.i("info", "sdk-act" + " logValue =" + logValue.toString());
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
	}

	@Override
	public void onClick(View v)
	{
		if (v == mButtonAgree)
		{
			//用户点击同意(118)
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put("eventKey", "agree_click");
			logValue.put("eventParams", "");
			Logs.i("info", "sdk-act" + " logValue =" + logValue.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
			// The dialog closes before anything is stored, and the preference writes use commit,
			// so they finish on this thread before the callback runs.
			dismiss();
			Brasaria_Prompt_Entry.getInstance().SavePromptlFlag("1");
			// SavePromptUpdateVer stores nothing when the server version is null or empty; the
			// stored flag "1" alone then keeps the dialog from showing again.
			Brasaria_Prompt_Entry.getInstance().SavePromptUpdateVer();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				// "0" reports agreement; Brasaria_Prompt_Entry sends "1" on the same key when no
				// dialog was needed.
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "0");
			}
		}
		else if (v == mButtonRefuse)
		{
			// Refuse leaves this dialog open; it is closed only when the user exits from the
			// confirm dialog.
			openPromptCofirmmingDialog();
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				// Releasing back counts as a refusal and sends the same refuse_click event as the
				// button.
				openPromptCofirmmingDialog();
				return flag;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
			{
				return flag;
			}
		}
		// Press and repeat events of back, menu and search are consumed, so the default cancel
		// never runs.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) || (event.getAction() == KeyEvent.ACTION_MULTIPLE))
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
			{
				return flag;
			}
		}
		flag = super.dispatchKeyEvent(event);
		return flag;
	}

	/**
	 * 
	 * @Title: openPromptCofirmmingDialog
	 * @Description:弹出协议确认弹窗
	 * @return void
	 */
	private void openPromptCofirmmingDialog()
	{
		//用户点击不同意(118)
		HashMap<String, Object> logValue = new HashMap<String, Object>();
		logValue.put("eventKey", "refuse_click");
		logValue.put("eventParams", "");
		Logs.i("info", "sdk-act" + " logValue =" + logValue.toString());
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
		// A new retention dialog is built on every refusal. This dialog is closed only through
		// Brasaria_Prompt_Entry when the user exits from it.
		new Brasaria_Prompt_Confirm(Brasaria_Entry_Model.mActivity).show();
	}
	
	/**
	 * 
	 * @Title: setPrivacyProtocolTips
	 * @Description:拼接隐私保护协议
	 * @return void
	 */
	private void setPrivacyProtocolTips()
	{
		// The link text comes from a string resource looked up by name.
		SpannableString span = new SpannableString(Brasaria_GetResId.GetString(mContext, "brasaria_protocol_show_privacy"));
		ClickableSpan click_p = new ClickableSpan()
		{
			@Override
			public void onClick(final View widget)
			{
				// The work is posted to the host activity's UI thread before the web view dialog
				// is created.
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						//用户点击隐私政策(118)
						HashMap<String, Object> logValue = new HashMap<String, Object>();
						logValue.put("eventKey", "privacpolicy_click");
						logValue.put("eventParams", "");
						Logs.i("info", "sdk-act" + " logValue =" + logValue.toString());
						Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
						Brasaria_Prompt_Webview mPrivacyProtocol_Webview = new Brasaria_Prompt_Webview(Brasaria_Entry_Model.mActivity);
						// Opens the policy page at the URL captured in onCreate, with the mode
						// argument 0.
						mPrivacyProtocol_Webview.show_webview(mPrivacyProtocol_Url, 0);
						// The highlight colour is set only after the first tap, because it is
						// applied inside this handler.
						if (widget instanceof TextView)
						{
							((TextView) widget).setHighlightColor(mContext.getResources().getColor(
									Brasaria_GetResId.GetId(mContext, "ourplm_protocol_tips_title_press_color", "color")));
						}
					}
				});
			}
			@Override
			public void updateDrawState(TextPaint ds)
			{
				// Draws the link in the tips colour, with an underline.
				ds.setColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "ourplm_protocol_tips_title_color", "color")));
				ds.setUnderlineText(true);
			}
		};
		// The span runs from 0 to the full length, so a tap anywhere on the text opens the policy.
		span.setSpan(click_p, 0, span.length(), Spanned.SPAN_POINT_MARK);
		mTextViewPrivacyProtocol.append(span);
		// ClickableSpan gets taps only when LinkMovementMethod is set; long press is turned off so
		// the text cannot be selected.
		mTextViewPrivacyProtocol.setMovementMethod(LinkMovementMethod.getInstance());
		mTextViewPrivacyProtocol.setLongClickable(false);
	}
}
