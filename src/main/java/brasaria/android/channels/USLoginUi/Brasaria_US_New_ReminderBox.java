/*
 * Shows a message with confirm and cancel buttons and reports taps to a listener. The constructor
 * only stores the texts, the listener and the hide flag. onCreate applies them after inflating the
 * layout: a null label keeps the layout's own text, and hidecancel true removes the cancel button.
 * Each button dismisses first and then calls the listener, which is called without a null check
 * and so must be given. Outside touches are ignored, and releasing Back closes the dialog without
 * calling either listener method.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;

public class Brasaria_US_New_ReminderBox extends Dialog {
    private String mTipText;
    private String mConfirmText;
    private String mCancelText;
    private boolean mHideCancel;
    private Context mContext;

    private Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener;
    /**
     * Gets exactly one call per button tap. A Back-key dismissal calls neither method.
     */
    public interface Brasaria_New_USReminderBox_OnTipClickListener{
        void onClickConfirm();
        void onClickCancel();
    }

    /**
     * No view exists yet, so the values are only kept here. The style comes from the given
     * context.
     */
    public Brasaria_US_New_ReminderBox(Context context, boolean hidecancel,String confirm,String cancel,String tiptext,Brasaria_New_USReminderBox_OnTipClickListener ClickListener) {
        super(context, Brasaria_GetResId.GetId(context,
                "brasaria_dialog_style_notitle", "style"));
        mContext = context;
        mHideCancel = hidecancel;
        mConfirmText = confirm;
        mCancelText  = cancel;
        mTipText = tiptext;
        mOnTipClickListener = ClickListener;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_new_reminderbox", "layout"));
        this.setCanceledOnTouchOutside(false);

        /* 判断是否跟随系统语言 */
        Locale userLocal = Brasaria_LocaleUtils
                .getUserLocale(Brasaria_Entry_Model.mActivity);
        if (Brasaria_LocaleUtils.needUpdateLocale(
                Brasaria_Entry_Model.mActivity, userLocal))
            Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);

        Button confirm = findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_reminderbox_confirm", "id"));
        // A null label leaves the text defined in the layout resource.
        if(mConfirmText != null)
            confirm.setText(mConfirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so a listener that dismisses another
                // dialog, or opens one, acts after this one is gone.
                dismiss();
                mOnTipClickListener.onClickConfirm();
            }
        });

        Button cancel = findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_reminderbox_cancel", "id"));
        if(mCancelText != null)
            cancel.setText(mCancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mOnTipClickListener.onClickCancel();
            }
        });

        // GONE removes the cancel button from layout entirely rather than leaving an empty gap.
        if (mHideCancel == true) {
            cancel.setVisibility(View.GONE);
        }

        TextView view = findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_reminder", "id"));

        view.setText(mTipText);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Closes without calling onClickConfirm or onClickCancel, so callers cannot detect
                // this path through the listener.
                dismiss();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN
                || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
