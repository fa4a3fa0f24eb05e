/* Stand-in for Play services' Auth: the legacy sign-in API, reading the sign-in result out of the intent the sign-in screen returned. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = data -> {
        try {
            return new GoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class), new Status(0, null));
        } catch (ApiException e) {
            return new GoogleSignInResult(null, e.getStatus());
        }
    };
}
