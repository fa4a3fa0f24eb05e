/*
 * Stand-in for the Facebook SDK's GraphRequest. No network: the graph it answers from holds only
 * the signed-in user, with no friends, so "me" gives the user's id and the friend edges give
 * empty lists. Without a token, or for any other path, the request fails (null JSON).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    private static final List<String> FRIEND_EDGES = Arrays.asList("friends", "taggable_friends", "invitable_friends");

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private JSONObject answer() {
        if (accessToken == null || graphPath == null) {
            return null;
        }
        String[] parts = graphPath.replaceFirst("^/", "").split("/");
        boolean self = parts[0].equals("me") || parts[0].equals(accessToken.getUserId());
        try {
            if (self && parts.length == 1) {
                return new JSONObject().put("id", accessToken.getUserId());
            }
            if (self && parts.length == 2 && FRIEND_EDGES.contains(parts[1])) {
                // A cursor (after/before) pages through the same empty list.
                return new JSONObject().put("data", new JSONArray())
                        .put("summary", new JSONObject().put("total_count", 0));
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
