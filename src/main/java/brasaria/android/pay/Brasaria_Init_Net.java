/*
 * Runs the network initialization request on a worker thread and reports the outcome to a
 * caller-supplied callback on the UI thread. start builds the request parameters and launches the
 * worker, and GetData tries each configured init URL in order until one response decrypts and
 * parses. The result string then goes back to the UI thread, where Response clears the busy flag
 * and calls InitSuccess or InitFail with the current flag. bStart keeps a second start from
 * launching while one request is in flight.
 */
package brasaria.android.pay;

import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 *
 * @描述:用于初始化网络数据
 */
public class Brasaria_Init_Net {

	public interface Init_Net_callback{
		public void InitSuccess(int flag);
		public void InitFail(int flag);
	}
	//FLAG 用于识别全局哪里来的请求
	public static int INIT_NET_INIT = 0;
	public static int INIT_NET_LOGIN = 1;
	public static int INIT_NET_LOGIN_USERINFO = 2;
	public static int INIT_NET_PAY = 3;
	public static int INIT_NET_SwittchLogin = 4;
	public static int INIT_NET_PrivacyProtocol = 5;
	/**
	 * This value is reported back in the callback. setflag can change it while a request runs, so
	 * the callback carries the latest value, not necessarily the one passed to start.
	 */
	private int mFlag = INIT_NET_INIT; 
	private Init_Net_callback mCallback;
	public boolean bStart = false;
	private Brasaria_Go_Http mBrasaria_Go_Http;
	private Brasaria_Handler mBrasaria_Handler;

	/**
	 * 构造函数
	 */
	public Brasaria_Init_Net(Init_Net_callback mcallback){
		mCallback = mcallback;
		// runOnUiThread runs this at once when the constructor is already on the UI thread and
		// otherwise queues it.
		Brasaria_Entry_Model.mActivity.runOnUiThread (new Runnable() {
			public void run() {
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}
  
	/**
	 * @param nFlag:标识
	 */
	public void start(int nFlag) {		
		// While a request is in flight, further calls return without any callback.
		if(!bStart)
		{		
			if(Brasaria_Entry_Model.getInstance().localInitData.initUrl == null)
			{
				// With no init URLs configured, the failure is reported synchronously with nFlag,
				// and bStart and mFlag are left unchanged.
				mCallback.InitFail(nFlag);
			}
			else
			{
				bStart = true;
				String strParam = Brasaria_Entry_Model.getInstance().getRequestParams(0, null);
				mFlag = nFlag;
				net_execute(strParam);
			}
		}
	}

	private void net_execute(final String... params) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// GetData blocks this worker thread through every HTTP attempt and pause.
				final String strResult = GetData(params[0], "");
				// 在UI线程上交给handler，此时构造函数提交的创建handler已执行
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// If the handler has not been created, no message is sent and no callback
						// follows.
						if (mBrasaria_Handler != null) {
							Message msg = new Message();
							msg.obj = strResult;
							mBrasaria_Handler.setHandlerCallback (new Brasaria_Handler.Brasaria_HandlerCallBack() {
								
								@Override
								public void handlerCallBack(String callBack) {
									Response(callBack);
								}
							});
							mBrasaria_Handler.sendMessage(msg);
						}
					}
				});
				
			}
		}).start();
	}
	
	/**
	 * 设置标志
	 */
	public void setflag(int nflag){
		mFlag = nflag;
	}
	
	/**
	 * 是否正在访问初始化
	 */
	public boolean getStart_Stype(){
		return bStart;
	}
   /**
	* 通信处理
	* */
	private String GetData(String req, String Url) {
        String result = "FAIL";
        // An empty initUrl array skips the loop and returns "FAIL".
        int i = 0,len = Brasaria_Entry_Model.getInstance().localInitData.initUrl.length;
		for(i = 0;i<len;i++){
			mBrasaria_Go_Http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			String HttpResult=mBrasaria_Go_Http.Get_HttpString(Brasaria_Entry_Model.getInstance().localInitData.initUrl[i], 
					req, false, true,Brasaria_Statics.getHeader(),0);
            if(Brasaria_Statics.IsNull(HttpResult)){
                try {
                    JSONObject mJsonObject = new JSONObject();
                    mJsonObject.put("flag",mFlag+"");
                    mJsonObject.put("message", "sdk net init result is null");
                    mJsonObject.put("errorUrl",mBrasaria_Go_Http.URL);
                    mJsonObject.put("errorMsg",mBrasaria_Go_Http.errorMsg);
                    mJsonObject.put("errorCode",mBrasaria_Go_Http.mErrorCode);
                    
                    HashMap<String, Object> paramsmap=new HashMap<String, Object>();
                    paramsmap.put("eventKey", "SdkNetInitFail");
                    paramsmap.put("eventParams", mJsonObject.toString());
                    // Each failed attempt is reported as an SdkNetInitFail event before the loop
                    // moves to the next URL.
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118","sdk-act",paramsmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // The response is DES-decrypted and handed to the model's parser. The first URL
                // whose result parses returns "SUCCESS" at once and skips the pause below.
                if(Brasaria_Entry_Model.getInstance().
	    	                    parseNetInitData(DK_CreateSecret.DecryptByDESFromStringKey(HttpResult,Brasaria_Statics.SecretKey))){

	    			 result = "SUCCESS";
	    			 return result;
	    		 }
                else{
                    try {
                        JSONObject mJsonObject = new JSONObject();
                        mJsonObject.put("flag",mFlag+"");
                        mJsonObject.put("message", "sdk net init result des is error or parse netinitdata is error");
                        mJsonObject.put("errorUrl",mBrasaria_Go_Http.URL);
                        mJsonObject.put("errorMsg",mBrasaria_Go_Http.errorMsg);
                        mJsonObject.put("errorCode",mBrasaria_Go_Http.mErrorCode);
                        mJsonObject.put("responseData",HttpResult);

                        HashMap<String, Object> paramsmap=new HashMap<String, Object>();
                        paramsmap.put("eventKey", "SdkNetInitFail");
                        paramsmap.put("eventParams", mJsonObject.toString());
                        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118","sdk-act",paramsmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
			// Pauses 500 ms after each failed URL, including the last. For example, three URLs
			// that all fail add 1500 ms before "FAIL" is returned.
			try{Thread.sleep(500);}catch(InterruptedException e){e.printStackTrace();}
		}
		return result;
	}

   /**
	* 通信过后通知相应页面
	* */
	private void Response(String result) {
		// Cleared before notifying so the callback can call start again straight away.
		bStart = false;
		if(("SUCCESS").equals(result)){
			mCallback.InitSuccess(mFlag);
		}
		else{
			mCallback.InitFail(mFlag);
		}
	}
}
