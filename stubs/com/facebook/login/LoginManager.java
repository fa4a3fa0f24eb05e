/*
 * Stand-in for the Facebook SDK's LoginManager. The login screen is started for result with
 * request code 64206; its intent carries the account this device and app sign in as (token and
 * user id hashed from the Android id and the package name, so they stay the same). The host
 * answers with RESULT_OK and that intent, or RESULT_CANCELED.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
                callback.onError(new FacebookException("Login failed, result " + resultCode));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256")
                    .digest(("facebook|" + androidId + "|" + activity.getPackageName()).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("access_token", String.format("%064x", new BigInteger(1, hash)));
        intent.putExtra("user_id", new BigInteger(1, hash).mod(BigInteger.TEN.pow(15)).toString());
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
