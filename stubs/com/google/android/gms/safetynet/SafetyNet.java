/*
 * Stand-in for Google Play services' com.google.android.gms.safetynet.SafetyNet
 * (play-services-safetynet isn't on the class path): the SafetyNet API a GoogleApiClient is built
 * with. With the stand-in GoogleApiClient it never connects, so no attestation is ever made.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.Api;

public final class SafetyNet {

    public static final Api API = new Api("SafetyNet.API");

    private SafetyNet() {
    }
}
