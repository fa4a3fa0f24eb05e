/* Stand-in for Play services' GoogleSignInOptions: what a sign-in asks for (ID token, server auth code, e-mail). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    final String idTokenClientId;
    final String serverClientId;
    final boolean requestEmail;

    private GoogleSignInOptions(String idTokenClientId, String serverClientId, boolean requestEmail) {
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        /**
         * Neither request method checks its id here, while Play services rejects an empty client
         * id and a second server client id that differs from the first.
         */
        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverClientId, requestEmail);
        }
    }
}
