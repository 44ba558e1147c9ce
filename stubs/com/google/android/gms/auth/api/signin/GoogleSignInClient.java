/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient
 * (see GoogleSignIn). Its sign-in intent names no screen here: Google's sign-in UI isn't on this
 * machine, so no account comes back from it. Signing out succeeds (nobody is signed in).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("request_email", options.isEmailRequested());
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
