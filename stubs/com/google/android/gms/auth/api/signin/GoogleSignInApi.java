/* Stand-in for Play services' GoogleSignInApi (the legacy sign-in API). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
