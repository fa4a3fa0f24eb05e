package brasaria.android.account.prompt;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Lazily created singleton. It holds the protocol dialog so the retention dialog can close it on
 * exit.
 */
public class Brasaria_Prompt_Entry {
	private Brasaria_Prompt_Open mBrasaria_Prompt_Open;
	private static Brasaria_Prompt_Entry mBrasaria_Prompt_Entry = null;
	private static final String Our_Prompt_Flag = "Our_Overseas_PromptFlag";
	private static final String Our_PromptUpdate_Ver = "Our_Overseas_PromptUpdateVer";

	private Brasaria_Prompt_Entry() {
	}

	/**
	 * 
	 * @Title: getInstance
	 * @Description: 获取单例
	 * @return Brasaria_Prompt_Entry
	 */
	public static Brasaria_Prompt_Entry getInstance() {
		if (mBrasaria_Prompt_Entry == null) {
			mBrasaria_Prompt_Entry = new Brasaria_Prompt_Entry();
		}
		return mBrasaria_Prompt_Entry;
	}

	/**
	 * 
	 * @Title: openPrivacyProtocol
	 * @Description: 打开隐私保护协议弹窗
	 * @return void
	 */
	public void openPrivacyProtocol() {
		// When no consent is needed, the spreads callback gets "1" at once. After a shown dialog,
		// the agree button reports "0" instead.
		if (checkPrivacyProtocolFlag()) {
			mBrasaria_Prompt_Open = new Brasaria_Prompt_Open(
					Brasaria_Entry_Model.mActivity);
			mBrasaria_Prompt_Open.show();
		} else {
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "1");
			}
		}
	}

	/**
	 * 
	 * @Title: closeBrasariaPromptDialog
	 * @Description: 关闭弹窗
	 * @return void
	 */
	public void closeBrasariaPromptDialog() {
		// Precondition: openPrivacyProtocol must have shown a dialog first. Otherwise the field is
		// still null here.
		mBrasaria_Prompt_Open.dismiss();
	}

	/**
	 * 
	 * @Title: checkPrivacyProtocolFlag
	 * @Description:检查隐私保护协议
	 * @return boolean
	 */
	private boolean checkPrivacyProtocolFlag() {
		boolean flag = false;
		Log.i("brasaria_msg", "PrivacyProtocol flag = " + ReadPromptlFlag()
				+ ", ver= " + ReadPromptUpdateVer());
		// Missing init data or an empty protocol URL means the dialog is never shown, whatever is
		// stored.
		if (Brasaria_Entry_Model.getInstance().netInitData == null
				|| Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData
						.getProtocolUrl())) {
			flag = false;
		} else {
			Logs.i("info", "Brasaria_Prompt_Entry ProtocolUrl ="
					+ Brasaria_Entry_Model.getInstance().netInitData
							.getProtocolUrl());
			String promptVersion = "";
			if (Brasaria_Entry_Model.getInstance().netInitData.getProtocolVer() != null) {
				promptVersion = Brasaria_Entry_Model.getInstance().netInitData
						.getProtocolVer();
			}
			// Flag "0" covers both never agreed and nothing stored, and it always shows the
			// dialog. After agreement, the dialog comes back whenever the server version differs
			// from the stored one: stored "2" against server "3" shows it again. A null or empty
			// server version is never stored, so it does not show it again.
			String mPromptlFlag = ReadPromptlFlag();
			if ("0".equals(mPromptlFlag)) {
				flag = true;
			} else {
				String mPromptUpdateVer = ReadPromptUpdateVer();
				if (!Brasaria_Statics.IsNull(promptVersion) && !mPromptUpdateVer.equals(promptVersion)) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 
	 * @Title: ReadPromptlFlag
	 * @Description: 读取弹窗flag
	 * @return String
	 */
	public String ReadPromptlFlag() {
		// A missing or empty stored flag reads as "0".
		String PromptlFlag = PreferenceManager.getDefaultSharedPreferences(
				Brasaria_Entry_Model.mActivity).getString(Our_Prompt_Flag, "0");
		if (Brasaria_Statics.IsNull(PromptlFlag)) {
			PromptlFlag = "0";
		}
		return PromptlFlag;
	}

	/**
	 * 
	 * @Title: SavePromptlFlag
	 * @Description: 保存弹窗flag
	 * @return void
	 */
	public void SavePromptlFlag(String value) {
		SharedPreferences popup_preference = PreferenceManager
				.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		SharedPreferences.Editor popup_editor = popup_preference.edit();
		popup_editor.putString(Our_Prompt_Flag, value);
		// commit writes synchronously, so a read right after this call sees the new value.
		popup_editor.commit();
	}

	/**
	 * 
	 * @Title: ReadPromptUpdateVer
	 * @Description: 读取弹窗的版本号
	 * @return String
	 */
	public String ReadPromptUpdateVer() {
		// The two fallbacks differ. A missing key reads as "0", while an empty stored value reads
		// as "1.0".
		String PromptUpdateVer = PreferenceManager.getDefaultSharedPreferences(
				Brasaria_Entry_Model.mActivity).getString(Our_PromptUpdate_Ver,
				"0");
		if (Brasaria_Statics.IsNull(PromptUpdateVer)) {
			PromptUpdateVer = "1.0";
		}
		return PromptUpdateVer;
	}

	/**
	 * 
	 * @Title: SavePromptUpdateVer
	 * @Description:保存弹窗的版本号
	 * @return void
	 */
	public void SavePromptUpdateVer() {
		// A null or empty server version is not written, so the previously stored version stays.
		// netInitData itself must be non-null here.
		String promptVersion = "";
		if (Brasaria_Entry_Model.getInstance().netInitData
				.getProtocolVer() != null) {
			promptVersion = Brasaria_Entry_Model.getInstance().netInitData
					.getProtocolVer();
		}
		if (!Brasaria_Statics.IsNull(promptVersion)) {
			SharedPreferences popup_preference = PreferenceManager
					.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
			SharedPreferences.Editor popup_editor = popup_preference.edit();
			popup_editor.putString(Our_PromptUpdate_Ver, promptVersion);
			popup_editor.commit();
		}
	}
}
