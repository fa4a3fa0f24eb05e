package brasaria.android.channels.Google;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

import brasaria.android.channels.Tstore.Brasaria_Tstore_Pay;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/** 
*@see 模块名：				Brasaria_Google_Pay.java
*@see 功能描述：			Google 渠道的充值和查询接口
**/
public class Brasaria_Google_Pay 
{
	public static volatile boolean isPayExecute = false;//是否支付中的标记，防止连续点击造成多次支付
	public static Timer mTimer = null;
	
	/**
	 * 方法名称：startPay
     * 功能描述：充值
     * @param act 
     * @param propid 道具ID
     * @param proptype 道具类型 
     * @param extra 附加信息
     * @param listener 支付结果回调
     **/
	public static void startPay(final Activity act,
			                    final String propid ,
			                    final int proptype,
			                    final String extra ,
			                    final Brasaria_Tstore_Pay.TstorePayListener listener)
	{
		Log.i("msg","startPay isPayExecute == "+isPayExecute);
		
		// A second call within the window is rejected: the listener, if any, gets PayRepeatClick
		// with code -1 and no payment starts.
		if(isPayExecute)
		{	
			if(listener!=null)
			{
				listener.PayRepeatClick(-1, propid, extra);
			}
			return;
		}
		
		isPayExecute = true;
		// The flag is cleared only by this timer, 2000 ms after the accepted call, not by the
		// payment result; the task runs on the Timer thread and clears the flag last, so a call
		// that finds it clear also finds no timer and schedules a new one.
		if(mTimer==null)
		{
			// 2 秒后解除支付中的标记
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					mTimer.cancel();
					mTimer = null;
					isPayExecute = false;
				}
			}, 2000);
		}
		
		// Each accepted call gets a new payUUID, set before the PayStart log so the event carries
		// it.
		Brasaria_Statics.payUUID = UUID.randomUUID().toString();
		Log.i("msg","startPay payUUID == "+Brasaria_Statics.payUUID);
		// Any failure while logging is ignored so the payment still goes ahead.
		try 
		{
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("propId", propid);
			mJsonObject.put("extraInfo", extra);
			mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
			mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
			
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put("eventKey", "PayStart");
			logValue.put("eventParams", mJsonObject.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118","sdk-act", logValue);
		} catch (Exception e) {
		}
		
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() 
			{
				Brasaria_Google_Charging.GooglePay(propid ,proptype, extra , listener);
			}
		});
	}
	
	/**
	 * 方法名称：startQuery
     * 功能描述：查询
     * @param act 
     * @param listener 查询结果回调
     **/
	public static void startQuery(final Activity act , final Brasaria_Tstore_Pay.TstorePayListener listener) 
	{
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Brasaria_Google_Charging.startGoogleQuery(listener);
			}
		});
	}
}
