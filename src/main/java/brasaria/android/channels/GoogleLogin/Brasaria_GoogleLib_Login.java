package brasaria.android.channels.GoogleLogin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Google sign-in through the sign-in client. The sign-in screen answers as request 9001001, which
 * Brasaria_GoogleLogin_Charging reads; this class only starts it and signs out.
 */
public class Brasaria_GoogleLib_Login {
	public static final int RC_SIGN_IN = 9001001;
	private Activity mActivity;
	private GoogleSignInClient mGoogleSignInClient;

	/**
	 * A null activity means the SDK's activity. The web client id comes from the string
	 * default_web_client_id; the server gets an ID token, a server auth code and the e-mail.
	 */
	public void init(Activity activity) {
		mActivity = activity != null ? activity : Brasaria_Entry_Model.mActivity;
		String clientId = Brasaria_GetResId.GetString(mActivity, "default_web_client_id");
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(clientId)
				.requestServerAuthCode(clientId)
				.requestEmail()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
	}

	public void google_login() {
		Logs.i("info", "google_login");
		mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	/**
	 * Signs out first, so the sign-in screen asks for an account again.
	 */
	public void google_changelogin() {
		mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				google_login();
			}
		});
	}

	public void google_signOut() {
		mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				Brasaria_Statics.LogoutSuccess();
			}
		});
	}

	public void google_signOut_nocallback() {
		mGoogleSignInClient.signOut();
	}

	// 生命周期: the sign-in client keeps no connection to open or close
	public void onStart() {
	}

	public void onStop() {
	}

	public void Destroyed() {
	}

	/**
	 * Google Play Games is not part of this channel: achievement commands and their result
	 * (request 9001002) are only logged.
	 */
	public String Channel_Spreads(String... data) {
		Logs.i("info", "GoogleLib Channel_Spreads not handled: " + data[0]);
		return "";
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logs.i("info", "GoogleLib onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
	}
}
