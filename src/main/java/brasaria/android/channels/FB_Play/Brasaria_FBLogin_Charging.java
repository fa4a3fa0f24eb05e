/*
 * Wraps the Facebook SDK for login, platform auth, account binding and social commands. Init must
 * run first: it creates the callback manager on which the login, share and game-request callbacks
 * are registered. onActivityResultBrasariaPay must then forward activity results so that those
 * callbacks fire. Login, SwitchAccount and BindAccount set the ISChange and IsBindAccount flags
 * and start the same Facebook login. The shared login callback reads those flags to choose between
 * a platform auth and a bind, each run on a new thread, and social command results go to the
 * spreads callback under the command name.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.channels.USNet.Brasaria_US_Binding;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.channels.USNet.Brasaria_US_UnBinding;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Facebook channel. After Facebook login it either trades the token for a platform token or binds
 * the Facebook account, depending on the entry point. It also runs the Facebook social commands
 * (share, friend info and lists, invitations), whose results go to the spreads callback.
 */
public class Brasaria_FBLogin_Charging {
	/**
	 * Platform id sent with every auth, bind and unbind request this class makes.
	 */
	public final static String userPlatformId = "0231";
	/**
	 * Receives login and switch results without a null check, so it must be set through
	 * SetLoginCallback before a login completes.
	 */
	private FBLib_Login_callback mFBLib_Login_callback;
	/**
	 * Null until Init, so onActivityResultBrasariaPay needs Init to have run.
	 */
	private CallbackManager mCallbackManager;
	private ShareDialog mShareDialog;
	private GameRequestDialog mGameRequestDialog;
	//USNET LOGIN AUTH
	private Brasaria_US_LoginAuth mLoginAuth = null;
	private Brasaria_US_UnBinding mBrasaria_US_UnBinding;
	private Brasaria_US_Binding mBrasaria_US_Binding = null;
	/**
	 * Set by BindAccount. Both bind result paths call it directly.
	 */
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = null;
	/**
	 * True only after SwitchAccount and handed back with each login result, so the caller can tell
	 * a switch from a first login. BindAccount leaves it unchanged.
	 */
	private boolean ISChange = false;
	/**
	 * Picks the branch in the shared login callback: bind when true, platform auth when false.
	 */
	private boolean IsBindAccount = false;
	/**
	 * The share command running, and the edge and cursors of the last friend list (for the
	 * _next/_previous commands).
	 */
	private String mShareType = "";
	/**
	 * Updated together with the cursors after each list reply, so _next and _previous page the
	 * same edge as the last list fetched.
	 */
	private String mFriendListEdge = "me/friends";
	/**
	 * Null until a list reply carries paging.cursors. After that, _next reads its "after" value
	 * and _previous its "before" value.
	 */
	private JSONObject mFriendListCursors = null;

	public interface FBLib_Login_callback {
		public void LoginSuccess(boolean isChange, String token, String data);

		public void LoginFail(boolean isChange, int code, String data);
	}

