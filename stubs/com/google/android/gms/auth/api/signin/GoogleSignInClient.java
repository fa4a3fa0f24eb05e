/*
 * Stand-in for Play services' GoogleSignInClient. The sign-in intent carries the device's first
 * Google account (none when the device has no such account) and the options; the host answers it
 * with RESULT_OK and the same intent, or RESULT_CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ID_TOKEN_CLIENT = "idTokenClientId";
    static final String EXTRA_SERVER_CLIENT = "serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length > 0) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
        }
        intent.putExtra(EXTRA_ID_TOKEN_CLIENT, options.idTokenClientId);
        intent.putExtra(EXTRA_SERVER_CLIENT, options.serverClientId);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
        return intent;
    }

    /**
     * Signs the last account in again without a screen. This stand-in's ID tokens do not expire,
     * so it comes back as it is; with none, the task fails with SIGN_IN_REQUIRED (4).
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastSignedInAccount == null) {
            return Tasks.forException(new ApiException(new Status(4, "Sign in required")));
        }
        return Tasks.forResult(GoogleSignIn.lastSignedInAccount);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Tasks.forResult(null);
    }
}
