package brasaria.android.channels.ad;

/**
 * Ad events reported to the game by the ad plugin (Brasaria_3rd_ad) and by Brasaria_Base_AD's
 * test dialog.
 */
public interface Brasaria_Base_AD_CallBackListener {
	void PreparedSuccess();

	void PreparedFailed();

	void Show();

	void ShowFailed();

	void Clicked();

	void VideoAdCompleted();

	void Closed();
}
