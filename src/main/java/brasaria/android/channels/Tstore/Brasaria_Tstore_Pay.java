/*
 * Declares the callback interface through which payment and query outcomes reach the caller, plus
 * two type codes for consumable and subscription items. The pay and query entry points here have
 * empty bodies and never call the listener. The Google channel's pay code takes this same listener
 * type and reports a rejected repeat click through PayRepeatClick with code -1.
 */
package brasaria.android.channels.Tstore;

import android.app.Activity;

import java.util.Timer;

public class Brasaria_Tstore_Pay 
{
	private static String TAG = "Brasaria_TStore_Pay";

	/**
	 * Passed as propType to choose the product kind; startPay here ignores the value.
	 */
	public static final int INAPP_TYPE = 0;
	/**
	 * Subscription code; like INAPP_TYPE it is only a convention for callers and is not checked
	 * here.
	 */
	public static final int SUBS_TYPE  = 1;

	public static boolean isPayExecute = false;
	public static Timer mTimer = null;

	// ----------------------------------------------------------------------
	// --------------------------- 提供充值接口 ---------------------------
	// ----------------------------------------------------------------------
	/**
	 * 充值接口，当前不做任何处理
	 * 
	 * @param activity
	 * @param propId
	 *            商品ID
	 * @param propType
	 *            商品的类型，消耗品：INAPP_TYPE，包月商品：SUBS_TYPE
	 * @param extra
	 *            商品附加属性
	 * @param listener
	 *            支付结果回调接口
	 */
	public static void startPay(final Activity activity, final String propId,int propType,final String extra, final TstorePayListener listener) {
	}
	
	// ----------------------------------------------------------------------
	// --------------------------- 提供查询接口 ---------------------------
	// ----------------------------------------------------------------------
	/**
	 * 查询接口，当前不做任何处理
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void startQuery(final Activity activity, final TstorePayListener listener) {
	}

	// 支付和查询结果回调的接口
	public interface TstorePayListener {

		
		// 支付成功页面
		public void PayOrderSuccess(int RESULT_CODE, String storeCode,String extra);

		// 支付成功
		public void paySuccess(int RESULT_CODE, String storeCode,String extra, String extra2);

		// 查询成功
		public void querySuccess(String storeCode,String extra, String extra2);

		// 重复点击
		public void PayRepeatClick(int RESULT_CODE, String storeCode, String extra);

		// 支付失败
		public void payFail(int RESULT_CODE, String storeCode, String extra, int statusCode,String errorMessage);

	}
	
	
}
