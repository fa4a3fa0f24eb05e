/*
 * Runs account login, bind, switch, unbind and logout for the game layer. Each call goes to a
 * registered IPlatformAuth provider or, when none is set, through Google Sign-In with an ID token
 * and email. init must run first, since it keeps the Activity and builds the sign-in client.
 * Login, bind and switch record the active flow in currentOperation, then either reuse a cached
 * account or open the sign-in screen. The host must forward the screen's result to
 * onActivityResult, which feeds handleSignInResult. That method uses currentOperation to choose
 * which success or failure event to send through Android2Unity.
 */
package net.cyrara.coc.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import net.cyrara.coc.CocLibrary;
import net.cyrara.coc.CocUtils;
import net.cyrara.coc.spi.IPlatformAuth;

import org.json.JSONObject;

public class AuthManager {
    private static final String TAG = "AuthManager";
    private static AuthManager instance;
    private Context context;
    private Activity activity;
    /**
     * Created on first use by showLoading and reused after that; init resets it to null so a new
     * Activity never reuses a dialog tied to the old one.
     */
    private ProgressDialog progressDialog;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches to pick the sign-in screen's result out of all
     * the results the host forwards.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String OP_BIND = "BIND";
    private static final String OP_SWITCH = "SWITCH";
    private static final String OP_LOGIN = "LOGIN";
    /**
     * Empty until the first login, bind or switch; each new flow overwrites it and nothing clears
     * it.
     */
    private String currentOperation = "";
    /**
     * When non-null, login, bind, unbind, switch and logout are handed to it, and it also receives
     * every forwarded activity result.
     */
    private IPlatformAuth mAuthProvider;

    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.progressDialog = null;

