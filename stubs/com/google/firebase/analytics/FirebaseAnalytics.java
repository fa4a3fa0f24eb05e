/* Stand-in for Firebase Analytics: prints each logged event with its parameters and their Java types. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("FirebaseAnalytics logEvent ").append(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                Object v = params.get(key);
                line.append(' ').append(key).append('=').append(v)
                        .append('(').append(v == null ? "null" : v.getClass().getSimpleName()).append(')');
            }
        }
        // Events are only printed here, unlike Firebase, which queues them for upload to
        // Analytics.
        System.out.println(line);
    }
}
