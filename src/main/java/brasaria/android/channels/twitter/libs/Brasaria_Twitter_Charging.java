/*
 * Wraps the Twitter SDK for login and tweet sharing inside the host activity held in
 * Brasaria_Entry_Model.mActivity. Init reads the consumer key and secret from the app's manifest
 * meta-data and initializes the SDK, so it must run before any login or share. Login starts a
 * TwitterAuthClient authorization and passes the session token, secret and id either to a
 * registered login callback or to Brasaria_Statics. Sharing goes from GoSnsShare or
 * Channel_Spreads to share_twitter, which launches the tweet composer for a result. The host must
 * forward activity results to onActivityResultBrasariaPay, which completes authorization and
 * reports the share outcome.
 */
package brasaria.android.channels.twitter.libs;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.core.content.FileProvider;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.util.HashMap;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * @descript twitter 
 */
public class Brasaria_Twitter_Charging {
	/**
	 * These request codes route activity results back in onActivityResultBrasariaPay.
	 */
	public static final int TWEET_COMPOSER_REQUEST_CODE = 1010150;
	public static final int TWEET_LOGIN_REQUEST_CODE = 1010151;
	/**
	 * Replaced on every login attempt; kept so a pending authorization can be cancelled and so
	 * activity results can be forwarded to it.
	 */
	private TwitterAuthClient mTwitterAuthClient;

	private String ShareMsg;
	private String ShareImagefile;
	private String consumer_key;
	private String consumer_secret;

	/**
	 * Static, so the outcome reported in onActivityResultBrasariaPay carries the type of the most
	 * recent share made by any instance.
	 */
	public static String ShareType;
	/**
	 * Share type codes: "1" text only, "2" image only, "3" text plus image.
	 */
	public static final String Share_type_msg = "1";
	public static final String Share_type_image = "2";
	public static final String Share_type_msgimage = "3";

	private static final String Log_Tag = "TWwitter_Share >>";
	private static final String Meta_Consumer_Key = "consumer_key";
	private static final String Meta_Consumer_Secret = "consumer_secret";
	/**
	 * Platform id handed to Brasaria_Statics.loginCheck when no login callback is registered.
	 */
	private static final String userplatformId = "0325";
	/**
	 * Static, so whichever instance set it last receives every share outcome.
	 */
	public static Brasaria_TwitterShareListener mTwitterShareListener;
	private Brasaria_Twitter_Login_callback mBrasaria_Twitter_Login_callback;

	private int loginTpye = 0; // 0===推特登录
								// 1========twitter的登录接口

	public interface Brasaria_TwitterShareListener {
		public void Brasaria_Success(String type);

		public void Brasaria_Fail(String type);
	}

	public interface Brasaria_Twitter_Login_callback {
		public void LoginSuccess(HashMap<String, String> returnMap);

		public void LoginFail(int type, String msg);
	}

