/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount
 * (see GoogleSignIn): a signed-in account. The stand-in sign-in never signs one in, so none is
 * ever made.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;
    private final String givenName;

    private GoogleSignInAccount(String email, String givenName) {
        this.email = email;
        this.givenName = givenName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }
}
