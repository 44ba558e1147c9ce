/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api (play-services-base
 * isn't on the class path): names an API a GoogleApiClient is built with, e.g. SafetyNet.API.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
