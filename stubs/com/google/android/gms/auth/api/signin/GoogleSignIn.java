/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn
 * (play-services-auth isn't on the class path, and Google's sign-in service can't be had here). A
 * plain stand-in that reports no signed-in account: getLastSignedInAccount is null, and the result
 * of a sign-in screen is an ApiException with SIGN_IN_REQUIRED, or CANCELED when it returned no
 * data. The Task comes from the served play-services-tasks.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in returned no result")));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No signed-in account")));
    }
}
