/*
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the login or dialog
 * that registered the request code it was started with.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;

public final class CallbackManager {
    /** How the login manager and the dialogs hear the result of the screen they started. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final HashMap<Integer, ResultHandler> handlers = new HashMap<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
