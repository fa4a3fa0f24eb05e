/*
 * Requests initialization settings from a server and hands the reply's data.lowVerData object to a
 * listener. start builds a JSON body holding pCode and clientLowVersion. net_execute sends that
 * body from a background thread, then posts the reply string to the UI thread. There it passes
 * through the handler made in the constructor into Response, which parses it. A handler still null
 * at that point drops the reply, and no callback fires.
 */
package brasaria.android.configure;

import android.content.Context;
import android.os.Message;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Configure_Init_Net {
	private Context mContext;
	private OnCompleteListener mOnCompleteListener;
	private Brasaria_Handler mBrasaria_Handler;
	private String mConfigureInitUrl;
	
	/**
	 * The handler is created on the UI thread; the reply is handed to it there, after this runnable.
	 */
	public Brasaria_Configure_Init_Net(Context context, String configureInitUrl, OnCompleteListener listener ){
		mContext = context;
		mConfigureInitUrl = configureInitUrl;
		mOnCompleteListener = listener;
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}
	
	/**
	 * An empty URL fails at once with -2 on the caller's thread.
	 */
	public void start(){
		JSONObject reqData = new JSONObject();
		Logs.i("info", "Brasaria_Configure_Init_Net start url = " +mConfigureInitUrl);
		if(Brasaria_Statics.IsNull(mConfigureInitUrl))
  			mOnCompleteListener.onComplete_Fail(-2);
		else{
			// If reading either value throws, the request still goes out with whatever fields were
			// already put.
			try {
				reqData.put("pCode", Brasaria_Configure.getInstance().getPCode());
				reqData.put("clientLowVersion", Brasaria_Configure.getInstance().getChannelVersion());
			} catch (Exception e) {}
			net_execute(mConfigureInitUrl,reqData.toString());
		}
	}
	
	private void net_execute(final String... params){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = GetData(params[0], params[1]);
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mBrasaria_Handler != null){
			    			Message msg = new Message();
			    			msg.obj = result;
			    			mBrasaria_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {
								@Override
								public void handlerCallBack(String data) {
									Response(data);
								}
							});
			    			mBrasaria_Handler.sendMessage(msg);
						}
					}
				});
			}
		}).start();
	}
	
    private String GetData(String url, String reqData){
    	// On any exception this "0" is returned; Response then fails to parse it as a JSON object
    	// and reports -1.
    	String res = "0";
    	try {
    		Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
    		StringBuilder toSendReq = new StringBuilder();
			// The JSON text is appended as is, e.g. a body {"pCode":"x"} becomes
			// jsonStr={"pCode":"x"}.
			toSendReq.append("jsonStr").append("=").append(reqData);
			res = go_http.Get_HttpString(url, toSendReq.toString(), false, true, Brasaria_Statics.getHeader(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return res;
    }
	
	private void Response(String data){
		// A reply that IsNull accepts fails with -1 without parsing.
		if(Brasaria_Statics.IsNull(data)){
  			mOnCompleteListener.onComplete_Fail(-1);
  		}else{
  			try {
					JSONObject res = new JSONObject(data);
					// getString throws when errorCode is absent, which the catch turns into -1;
					// only the exact string "0" counts as success.
					String errorCode = res.getString("errorCode");
					if("0".equals(errorCode)){
						// getJSONObject throws when data or lowVerData is missing or not an
						// object, so those replies end in the catch with -1.
						JSONObject lowVerData = res.getJSONObject("data").getJSONObject("lowVerData");
						if(lowVerData != null){
							mOnCompleteListener.onComplete_Success(0, lowVerData);
						}else{
							mOnCompleteListener.onComplete_Fail(-1);
						}
					}else{
						mOnCompleteListener.onComplete_Fail(-1);
					}
				} catch (Exception e) {
					mOnCompleteListener.onComplete_Fail(-1);
				} 
  		}
	}
	
    /**
     * Success always passes 0 with the lowVerData object; failure passes -2 for an empty URL or -1
     * otherwise.
     */
    public interface OnCompleteListener {
		public void onComplete_Success(int result, JSONObject lowVerData);
		public void onComplete_Fail(int result);
	}
}
