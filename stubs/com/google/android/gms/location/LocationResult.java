/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationResult (see
 * FusedLocationProviderClient): the locations of one update, newest last.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    static LocationResult create(Location location) {
        return new LocationResult(Collections.singletonList(location));
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