	/**
	 * Stores the share listener, then reads consumer_key and consumer_secret from the
	 * application's manifest meta-data and initializes the Twitter SDK with them.
	 */
	public void Init(Brasaria_TwitterShareListener listtener) {
		mTwitterShareListener = listtener;
		ApplicationInfo Info = null;
		try {
			Info = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(
					Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		consumer_key = Info.metaData.getString(Meta_Consumer_Key);
		consumer_secret = Info.metaData.getString(Meta_Consumer_Secret);
		TwitterConfig config = new TwitterConfig.Builder(Brasaria_Entry_Model.mActivity)
				.twitterAuthConfig(new TwitterAuthConfig(consumer_key, consumer_secret)).build();
		Twitter.initialize(config);
	}

	public void setOnShareListener(Brasaria_TwitterShareListener listtener) {
		mTwitterShareListener = listtener;
	}

	/**
	 * Same initialization as Init(listener) but leaves the current share listener unchanged.
	 */
	public void Init() { // 没回调
		ApplicationInfo Info = null;
		try {
			Info = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(
					Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		consumer_key = Info.metaData.getString(Meta_Consumer_Key);
		consumer_secret = Info.metaData.getString(Meta_Consumer_Secret);
		TwitterConfig config = new TwitterConfig.Builder(Brasaria_Entry_Model.mActivity)
				.twitterAuthConfig(new TwitterAuthConfig(consumer_key, consumer_secret)).build();
		Twitter.initialize(config);
	}

	/**
	 * Once a callback is registered, both login methods report success and failure to it and
	 * return before reaching Brasaria_Statics.
	 */
	public void setBrasaria_Twitter_Login_callback(Brasaria_Twitter_Login_callback call) {
		loginTpye = 1;
		mBrasaria_Twitter_Login_callback = call;
	}

	/**
	 * Stores the request in fields so the result handler can report ShareType, shows the loading
	 * dialog, then starts the composer for a result.
	 */
	private void share_twitter(String type, String shareMsg, String share_image) {
		Logs.i("info", Log_Tag + " twitter start  ");
		ShareType = type;
		ShareMsg = shareMsg;
		ShareImagefile = share_image;
		// The dialog is closed by onActivityResultBrasariaPay when the composer returns.
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.mActivity.getString(
				Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading", "string")), false);
		if (!isTwitterLoggedInAlready()) {
			Logs.i("info", Log_Tag + " twitter loginToTwitter ");
			loginToTwitter();
		} else {
			Logs.i("info",
					Log_Tag + " twitter ShareType = " + ShareType + " ShareMsg = " + ShareMsg + ",ShareImagefile = "
							+ ShareImagefile);
			TweetComposer.Builder builder = new TweetComposer.Builder(Brasaria_Entry_Model.mActivity);
			// An image is attached only for types "2" and "3"; the path must lie inside a
			// FileProvider declared with authority "<package name>.fileprovider", otherwise
			// getUriForFile throws IllegalArgumentException.
			if (ShareType.equals(Share_type_image) || ShareType.equals(Share_type_msgimage)) {
				File myImageFile = new File(ShareImagefile);
				Uri myImageUri = FileProvider.getUriForFile(Brasaria_Entry_Model.mActivity,
						Brasaria_Entry_Model.mActivity.getPackageName() + ".fileprovider", myImageFile);
				Logs.i("info", Log_Tag + " twitter myImageUri= " + myImageUri);
				builder.image(myImageUri);
			}
			builder.text(ShareMsg);
			Intent intent = builder.createIntent();
			// setFlags replaces any flags already on the intent with the read grant, which lets
			// the composer open the content URI.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Brasaria_Entry_Model.mActivity.startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);
		}
		Logs.i("info", Log_Tag + " twitter end  ");
	}

	/**
	 * Cancels any authorization still pending before starting a new one; the SDK callback fires
	 * only after the host forwards the auth activity result to onActivityResultBrasariaPay.
	 */
	public void loginToTwitter() {
		if (mTwitterAuthClient != null) {
			mTwitterAuthClient.cancelAuthorize();
		}
		mTwitterAuthClient = new TwitterAuthClient();
		mTwitterAuthClient.authorize(Brasaria_Entry_Model.mActivity, new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				try {
					String token = result.data.getAuthToken().token;
					String id = (result.data.getId()) + "";
					String tokenSecret = result.data.getAuthToken().secret;
					Logs.i("id:", id);
					// A new map on every success, so values from an earlier session never linger
					// in Brasaria_Statics.
					Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
					Brasaria_Statics.mHashMap_Login.put("token", token);
					Brasaria_Statics.mHashMap_Login.put("tokenSecret", tokenSecret);
					Brasaria_Statics.mHashMap_Login.put("id", id);
					if (mBrasaria_Twitter_Login_callback != null) {
						mBrasaria_Twitter_Login_callback.LoginSuccess(Brasaria_Statics.mHashMap_Login);
						return;
					}
					// Without a callback the session is checked through Brasaria_Statics under
					// platform id "0325".
					Brasaria_Statics.loginCheck(userplatformId);
				} catch (Exception e) {
					e.printStackTrace();
					if (mBrasaria_Twitter_Login_callback != null) {
						// Failure code 10 with an empty message is used both for exceptions while
						// reading the session and for SDK failures.
						mBrasaria_Twitter_Login_callback.LoginFail(10, "");
						return;
					}
					Brasaria_Statics.LoginFail(10, "");
				}
			}

			@Override
			public void failure(TwitterException exception) {
				exception.printStackTrace();
				if (mBrasaria_Twitter_Login_callback != null) {
					mBrasaria_Twitter_Login_callback.LoginFail(10, "");
					return;
				}
				Brasaria_Statics.LoginFail(10, "");
			}
		});
		// Cleared as soon as authorization starts, before its result arrives.
		Brasaria_Statics.IsExecute = false;
	}

	/**
	 * Same flow as loginToTwitter except the no-callback failure path uses the one-argument
	 * Brasaria_Statics.LoginFail; returns true once authorization has started, not when it
	 * succeeds.
	 */
	public boolean Login() {
		if (mTwitterAuthClient != null) {
			mTwitterAuthClient.cancelAuthorize();
		}
		mTwitterAuthClient = new TwitterAuthClient();
		mTwitterAuthClient.authorize(Brasaria_Entry_Model.mActivity, new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				try {
					String token = result.data.getAuthToken().token;
					String id = (result.data.getId()) + "";
					String tokenSecret = result.data.getAuthToken().secret;
					Logs.i("id:", id);
					Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
					Brasaria_Statics.mHashMap_Login.put("token", token);
					Brasaria_Statics.mHashMap_Login.put("tokenSecret", tokenSecret);
					Brasaria_Statics.mHashMap_Login.put("id", id);
					if (mBrasaria_Twitter_Login_callback != null) {
						mBrasaria_Twitter_Login_callback.LoginSuccess(Brasaria_Statics.mHashMap_Login);
						return;
					}
					Brasaria_Statics.loginCheck(userplatformId);
				} catch (Exception e) {
					e.printStackTrace();
					if (mBrasaria_Twitter_Login_callback != null) {
						mBrasaria_Twitter_Login_callback.LoginFail(10, "");
						return;
					}
					Brasaria_Statics.LoginFail(10);
				}
			}

			@Override
			public void failure(TwitterException exception) {
				exception.printStackTrace();
				if (mBrasaria_Twitter_Login_callback != null) {
					mBrasaria_Twitter_Login_callback.LoginFail(10, "");
					return;
				}
				Brasaria_Statics.LoginFail(10);
			}
		});
		Brasaria_Statics.IsExecute = false;
		return true;
	}

	private boolean isTwitterLoggedInAlready() {
		return true;
	}

	public void twitter_logout() {
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
	}

	/**
	 * Unlike twitter_logout, also notifies Brasaria_Statics of the logout.
	 */
	public void logout() {
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		Brasaria_Statics.LogoutSuccess();
	}

	/**
	 * datas[0] selects the action and needs at least one more element. For example
	 * ("twitter_share", "hi", "/p/a.png") shares type "3", ("twitter_share", "hi") shares type "1"
	 * with an empty path, and ("twitter_PhotoShare", "/p/a.png") shares type "2" with an empty
	 * message. Always returns null.
	 */
	public String Channel_Spreads(String... datas) {
		for (String DATA : datas) {
			Logs.i("info", Log_Tag + " Channel_Spreads DATA = " + DATA);
		}
		if (datas[0].equals("twitter_share")) {
			if (datas.length >= 3 && datas[2] != null && !datas[2].equals("")) {
				share_twitter(Share_type_msgimage, datas[1], datas[2]);
			} else {
				share_twitter(Share_type_msg, datas[1], "");
			}
		} else if (datas[0].equals("twitter_PhotoShare")) {
			share_twitter(Share_type_image, "", datas[1]);
		}
		return null;
	}

	/**
	 * Acts only for thirdType 0: an empty or null shareNetUrl, as judged by
	 * Brasaria_Statics.IsNull, gives an image-only share of the local file, otherwise shareContent
	 * is shared with the local image when one is given.
	 */
	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath,
			String shareNetUrl) {
		if (thirdType == 0) {
			if (Brasaria_Statics.IsNull(shareNetUrl)) {
				Channel_Spreads("twitter_PhotoShare", shareLocalImgPath);
			} else {
				Channel_Spreads("twitter_share", shareContent, shareLocalImgPath);
			}
		}
	}


	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		Logs.i("info", " requestCode11 = " + requestCode + " resultCode =  " + resultCode + " data = " + data);
		if (requestCode == Brasaria_Twitter_Charging.TWEET_COMPOSER_REQUEST_CODE) {
			Brasaria_Loading.stop_Loading();
			if (mTwitterShareListener != null) {
				// A non-null result intent counts as a posted tweet; a null one, for example from
				// cancelling, counts as a failure.
				if (data != null) {
					mTwitterShareListener.Brasaria_Success(ShareType);
				} else {
					mTwitterShareListener.Brasaria_Fail(ShareType);
				}
			}
		} else if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE && mTwitterAuthClient != null) {
			// Forwarding is needed for the authorize callback in the login methods to run at all.
			mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}
		// Closes the loading dialog for every request code, including ones this class did not
		// start.
		Brasaria_Loading.stop_Loading();
	}
}