        // Init Google Sign-In with the web client id from resources.
        String webClientId = "";
        // getIdentifier looks the string up by name at runtime and returns 0 when no such resource
        // exists, which leaves webClientId empty.
        int resId = this.context.getResources().getIdentifier("default_web_client_id", "string", this.context.getPackageName());
        if (resId != 0) {
            webClientId = this.context.getString(resId);
        }
        // Without a client id the sign-in client stays null: bind and switch then send a failure
        // event, while login only logs inside googleSignIn.
        if (webClientId.isEmpty()) {
            Log.e(TAG, "default_web_client_id not found in resources! Google Sign-In will not work.");
            return;
        }
        Log.d(TAG, "Using Web Client ID: " + webClientId);
        // requestIdToken is what makes account.getIdToken return a token for the success events;
        // requestEmail supplies the email field.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        this.mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Log.d(TAG, "AuthManager initialized");
    }

    public void setAuthProvider(IPlatformAuth provider) {
        this.mAuthProvider = provider;
        Log.d(TAG, "AuthProvider set: " + (provider != null ? provider.getClass().getName() : "null"));
    }

    private void showLoading() {
        // Skipped when the Activity is gone, because a dialog cannot be shown in a finishing
        // window.
        if (activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(() -> {
            // The dialog is built and shown on the UI thread, and the isShowing check keeps
            // repeated calls from showing it twice.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(true);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    private void hideLoading() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> {
                progressDialog.dismiss();
            });
        }
    }

    public void login() {
        Log.d(TAG, "login called (Internal/Silent)");

        // If a custom provider exists, delegate to it and skip the default Google Sign-In flow.
        if (mAuthProvider != null) {
            mAuthProvider.login(activity);
            return;
        }

        // Set the operation to LOGIN, so handleSignInResult knows it's a background/silent login attempt.
        this.currentOperation = OP_LOGIN;

        // A cached account from an earlier sign-in skips the screen: its ID token may have
        // expired, so silentSignIn refreshes it and handleSignInResult gets that task. Otherwise
        // googleSignIn opens the full sign-in screen.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.context);
        if (account != null && mGoogleSignInClient != null) {
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity, task -> handleSignInResult(task, null));
        } else {
            googleSignIn();
        }
    }

    public void bindAccount(String infoJson) {
        Log.d(TAG, "bindAccount: " + infoJson);
        // Set before validation because sendBindFail sends only while the operation is BIND;
        // without this, the empty-input and parse errors below would be silently dropped.
        this.currentOperation = OP_BIND;

        if (infoJson == null || infoJson.isEmpty()) {
            Log.e(TAG, "infoJson is null or empty in bindAccount");
            sendBindFail("infoJson is null or empty");
            return;
        }

        // If a custom provider exists, delegate to it and skip the default Google Sign-In flow.
        if (mAuthProvider != null) {
            mAuthProvider.bindAccount(activity, infoJson);
            return;
        }

        // 1. Parse JSON to check bindType (Default Logic)
        try {
            JSONObject json = new JSONObject(infoJson);
            // optString returns an empty string for a missing key. {"bindType":"Google"} passes,
            // because the comparison ignores case, while {"bindType":"apple"} fails with
            // "Unsupported bindType: apple".
            String bindType = json.optString("bindType");

            if (!"google".equalsIgnoreCase(bindType)) {
                Log.w(TAG, "Unsupported bindType in bindAccount: " + bindType);
                sendBindFail("Unsupported bindType: " + bindType);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "JSON parse error in bindAccount", e);
            sendBindFail("JSON parse error: " + e.getMessage());
            return;
        }

        // Proceed with Google binding (normal sign-in process)
        if (mGoogleSignInClient == null) {
            Log.e(TAG, "mGoogleSignInClient is null in bindAccount");
            sendBindFail("mGoogleSignInClient is null");
            return;
        }
        // To begin a new sign-in interaction, we need to sign out any previous session.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, task -> {
                    // The Activity may have finished while sign-out was running, so its state is
                    // checked again before any UI is launched.
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        Log.w(TAG, "Activity is dead, abort bindAccount callback");
                        return;
                    }
                    // Launch the sign-in UI flow.
                    activity.runOnUiThread(() -> googleSignIn());
                });
    }

    public void unbindAccount(String infoJson) {
        Log.d(TAG, "unbindAccount: " + infoJson);

        // Without a provider nothing is revoked on the Google side: infoJson is not read and the
        // unbind success event is sent at once.
        if (mAuthProvider != null) {
            mAuthProvider.unbindAccount(activity, infoJson);
            return;
        }

        try {
            sendUnbindSuccess("google");
        } catch (Exception e) {
            Log.e(TAG, "unbind parse error", e);
        }
    }

    public void switchAccount(String infoJson) {
        Log.d(TAG, "switchAccount: " + infoJson);
        // As in bindAccount, the operation is recorded first so that the failure sends below are
        // not suppressed.
        this.currentOperation = OP_SWITCH;

        if (infoJson == null || infoJson.isEmpty()) {
            Log.e(TAG, "infoJson is null or empty in switchAccount");
            sendSwitchFail("infoJson is null or empty");
            return;
        }

        // 优先通过用户注册的 Provider 接管 Switch 逻辑
        if (mAuthProvider != null) {
            Log.d(TAG, "do switchAccount with mAuthProvider "+infoJson);
            mAuthProvider.switchAccount(activity, infoJson);
            return;
        }

        // Default Logic: Google Switching
        // 1. Parse JSON
        try {
            JSONObject json = new JSONObject(infoJson);
            String bindType = json.optString("bindType");

            // Same bindType rule as bindAccount: only "google", in any letter case, continues to
            // the sign-in steps.
            if (!"google".equalsIgnoreCase(bindType)) {
                Log.w(TAG, "Unsupported bindType: " + bindType);
                sendSwitchFail("Unsupported bindType: " + bindType);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "JSON parse error in switchAccount", e);
            sendSwitchFail("JSON parse error: " + e.getMessage());
            return;
        }

        // Support Google
        if (mGoogleSignInClient == null) {
            Log.e(TAG, "mGoogleSignInClient is null in switchAccount");
            sendSwitchFail("mGoogleSignInClient is null");
            return;
        }

        // 在回调中检测宿主是否已销毁
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, task -> {
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        Log.w(TAG, "Activity is dead, abort switchAccount callback");
                        return;
                    }
                    activity.runOnUiThread(() -> googleSignIn());
                });
    }

    private void googleSignIn() {
        // Activity 存活检查，防止在后台或退出时尝试启动 UI
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity is dead, skip googleSignIn");
            return;
        }

        // A null client returns without sending any event for the current flow.
        if (mGoogleSignInClient == null) {
            Log.e(TAG, "mGoogleSignInClient is null in googleSignIn");
            return;
        }

        showLoading();
        activity.runOnUiThread(() -> {
            try {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                activity.startActivityForResult(signInIntent, RC_SIGN_IN);
            } catch (Exception e) {
                Log.e(TAG, "googleSignIn error", e);
                hideLoading();
            }
        });
    }

    public void logout() {
        Log.d(TAG, "logout called");
        // Unlike the other calls, logout runs both the provider and the Google sign-out, and it
        // sends no event itself.
        if (mAuthProvider != null) {
            mAuthProvider.logout(activity);
        }
        // Always sign out from Google as well.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.w(TAG, "Activity is dead in onActivityResult");
            return;
        }

        // The provider sees every result first, and the Google handling below still runs for
        // RC_SIGN_IN, so both react if a provider also uses that request code.
        if (mAuthProvider != null) {
            mAuthProvider.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == RC_SIGN_IN) {
            hideLoading();
            // A non-OK result or missing data, for example the user backing out of the sign-in
            // screen, becomes the failure event of the current flow; an empty currentOperation
            // sends nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task, null);
            } else {
                Log.w(TAG, "onActivityResult: Sign-in failed or canceled. ResultCode: " + resultCode);
                // User canceled or failed, notify Unity that the process didn't complete
                if (OP_SWITCH.equals(currentOperation)) {
                    sendSwitchFail("Sign-in failed or canceled");
                }else if (OP_BIND.equals(currentOperation)) {
                    sendBindFail("Sign-in failed or canceled");
                }else if (OP_LOGIN.equals(currentOperation)) {
                    sendLoginFail("Sign-in failed or canceled");
                }
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask, GoogleSignInAccount account) {
        try {
            // Every caller passes a task and a null account; getResult unwraps the task and throws
            // ApiException when sign-in failed.
            if (account == null) {
                account = completedTask.getResult(ApiException.class);
            }

            String idToken = account.getIdToken();
            String uid = account.getId();
            String email = account.getEmail();
            String displayName = account.getDisplayName();
            Uri photoUrl = account.getPhotoUrl();
            // A missing profile photo becomes an empty string, so the avatar field in the switch
            // event is never null.
            String headUrl = (photoUrl != null) ? photoUrl.toString() : "";

            Log.i(TAG, "Google Sign In Success. UID: " + uid + ", Email: " + email);

            // Determine if this is a bind operation or a login operation
            if (OP_BIND.equals(currentOperation)) {
                sendBindSuccess("google", uid, idToken, email, displayName, headUrl);
            } else if(OP_SWITCH.equals(currentOperation)) {
                sendSwitchSuccess("google", uid, idToken, email, displayName, headUrl);
            } else {
                // This is a standard login attempt (OP_LOGIN)
                sendLoginSuccess("google", uid, idToken, email, displayName, headUrl);
            }

        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            hideLoading(); // Ensure loading dialog is hidden on ApiException
            // The status code is embedded in the message: a code of 7, for example, gives "Google
            // Sign-In failed with code: 7".
            String errorMsg = "Google Sign-In failed with code: " + e.getStatusCode();
            if (OP_SWITCH.equals(currentOperation)) {
                sendSwitchFail(errorMsg);
            }else if (OP_BIND.equals(currentOperation)) {
                sendBindFail(errorMsg);
            }else if (OP_LOGIN.equals(currentOperation)) {
                sendLoginFail(errorMsg);
            }
        } catch (Exception e) {
            // Other runtime errors are reported the same way as ApiException, with the exception
            // message in place of a status code.
            Log.e(TAG, "signInResult: unexpected error", e);
            hideLoading();
            String errorMsg = "Google Sign-In failed with error: " + e.getMessage();
            if (OP_SWITCH.equals(currentOperation)) {
                sendSwitchFail(errorMsg);
            }else if (OP_BIND.equals(currentOperation)) {
                sendBindFail(errorMsg);
            }else if (OP_LOGIN.equals(currentOperation)) {
                sendLoginFail(errorMsg);
            }
        }
    }

    /**
     * Bind success carries type, uid, token and email. Switch success adds name and avatar, while
     * login success sends only type, uid and token.
     */
    private void sendBindSuccess(String type, String uid, String token, String email, String name, String avatar) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", 0); // Success
        data.put("msg", "success");
        data.put("loginType", type);
        data.put("uid", uid);
        data.put("token", token);
        data.put("email", email);
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_Ucenter_BindAccount_Success", data));
    }

    private void sendUnbindSuccess(String type) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", 0); // Success
        data.put("msg", "success");
        data.put("loginType", type);
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_Ucenter_unBindAccount_Success", data));
    }

    private void sendSwitchSuccess(String type, String uid, String token, String email, String name, String avatar) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", 0); // Success
        data.put("msg", "success");
        data.put("loginType", type);
        data.put("uid", uid);
        data.put("token", token);
        data.put("email", email);
        data.put("name", name);
        data.put("avatar", avatar);
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_SwitchingAccount", data));
    }

    private void sendSwitchFail(String errorMsg) {
        // The guard makes this a no-op unless a switch is the active flow, so a call made during
        // another flow sends nothing.
        if (!OP_SWITCH.equals(currentOperation)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("code", -1); // Error
        data.put("msg", errorMsg);
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_SwitchingAccount_Fail", data));
    }

    // Send a failure message to the Unity callback for bind operations
    private void sendBindFail(String errorMsg) {
        // Same guard for the bind flow; bindAccount sets currentOperation before its first failure
        // check for this reason.
        if (!OP_BIND.equals(currentOperation)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("code", -1); // A non-zero code indicates failure
        data.put("msg", errorMsg);
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_Ucenter_BindAccount_Fail", data));
    }

    /**
     * Sends a failure message to the Unity callback for standard login operations,
     * but only if the current operation was indeed a login.
     */
    private void sendLoginFail(String errorMsg) {
        // Same guard for the login flow; login sets currentOperation only on the Google path,
        // after provider delegation.
        if (!OP_LOGIN.equals(currentOperation)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("code", -1); // A non-zero code indicates failure
        data.put("msg", errorMsg);
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_LoginFail", data));
    }

    /**
     * 发送登录成功信息到 Unity
     */
    private void sendLoginSuccess(String type, String uid, String token, String email, String name, String avatar) {
        // Sent for a cached account as well as for a fresh sign-in, since both reach
        // handleSignInResult with a non-bind, non-switch operation.
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", 0); // Success
        data.put("msg", "success");

        data.put("loginType", type);
        data.put("uid", uid);
        data.put("token", token);

        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_LoginSuccess", data));
    }

}
