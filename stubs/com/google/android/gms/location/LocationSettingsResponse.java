/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse (see
 * SettingsClient): the answer of a settings check that the device's location settings meet.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