	public void Init() {
		// The manager must exist before the login, share and request callbacks are registered on
		// it below.
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, mFacebookCallback);
		// Both dialogs are built on the activity held at the time of Init.
		mShareDialog = new ShareDialog(Brasaria_Entry_Model.mActivity);
		mShareDialog.registerCallback(mCallbackManager, mShareCallback);
		mGameRequestDialog = new GameRequestDialog(Brasaria_Entry_Model.mActivity);
		mGameRequestDialog.registerCallback(mCallbackManager, mGameRequestCallback);
	}

	public void SetLoginCallback(FBLib_Login_callback callback) {
		mFBLib_Login_callback = callback;
	}

	/**
	 * FB 登录
	 */
	public boolean Login() {
		// A plain login clears both flags, so the callback does a platform auth reported as a
		// first login.
		ISChange = false;
		IsBindAccount = false;
		fb_login();
		return true;
	}

	public void SwitchAccount() {
		ISChange = true;
		IsBindAccount = false;
		fb_login();
	}

	/**
	 * The outcome comes through the listener. The return value is always true.
	 */
	public boolean BindAccount(Brasaria_FBPlay_Charging.OnBindCompleteListener Listener) {
		mOnBindCompleteListener = Listener;
		// Only this flag changes; ISChange keeps the value from the last Login or SwitchAccount.
		IsBindAccount = true;
		fb_login();
		return true;
	}

	private void fb_login() {
		// Asks for the public profile and the friend list, which the GetFriendInfo and
		// FB_GetFriendList commands query.
		LoginManager.getInstance().logInWithReadPermissions(Brasaria_Entry_Model.mActivity, Arrays.asList("public_profile", "user_friends"));
	}

	/**
	 * FB 退出登录
	 */
	public void logout() {
		LoginManager.getInstance().logOut();
		// Reports logout success as soon as the SDK call returns; nothing here can fail.
		Brasaria_Statics.LogoutSuccess();
	}

	/**
	 * FB 退出登录
	 * 不回调
	 */
	public void brasaria_logout() {
		// Used by the failed-bind path to drop the Facebook session quietly.
		LoginManager.getInstance().logOut();
	}

	// 生命周期
	public void onStart() {

	}

	public void Destroyed() {

	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		// Without this forwarding, no login, share or game-request callback fires.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With a local image the image is shared, otherwise the net URL with the content as quote.
	 */
	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl) {
		// thirdType and shareTitle are unused. For example, content "hi" with path "/sdcard/a.png"
		// shares the photo, while an empty path shares shareNetUrl with "hi" as the quote.
		if (!TextUtils.isEmpty(shareLocalImgPath)) {
			Channel_Spreads("PhotoShare", shareLocalImgPath);
		} else {
			Channel_Spreads("share", shareNetUrl, shareContent);
		}
	}

	/**
	 * Commands: ("Login"); ("share", url[, quote]) and ("PhotoShare", imagePath) answer "0"
	 * success / "1" fail; ("GetFriendInfo"[, userId]) answers the profile JSON;
	 * ("Friend_Invitation", message[, title]) answers {requestId, to}; the FB_GetFriendList
	 * commands answer the list JSON, the _after/_before ones take a cursor. Failures of the JSON
	 * answers are "". Results come back through the spreads callback under the command name.
	 */
	public String Channel_Spreads(String... data) {
		// data must hold at least the command name.
		String cmd = data[0];
		// A missing second argument becomes empty, so ("GetFriendInfo") queries "me".
		String arg = data.length > 1 ? data[1] : "";
		Logs.i("info", "FB Channel_Spreads " + cmd);
		if (cmd.equals("Login")) {
			Login();
		} else if (cmd.equals("share") || cmd.equals("PhotoShare")) {
			ShareContent content;
			if (cmd.equals("share")) {
				// An empty URL leaves the content URL null. The quote is the third argument when
				// one is given.
				content = new ShareLinkContent.Builder().setContentUrl(TextUtils.isEmpty(arg) ? null : Uri.parse(arg))
						.setQuote(data.length > 2 ? data[2] : null).build();
			} else {
				content = new SharePhotoContent.Builder()
						.addPhoto(new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(arg))).build()).build();
			}
			// Kept so the share callback reports under the command that opened the dialog; a new
			// share overwrites it.
			mShareType = cmd;
			mShareDialog.show(content);
		} else if (cmd.equals("GetFriendInfo")) {
			graph(cmd, TextUtils.isEmpty(arg) ? "me" : arg, null, null);
		} else if (cmd.equals("Friend_Invitation")) {
			// The result comes back through mGameRequestCallback under "Friend_Invitation".
			mGameRequestDialog.show(new GameRequestContent.Builder().setMessage(arg)
					.setTitle(data.length > 2 ? data[2] : null).build());
		} else if (cmd.equals("FB_GetFriendList_next") || cmd.equals("FB_GetFriendList_previous")) {
			// These two are tested before the general FB_GetFriendList prefix, which would
			// otherwise catch them. With no stored cursor the command answers "" at once and sends
			// no request.
			String cursor = cmd.endsWith("_next") ? "after" : "before";
			if (mFriendListCursors == null || TextUtils.isEmpty(mFriendListCursors.optString(cursor))) {
				spreads(cmd, "");
			} else {
				graph(cmd, mFriendListEdge, cursor, mFriendListCursors.optString(cursor));
			}
		} else if (cmd.startsWith("FB_GetFriendList")) {
			// For example, FB_GetFriendList_taggable_after with cursor X requests
			// me/taggable_friends with after=X. A plain FB_GetFriendList sends no cursor.
			String edge = cmd.contains("_taggable") ? "me/taggable_friends" : cmd.contains("_invitable") ? "me/invitable_friends" : "me/friends";
			String cursor = cmd.endsWith("_after") ? "after" : cmd.endsWith("_before") ? "before" : null;
			graph(cmd, edge, cursor, arg);
		}
		// The return value is always "". Real results arrive later through the spreads callback.
		return "";
	}

	private void graph(final String cmd, final String path, String cursorName, String cursor) {
		// Uses the current access token. The callback runs when the asynchronous Graph request
		// completes.
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), path, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				// With no JSON object in the response, the command answers "".
				JSONObject json = response.getJSONObject();
				// Only list commands change the paging state. A reply without paging sets the
				// cursors to null, so later _next and _previous answer "".
				if (json != null && cmd.startsWith("FB_GetFriendList")) {
					mFriendListEdge = path;
					mFriendListCursors = json.optJSONObject("paging") == null ? null : json.optJSONObject("paging").optJSONObject("cursors");
				}
				spreads(cmd, json == null ? "" : json.toString());
			}
		});
		Bundle params = new Bundle();
		// At most one cursor parameter, named "after" or "before"; none for a first page or for
		// GetFriendInfo.
		if (cursorName != null) {
			params.putString(cursorName, cursor);
		}
		request.setParameters(params);
		request.executeAsync();
	}

	private void spreads(String key, String value) {
		Logs.i("info", "FB spreads " + key + " = " + value);
		// Results are dropped when the game has set no spreads callback.
		if (Brasaria_Statics.mSpreadsCallBack != null) {
			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(key, value);
		}
	}

	private FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			Logs.i("info", "FB share postId = " + result.getPostId());
			// Success answers "0"; cancel and error both answer "1".
			spreads(mShareType, "0");
		}

		@Override
		public void onCancel() {
			spreads(mShareType, "1");
		}

		@Override
		public void onError(FacebookException error) {
			Logs.i("info", "FB share error = " + error.getMessage());
			spreads(mShareType, "1");
		}
	};

	private FacebookCallback<GameRequestDialog.Result> mGameRequestCallback = new FacebookCallback<GameRequestDialog.Result>() {
		@Override
		public void onSuccess(GameRequestDialog.Result result) {
			JSONObject json = new JSONObject();
			// If building fails partway, whatever was already put is still sent.
			try {
				json.put("requestId", result.getRequestId());
				json.put("to", new JSONArray(result.getRequestRecipients()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			spreads("Friend_Invitation", json.toString());
		}

		@Override
		public void onCancel() {
			// Cancel and error both answer an empty string.
			spreads("Friend_Invitation", "");
		}

		@Override
		public void onError(FacebookException error) {
			Logs.i("info", "FB game request error = " + error.getMessage());
			spreads("Friend_Invitation", "");
		}
	};

	/**
	 * Login, change-login and bind all use this callback, because all three start the same
	 * Facebook login.
	 */
	private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			Logs.i("info", "FB login onSuccess");
			// The new map replaces any earlier one and holds the Facebook token and user id; the
			// bind request is handed this map.
			Brasaria_Statics.IsExecute = false;
			Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
			Brasaria_Statics.mHashMap_Login.put("accessToken", loginResult.getAccessToken().getToken());
			Brasaria_Statics.mHashMap_Login.put("userId", loginResult.getAccessToken().getUserId());
			if (!IsBindAccount) {
				loginCheck(userPlatformId);
			} else {
				// The bind request runs on a new thread and reports through
				// mOnBindUsCompleteListener.
				mBrasaria_US_Binding = new Brasaria_US_Binding(Brasaria_Entry_Model.mActivity, userPlatformId, Brasaria_Statics.mHashMap_Login, mOnBindUsCompleteListener);
				new Thread(Bindcheck).start();
			}
		}

		@Override
		public void onCancel() {
			LoginFail();
		}

		@Override
		public void onError(FacebookException error) {
			Logs.i("info", "FB login onError " + error.getMessage());
			LoginFail();
		}

		/**
		 * Like the other platforms: code 0 for a login, 10 with the login-error text for a bind.
		 */
		private void LoginFail() {
			if (!IsBindAccount) {
				mFBLib_Login_callback.LoginFail(ISChange, 0, null);
			} else {
				mOnBindCompleteListener.onComplete_Fail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
			}
		}
	};

	/*USNET LOGIN*/
	/**
	 * 登录
	 */
	public void loginCheck(String userplatformId) {
		Brasaria_Statics.IsExecute = false;
		// Only one auth request runs at a time. Calls made while mLoginAuth is set are ignored.
		if (mLoginAuth == null) {
			// The loading view stays until the auth reports. Both result branches clear
			// mLoginAuth, so a later login can start.
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "", false);
			mLoginAuth = new Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId,
					new Brasaria_US_LoginAuth.OnCompleteListener() {
						@Override
						public void onComplete_Success(String brasaria_token, String userinfo) {
							Brasaria_Loading.stop_Loading();
							mLoginAuth = null;
							mFBLib_Login_callback.LoginSuccess(ISChange, brasaria_token, userinfo);//登陆成功
						}

						@Override
						public void onComplete_Fail(int code, String message) {
							Brasaria_Loading.stop_Loading();
							mLoginAuth = null;
							mFBLib_Login_callback.LoginFail(ISChange, code, message);//登陆失败
						}
					});
			//启动登录线程
			new Thread(check).start();
		}
	}

	/**
	 * Reads mLoginAuth when the thread runs; loginCheck sets it before starting the thread.
	 */
	private Runnable check = new Runnable() {
		@Override
		public void run() {
			mLoginAuth.start();
		}
	};

	private Runnable Bindcheck = new Runnable() {
		@Override
		public void run() {
			mBrasaria_US_Binding.start();
		}
	};

	private Runnable unBindcheck = new Runnable() {
		@Override
		public void run() {
			mBrasaria_US_UnBinding.start();
		}
	};

	/**
	 * Shows the loading view, then passes the listener straight to the unbind request. Closing the
	 * view is left to that listener.
	 */
	public void unBind(String userid, Brasaria_US_UnBinding.OnUnBindUsCompleteListener mOnUnBindUsCompleteListener) {
		Logs.i("info", "unBind  userid:" + userid);
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
		mBrasaria_US_UnBinding = new Brasaria_US_UnBinding(Brasaria_Entry_Model.mActivity, userPlatformId, userid, mOnUnBindUsCompleteListener);
		new Thread(unBindcheck).start();
	}

	private Brasaria_US_Binding.OnBindUsCompleteListener mOnBindUsCompleteListener = new Brasaria_US_Binding.OnBindUsCompleteListener() {

		@Override
		public void onComplete_Success() {
			// Clearing the field lets a later bind create a fresh request.
			mBrasaria_US_Binding = null;
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Success();
		}

		@Override
		public void onComplete_Fail(int code, String message) {
			mBrasaria_US_Binding = null;
			// A failed bind also signs out of Facebook, without the logout callback.
			brasaria_logout();
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Fail(code, message);
		}
	};
}
