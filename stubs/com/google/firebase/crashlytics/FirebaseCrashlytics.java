// Stand-in for Firebase Crashlytics, which no registry here serves: it only logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() { return instance; }

    public void recordException(Throwable throwable) { Log.e("Crashlytics", "recorded", throwable); }
}
