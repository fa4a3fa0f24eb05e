/*
 * Stand-in for Play services' GoogleSignInAccount, derived from the e-mail: a stable id, names
 * from the e-mail's local part, an unsigned JWT as ID token (audience = requested client id) and a
 * server auth code when requested.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String idToken;
    private final String serverAuthCode;
    private final Set<Scope> grantedScopes = new LinkedHashSet<>();

    GoogleSignInAccount(String email, String idTokenClientId, String serverClientId, boolean requestEmail) {
        id = Long.toUnsignedString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
        this.email = requestEmail ? email : null;
        String local = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        StringBuilder name = new StringBuilder();
        for (String w : local.split("[._]+")) {
            if (w.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        displayName = name.toString();
        int space = displayName.indexOf(' ');
        givenName = space < 0 ? displayName : displayName.substring(0, space);
        familyName = space < 0 ? null : displayName.substring(displayName.lastIndexOf(' ') + 1);
        // The token is unsigned (alg none), while Play services returns a signed ID token, so this
        // one will not pass a signature check against Google's keys.
        idToken = idTokenClientId == null ? null : idToken(idTokenClientId, email);
        serverAuthCode = serverClientId == null ? null
                : "4/" + UUID.nameUUIDFromBytes((serverClientId + "|" + id).getBytes(StandardCharsets.UTF_8));
        grantedScopes.add(new Scope("openid"));
        grantedScopes.add(new Scope("profile"));
        if (requestEmail) grantedScopes.add(new Scope("email"));
    }

    private String idToken(String clientId, String email) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        try {
            JSONObject claims = new JSONObject().put("iss", "accounts.google.com").put("aud", clientId)
                    .put("sub", id).put("email", email);
            return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    /**
     * Always null in this stub, where Play services gives the profile photo when the account has
     * one.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
