/*
 * Stand-in for AIHelp's AIHelpSupport. initialize succeeds when domain and appId are set and
 * reports through the INITIALIZATION listener; login keeps the user, who then has one welcome
 * message waiting; show prints the entrance it opens and reads the waiting messages;
 * fetchUnreadMessageCount reports their number through MESSAGE_ARRIVAL. Events run on the main
 * looper, so a listener registered right after the call still gets them.
 */
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.aihelp.config.LoginConfig;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

public class AIHelpSupport {
    private static final Map<EventType, AsyncEventListener> listeners = new EnumMap<>(EventType.class);
    private static boolean initialized;
    private static String userId;
    private static int unread;

    private AIHelpSupport() {
    }

    public static void initialize(Context context, String domain, String appId, String language) {
        boolean ok = !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(appId);
        initialized = ok;
        System.out.println("[AIHelp] initialize domain=" + domain + " appId=" + appId + " lang=" + language + (ok ? " ok" : " failed"));
        JSONObject data = new JSONObject();
        try {
            data.put("isSuccess", ok);
            data.put("message", ok ? "success" : "domain and appId are required");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        fire(EventType.INITIALIZATION, data);
    }

    public static void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        listeners.put(type, listener);
    }

    public static void unregisterAsyncEventListener(EventType type) {
        listeners.remove(type);
    }

    public static void login(LoginConfig config) {
        String id = config.getUserId();
        if (!TextUtils.isEmpty(id) && !id.equals(userId)) {
            unread = 1;
        }
        userId = id;
        System.out.println("[AIHelp] login " + config);
    }

    public static void show(String entranceId) {
        if (!initialized) {
            System.out.println("[AIHelp] show " + entranceId + " ignored: not initialized");
            return;
        }
        System.out.println("[AIHelp] opens entrance " + entranceId + " for user " + userId + ", " + unread + " message(s) read");
        unread = 0;
    }

    public static void fetchUnreadMessageCount() {
        JSONObject data = new JSONObject();
        try {
            data.put("msgCount", userId == null ? 0 : unread);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        fire(EventType.MESSAGE_ARRIVAL, data);
    }

    private static void fire(EventType type, JSONObject data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AsyncEventListener listener = listeners.get(type);
            System.out.println("[AIHelp] " + type + " " + data + (listener == null ? " (no listener)" : ""));
            if (listener != null) {
                listener.onAsyncEventReceived(data.toString(), null);
            }
        });
    }
}
