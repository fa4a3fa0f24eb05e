/* Stand-in for Twitter Kit's SessionManager: holds the active session until it is cleared. */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        System.out.println("[Twitter] logout" + (activeSession == null ? ", no session" : ", session cleared"));
        activeSession = null;
    }
}
