/*
 * Stand-in for the VK SDK's VK: initialize reads the app id (integer resource com_vk_sdk_AppId);
 * login starts the VK sign-in screen for result (request code 282); onActivityResult turns
 * RESULT_OK with the intent given back into a token computed from the app id and the device id
 * (the same on every login), anything else into a failure; logout drops the token.
 * Tokens made here never expire, so the expiry handlers are kept but never called.
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class VK {
    private static final int REQUEST_CODE = 282;
    private static final String ACTION_AUTH = "com.vk.api.sdk.AUTH";
    private static final String EXTRA_APP_ID = "vk_app_id";
    private static final String EXTRA_SCOPES = "vk_scopes";
    private static final List<VKTokenExpiredHandler> tokenExpiredHandlers = new ArrayList<>();
    private static Context appContext;
    private static int appId;
    /**
     * The token lives only in memory here, where the VK SDK saves it so it survives restarts.
     */
    private static VKAccessToken token;

    private VK() {
    }

    public static void initialize(Context context) {
        int res = context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
        if (res == 0) {
            throw new IllegalStateException("integer resource com_vk_sdk_AppId is missing");
        }
        appContext = context.getApplicationContext();
        appId = context.getResources().getInteger(res);
        System.out.println("[VK] initialized, app id " + appId);
    }

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        tokenExpiredHandlers.add(handler);
    }

    public static void login(Activity activity) {
        login(activity, Collections.<VKScope>emptyList());
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        StringBuilder sb = new StringBuilder();
        for (VKScope scope : scopes) {
            sb.append(sb.length() > 0 ? "," : "").append(scope.name().toLowerCase());
        }
        Intent intent = new Intent(ACTION_AUTH);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPES, sb.toString());
        System.out.println("[VK] login for app " + appId + " scopes [" + sb + "]");
        // No VK app or web sign-in runs here; onActivityResult decides the outcome from the
        // screen's answer alone.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void logout() {
        System.out.println("[VK] logout" + (token == null ? ", no token" : ", token dropped"));
        token = null;
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            System.out.println("[VK] login failed, result " + resultCode);
            callback.onLoginFailed(1);
            return true;
        }
        String device = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = data.getIntExtra(EXTRA_APP_ID, appId) + ":" + (device == null ? appContext.getPackageName() : device);
        token = new VKAccessToken(sha256Hex(seed), System.currentTimeMillis());
        System.out.println("[VK] login ok");
        callback.onLogin(token);
        return true;
    }

    private static String sha256Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
