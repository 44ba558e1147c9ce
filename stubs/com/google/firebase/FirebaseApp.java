/*
 * Stand-in for Firebase's com.google.firebase.FirebaseApp (see FirebaseOptions): holds the
 * default app of the process, its application context and options, for FirebaseInstanceId.
 * Initialising again (a new Application in the same JVM, as under Robolectric) replaces it.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultApp = new FirebaseApp(applicationContext, options);
        return defaultApp;
    }

    /** The default app; throws IllegalStateException until initializeApp has run in this process. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
