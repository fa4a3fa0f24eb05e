package brasaria.android.pay;

import android.os.Handler;
import android.os.Message;

/** Handler of the creating (UI) thread that hands a network result text to one callback. */
public class Brasaria_Handler extends Handler {

	public interface Brasaria_HandlerCallBack {
		public void handlerCallBack(String data);
	}

	private Brasaria_HandlerCallBack mCallBack;

	public void setHandlerCallback(Brasaria_HandlerCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void handleMessage(Message msg) {
		if (mCallBack != null) {
			mCallBack.handlerCallBack((String) msg.obj);
		}
	}
}
