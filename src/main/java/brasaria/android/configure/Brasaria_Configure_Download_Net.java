/*
 * Downloads a configuration file from a URL to a local path on a background thread and reports the
 * outcome through OnCompleteListener. start checks the URL, and net_execute runs GetData off the
 * UI thread. net_execute then posts the "1" or "0" result to the UI thread, wraps it in a Message
 * and sends it through the handler made in the constructor, whose callback treats "1" as success.
 * The constructor's UI runnable must run before the result is posted, or no callback fires.
 */
package brasaria.android.configure;

import android.content.Context;
import android.os.Message;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Configure_Download_Net {
	private Context mContext;
	private OnCompleteListener mOnCompleteListener;
	private Brasaria_Handler mBrasaria_Handler;
	private String mFilePath;
	private String mConfigureUrl;
	
	public Brasaria_Configure_Download_Net(Context context, String filePath, String url, OnCompleteListener listener ){
		mContext = context;
	    mFilePath = filePath;
	    mConfigureUrl = url;
	    mOnCompleteListener = listener;
	    
		// The handler is created on the UI thread; the download's result is handed to it there, after
		// this runnable.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}
	
	/**
	 * An empty URL fails at once with -2, on the caller's thread; a failed download reports -1.
	 */
	public synchronized void start(){
		if(Brasaria_Statics.IsNull(mConfigureUrl))
  			mOnCompleteListener.onComplete_Fail(-2);
		else
			net_execute(mConfigureUrl,mFilePath);
	}
	
	/**
	 * params[0] is the URL and params[1] the target file path, matching the order start passes
	 * them.
	 */
	private void net_execute(final String... params){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = GetData(params[0], params[1]);
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the handler is still null, the result is dropped and neither listener
						// method is called.
						if(mBrasaria_Handler != null){
			    			Message msg = new Message();
			    			msg.obj = result;
			    			// The callback is set just before sendMessage, so this message is
			    			// handled with this request's listener logic.
			    			mBrasaria_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {
								@Override
								public void handlerCallBack(String data) {
									Logs.i("info", "GetData res ="+data);
									if("1".equals(data))
										mOnCompleteListener.onComplete_Success(0);
									else
										mOnCompleteListener.onComplete_Fail(-1);
								}
							});
			    			mBrasaria_Handler.sendMessage(msg);
						}
					}
				});
			}
		}).start();
	}
	
    private String GetData(String url, String filePath){
    	// Stays "0" unless downLoadFiles returns true; a false return or any exception leaves "0",
    	// which the callback reports as -1.
    	String res = "0";
    	try {
    		Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			if(go_http.downLoadFiles(url, null, false, null, filePath, 0)){
				res = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return res;
    }
	
    /**
     * Success always receives 0; failure receives -2 or -1.
     */
    public interface OnCompleteListener {
		public void onComplete_Success(int result);
		public void onComplete_Fail(int result);
	}
}
