/*
 * Shows the retention dialog that sits on top of the privacy protocol dialog once the user refuses
 * or presses back there. It offers two buttons: one returns to the protocol dialog and the other
 * exits the game. Each event is sent as a "118" / "sdk-act" log through the Brasaria_Entry
 * instance of the host activity held in Brasaria_Entry_Model. Quitting, by button or by releasing
 * back, closes this dialog first, then the protocol dialog through the Brasaria_Prompt_Entry
 * singleton, and then calls Brasaria_Statics.exitGame.
 */
package brasaria.android.account.prompt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Prompt_Confirm extends Dialog implements View.OnClickListener
{
	private static final String Log_Tag = "Brasaria_Prompt_Confirm  ==>";
	/**
	 * Kept for the resource-id lookups in onCreate; the logs and locale checks use
	 * Brasaria_Entry_Model.mActivity instead.
	 */
	private Context mContext;
	private Button mButtonReturn;
	private Button mButtonQuit;

	
	/**
	 * The style is looked up by name at run time, so a style resource named
	 * "brasaria_dialog_style_notitle" must exist in the host package.
	 */
	public Brasaria_Prompt_Confirm(Context context)
	{
		super(context, Brasaria_GetResId.GetId(context,"brasaria_dialog_style_notitle", "style"));
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_confirm_dialog", "layout"));
		// With outside taps ignored, the dialog can close only through the two buttons or the back
		// key.
		setCanceledOnTouchOutside(false);
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		mButtonReturn = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_confirm_return_button", "id"));
		mButtonReturn.setOnClickListener(this);
		mButtonQuit = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_confirm_exit_button", "id"));
		mButtonQuit.setOnClickListener(this);
		//挽留弹窗显示(118)
		HashMap<String, Object> logValue = new HashMap<String, Object>();
		logValue.put("eventKey", "retain_show");
		logValue.put("eventParams", "");
		Logs.i("info", "sdk-act" + " logValue =" + logValue.toString());
		// Records that the retention dialog was shown, each time onCreate runs.
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
	}

	@Override
	public void onClick(View v)
	{
		// Compares the clicked view by identity with the buttons found in onCreate.
		if (v == mButtonReturn)
		{
			//用户点击返回(118)
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put("eventKey", "retain_return");
			logValue.put("eventParams", "");
			Logs.i("info", "sdk-act" + " logValue =" + logValue.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
			// Return closes only this dialog, so the protocol dialog is still waiting underneath
			// for agree or refuse.
			dismiss();
		}
		else if (v == mButtonQuit)
		{
			//用户点击退出游戏(118)
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put("eventKey", "exit_click");
			logValue.put("eventParams", "");
			Logs.i("info", "sdk-act" + " logValue =" + logValue.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
			dismiss();
			// The order is this dialog, then the protocol dialog held by Brasaria_Prompt_Entry,
			// then the game exit. The protocol dialog must already exist, because
			// closeBrasariaPromptDialog dereferences it without a check.
			Brasaria_Prompt_Entry.getInstance().closeBrasariaPromptDialog();
			Brasaria_Statics.exitGame();
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Returning true marks the event as consumed, so the default dialog handling never sees
		// it.
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				// Releasing back follows the same path as the quit button, but it sends no
				// exit_click event.
				dismiss();
				Brasaria_Prompt_Entry.getInstance().closeBrasariaPromptDialog();
				Brasaria_Statics.exitGame();
				return flag;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
			{
				return flag;
			}
		}
		// Press and repeat events of the three keys are consumed too, so the default back handling
		// can never cancel the dialog; only the release branch above acts.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) || (event.getAction() == KeyEvent.ACTION_MULTIPLE))
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
			{
				return flag;
			}
		}
		// Every other key goes on to the standard Dialog dispatch.
		flag = super.dispatchKeyEvent(event);
		return flag;
	}
	
	
	
}
