/*
 * Stand-in for the Facebook SDK's GameRequestDialog. A request without a message, or with no user
 * signed in, is an error at once; otherwise the request screen is started for result with request
 * code 64210, its intent carrying the ids of the signed-in user's invitable friends (all chosen)
 * as "to". The host answers with RESULT_OK and that intent (or one with other ids as "to"), or
 * RESULT_CANCELED.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookFriends;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 64210;
    private final Activity activity;
    private FacebookCallback<Result> callback;

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> to = data.getStringArrayListExtra("to");
                callback.onSuccess(new Result(data.getStringExtra("request_id"), to == null ? new ArrayList<>() : to));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Game request failed, result " + resultCode));
            }
        });
    }

    public void show(GameRequestContent content) {
        if (TextUtils.isEmpty(content.getMessage())) {
            callback.onError(new FacebookException("A game request needs a message"));
            return;
        }
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onError(new FacebookException("A game request needs a signed-in user"));
            return;
        }
        ArrayList<String> to = new ArrayList<>();
        for (FacebookFriends friend : FacebookFriends.on("invitable_friends")) {
            to.add(friend.id);
        }
        Intent intent = new Intent("com.facebook.GAME_REQUEST");
        intent.putExtra("message", content.getMessage());
        intent.putExtra("title", content.getTitle());
        intent.putExtra("request_id", Long.toString(System.currentTimeMillis()));
        intent.putStringArrayListExtra("to", to);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
