/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices: the entry
 * point to the location stand-ins of this package, which read Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
