/*
 * Callbacks the game implements for payment results, each with a code, order id and prop id.
 */
package brasaria.android.callback;

/** The game's payment callbacks. */
public interface Brasaria_PaymentCallBack {
	public void Brasaria_PaymentSuccess(int code, String orderId, String propId);

	public void Brasaria_OrderSuccess(int code, String orderId, String propId);

	public void Brasaria_PaymentFail(int code, String orderId, String propId);
}
