/*
 * Stand-in for the Facebook SDK's GraphRequest. No network: the graph it answers from holds the
 * signed-in user and the friends of FacebookFriends, so "me" gives the user's id, a friend's id
 * that friend, and the friend edges pages of PAGE friends: the "after" or "before" cursor of the
 * request picks the page, whose cursors point at its first and last friend, with a next or
 * previous link while there are more. Without a token, for an unknown cursor or for any other
 * path, the request fails (null JSON).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class GraphRequest {
    private static final int PAGE = 3;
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
                return page(FacebookFriends.on(parts[1]));
            }
            for (FacebookFriends friend : FacebookFriends.on("taggable_friends")) {
                if (!self && parts.length == 1 && parts[0].equals(friend.id)) {
                    return new JSONObject().put("id", friend.id).put("name", friend.name);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private JSONObject page(List<FacebookFriends> friends) throws JSONException {
        String after = parameters.getString("after"), before = parameters.getString("before");
        int start = 0, end = Math.min(PAGE, friends.size());
        if (after != null || before != null) {
            int at = -1;
            for (int i = 0; i < friends.size(); i++) {
                if (cursor(friends.get(i)).equals(after != null ? after : before)) at = i;
            }
            if (at < 0) {
                return null;
            }
            start = after != null ? at + 1 : Math.max(0, at - PAGE);
            end = after != null ? Math.min(at + 1 + PAGE, friends.size()) : at;
        }
        JSONArray data = new JSONArray();
        for (FacebookFriends friend : friends.subList(start, end)) {
            data.put(new JSONObject().put("id", friend.id).put("name", friend.name));
        }
        JSONObject answer = new JSONObject().put("data", data)
                .put("summary", new JSONObject().put("total_count", friends.size()));
        if (start < end) {
            JSONObject paging = new JSONObject().put("cursors", new JSONObject()
                    .put("before", cursor(friends.get(start))).put("after", cursor(friends.get(end - 1))));
            if (start > 0) paging.put("previous", graphPath + "?before=" + cursor(friends.get(start)));
            if (end < friends.size()) paging.put("next", graphPath + "?after=" + cursor(friends.get(end - 1)));
            answer.put("paging", paging);
        }
        return answer;
    }

    private static String cursor(FacebookFriends friend) {
        return Base64.getEncoder().encodeToString(friend.id.getBytes(StandardCharsets.UTF_8));
    }
}
