/*
 * A title-less dialog that shows the signed-in user's id and has three buttons: bind, switch
 * account and close. onCreate first brings the shared activity's resources into the device locale,
 * then inflates the layout and wires the buttons. onClick dismisses the dialog before it starts
 * the chosen flow. dispatchKeyEvent keeps the back, search and menu keys from passing through to
 * the game.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * 用户中心: shows the user id and leads to the account screens. Bind opens the binding centre,
 * switch runs the channel's switch-account flow. Close and back only dismiss.
 */
public class Brasaria_US_UserCenter extends Dialog implements View.OnClickListener {

	private static final String Log_Tag = "Brasaria_US_UserCenter  ==>";

	private Context mContext;

	private Button mBind_Btn, mSwitch_Btn;
	private ImageView mClose_Btn;

	public Brasaria_US_UserCenter(Context context) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		// The dialog can be left only through its buttons or the back key, because a touch outside
		// it does nothing.
		setCanceledOnTouchOutside(false);

		// The locale check and update act on the shared SDK activity, not on mContext. They run
		// before setContentView, so text inflated below can already use the new locale.
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal))
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter", "layout"));

		TextView userId = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter_userid", "id"));
		// The id is read from the shared user info. Before anything has set the id, getUserID
		// returns null.
		userId.setText(Brasaria_Entry_Model.getInstance().userInfo.getUserID());

		mClose_Btn = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter_close_btn", "id"));
		mBind_Btn = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter_bind", "id"));
		mSwitch_Btn = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter_switch", "id"));

		mClose_Btn.setOnClickListener(this);
		mBind_Btn.setOnClickListener(this);
		mSwitch_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch dismisses this dialog first, so the next screen does not open on top of it.
		if (v == mBind_Btn) {
			dismiss();
			new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity).show();
		} else if (v == mSwitch_Btn) {
			dismiss();
			Brasaria_Channels_Manage.getInstance().Channel_Spreads("us_SwitchAccount");
		} else if (v == mClose_Btn) {
			dismiss();
		}
	}

	/**
	 * Back is handled on key release, where it dismisses the dialog. Search and menu are swallowed
	 * on release, and all three keys are swallowed on their down and multiple events. As a result
	 * the activity behind never receives them.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		// Any other key follows the normal dialog path.
		return super.dispatchKeyEvent(event);
	}
}
