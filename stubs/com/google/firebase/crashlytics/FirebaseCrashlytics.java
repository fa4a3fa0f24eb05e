/* Stand-in for Firebase Crashlytics: prints each recorded exception. */
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Printed only, not uploaded as in Crashlytics.
        System.out.println("FirebaseCrashlytics recordException " + throwable);
    }
}
