/*
 * Stand-in for Firebase Crashlytics, a crash-reporting service (the served 18.x drags a newer Firebase family
 * than the rest of the app): collection is switched on and off, nothing is sent.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Unlike the library, this only stores the flag.
        collectionEnabled = enabled;
    }
}
