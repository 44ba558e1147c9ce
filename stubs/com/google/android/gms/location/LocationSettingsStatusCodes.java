/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsStatusCodes
 * (play-services-location isn't on the class path; the location stand-ins read Android's
 * LocationManager): the status code of a settings check that can't be resolved here.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
