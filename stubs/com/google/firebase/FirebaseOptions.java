/*
 * Stand-in for Firebase's com.google.firebase.FirebaseOptions (firebase-common is served only
 * AndroidX-based and goes with firebase-messaging, which isn't served): the application id an app
 * is initialised with.
 */
package com.google.firebase;

public final class FirebaseOptions {

    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public static final class Builder {

        private String applicationId;

        public Builder() {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId);
        }
    }
}
