/*
 * Stand-in for Twitter Kit's TwitterAuthClient: authorize starts the Twitter sign-in screen for
 * result (TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE); onActivityResult turns RESULT_OK with the
 * intent given back into a session computed from the consumer keys and the device id (the same
 * on every login) and makes it the active one; a cancel becomes a failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class TwitterAuthClient {
    private static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    private static final String EXTRA_CONSUMER_KEY = "twitter_consumer_key";
    private Activity activity;
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.activity = activity;
        this.pending = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_CONSUMER_KEY, TwitterCore.getInstance().getAuthConfig().getConsumerKey());
        System.out.println("[Twitter] authorize");
        // No OAuth exchange with Twitter takes place; onActivityResult alone turns the sign-in
        // screen's answer into a session.
        activity.startActivityForResult(intent, TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            System.out.println("[Twitter] authorize failed, result " + resultCode);
            callback.failure(new TwitterException("authorization canceled"));
            return;
        }
        TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] user = sha256(config.getConsumerKey() + ":" + (device == null ? activity.getPackageName() : device));
        // The id is derived rather than issued by Twitter: the digest's last eight bytes with the
        // sign bit masked off, so it is never negative.
        long id = new BigInteger(1, user).longValue() & Long.MAX_VALUE;
        String token = id + "-" + hex(sha256("token:" + config.getConsumerKey() + ":" + id)).substring(0, 40);
        String secret = hex(sha256("secret:" + config.getConsumerSecret() + ":" + id)).substring(0, 45);
        TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret), id);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        System.out.println("[Twitter] authorize ok, user " + id);
        callback.success(new Result<>(session));
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return String.format("%064x", new BigInteger(1, bytes));
    }
}
