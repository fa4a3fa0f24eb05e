/* Stand-in for Twitter Kit's TwitterCore: the app's keys and the session manager, after Twitter.initialize. */
package com.twitter.sdk.android.core;

public class TwitterCore {
    static TwitterCore instance;
    private final TwitterAuthConfig authConfig;
    /**
     * Sessions live only in memory here, where Twitter Kit persists them across restarts.
     */
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static TwitterCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Twitter.initialize must be called first");
        }
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
