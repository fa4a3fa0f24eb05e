/*
 * Stand-in for Play services' GoogleSignIn: makes sign-in clients and reads the account back from
 * the sign-in screen's result intent. No account in it means the user backed out (status 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The context is ignored and the account lives only in a static field, so it is lost when the
     * process restarts, unlike Play services, which keeps the signed-in account stored.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
        }
        lastSignedInAccount = new GoogleSignInAccount(email,
                data.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN_CLIENT),
                data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT),
                data.getBooleanExtra(GoogleSignInClient.EXTRA_REQUEST_EMAIL, false));
        return Tasks.forResult(lastSignedInAccount);
    }
}
