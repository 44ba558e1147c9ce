/*
 * Wraps Android and Play Services location APIs for a Cordova plugin, reporting results to
 * JavaScript as JSON through a CallbackContext. Its two constructors set disjoint fields: the
 * first prepares a location-settings check that can pop the system dialog to turn on high-accuracy
 * location, the second stores the callback and a fused location client, so checkGpsStatus needs an
 * instance from the first and the location methods need one from the second. getCurrentLocation
 * tries the last known fix and falls back to a single fresh fix through requestLocationUpdates and
 * locationCallback; requestFreshLocation goes straight to the fresh fix. Both reject mock
 * locations, report a disabled GPS provider as error_code 2, and without both location permissions
 * only ask for them. The DronaHQ static flags are updated to mark a settings popup as finished or
 * a permission request as in progress.
 */
package com.cysaro.dronalite.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsUtils {
    private Context context;
    private LocationManager locationManager;

    private CallbackContext callback;

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Passed to requestPermissions, so the activity's permission-result callback sees this code;
     * it is public and not final.
     */
    public static int PERMISSION_REQUEST_CODE = 1002;

    private SettingsClient settingsClient;
    private LocationSettingsRequest settingsRequest;

    /**
     * Within this class the listener is only ever called with true; on a failed settings check it
     * is not called at all.
     */
    public interface GpsStatusListener {
        void gpsStatus(boolean isGPSEnable);
    }

    public GpsUtils(Context context) {
        this.context = context;

        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.settingsClient = LocationServices.getSettingsClient(context);

        // Describes the wanted location mode for the settings check only; no location updates are
        // requested with it. Its 10 s interval and 2 s fastest interval matter only as part of
        // that description.
        LocationRequest mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestHighAccuracy.setInterval(10000);
        mLocationRequestHighAccuracy.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestHighAccuracy);
        // Marks location as required, which changes the wording of the resolution dialog shown on
        // a failed check.
        builder.setAlwaysShow(true);
        this.settingsRequest = builder.build();
    }

    public GpsUtils(Context context, CallbackContext callbackContext) {
        this.context = context;
        this.callback = callbackContext;

        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public void checkGpsStatus(final GpsStatusListener listener) {
        // Fast path: when the GPS provider is already on, no settings call is made and the
        // listener fires at once.
        if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (listener != null) {
                DronaHQ.isGPSPopupInProgress = false;
                listener.gpsStatus(true);
            }
        } else {
            // The check runs asynchronously; the listeners are registered against the activity, so
            // context must be an Activity or the cast throws, and they are dropped when that
            // activity stops.
            Task<LocationSettingsResponse> task = this.settingsClient.checkLocationSettings(settingsRequest);
            task.addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
                @SuppressLint("MissingPermission")
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    DronaHQ.isGPSPopupInProgress = false;
                    if (listener != null) {
                        listener.gpsStatus(true);
                    }
                }
            });

            task.addOnFailureListener((Activity) context, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The cast assumes the failure is an ApiException, which carries the status
                    // code used below.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // Request code 1001 comes back to the activity's activity-result
                                // callback once the user answers the dialog; the permission
                                // request in this class uses 1002 instead.
                                rae.startResolutionForResult((Activity) context, 1001);
                            } catch (IntentSender.SendIntentException sendEx) {
                                Log.i("GpsUtils", "PendingIntent unable to execute request.");
                            }
                            break;
                        // Any status other than the two handled here leads to no action: no
                        // dialog, no toast and no listener call.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.e("GpsUtils", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                            Toast.makeText(context, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    public void getCurrentLocation() {
        if(hasLocationPermission()) {
            if(isGpsEnabled(context)) {

                // getLastLocation returns a cached fix without starting the GPS, and may yield
                // null when none is cached.
                fusedLocationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                if(!task.isSuccessful()) {
                                    // A failed task is reported with the plain int -1 rather than
                                    // a JSON error object.
                                    callback.error(-1);
                                    return;
                                }
                                Location location = task.getResult();
                                if(location == null) {
                                    // With no cached fix, one fresh fix is requested; its result
                                    // reaches JavaScript through locationCallback rather than
                                    // here.
                                    requestLocationUpdates();
                                } else {
                                    // A fix from a mock provider is rejected with error_code 3
                                    // instead of being returned.
                                    if(isMockLocation(location)) {
                                        try {
                                            JSONObject error = new JSONObject();
                                            error.put("error_code", 3);
                                            error.put("error_message", "Mock location detected");
                                            callback.error(error);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            // Time is the fix's UTC epoch milliseconds and
                                            // accuracy is in metres, as Location reports them.
                                            JSONObject result = new JSONObject();
                                            result.put("latitude", location.getLatitude());
                                            result.put("longitude", location.getLongitude());
                                            result.put("accuracy", location.getAccuracy());
                                            result.put("altitude", location.getAltitude());
                                            result.put("provider", location.getProvider());
                                            result.put("speed", location.getSpeed());
                                            result.put("time", location.getTime());
                                            result.put("bearing", location.getBearing());
                                            callback.success(result);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
            } else {
                // Only the GPS provider is checked, so a device with network location alone is
                // reported here as "GPS is disabled", though getLocationProviderStatus would
                // report isGPSEnabled true for it.
                JSONObject error = new JSONObject();
                try {
                    error.put("error_code", 2);
                    error.put("error_message", "GPS is disabled");
                    callback.error(error);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.error(-1);
                }
            }
        } else {
            // Without both permissions the callback is not invoked; the call has to be made again
            // after the permission result arrives.
            requestLocationPermission();
        }
    }

    @SuppressLint("MissingPermission")
    public void requestFreshLocation() {
        if(hasLocationPermission()) {
            if(isGpsEnabled(context)) {
                // Skips the cached fix entirely, so the answer always comes from a new reading
                // through locationCallback.
                requestLocationUpdates();
            } else {
                JSONObject error = new JSONObject();
                try {
                    error.put("error_code", 2);
                    error.put("error_message", "GPS is disabled");
                    callback.error(error);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.error(-1);
                }
            }
        } else {
            requestLocationPermission();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        // Zero intervals with one update ask for the first fix as soon as it is available, after
        // which the request ends by itself.
        LocationRequest mLocationRequestHighAccuracy = new LocationRequest();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestHighAccuracy.setInterval(0);
        mLocationRequestHighAccuracy.setFastestInterval(0);
        mLocationRequestHighAccuracy.setNumUpdates(1);
        // The client is obtained again here, so this path does not depend on which constructor
        // built the instance; the callback field must still be set.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fusedLocationClient.requestLocationUpdates(mLocationRequestHighAccuracy, locationCallback, Looper.myLooper());
            }
        });
    }

    /**
     * One callback object shared by every request from this instance; with one update per request
     * it fires once per requestLocationUpdates call and answers through the stored callback.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(final LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            if(isMockLocation(location)) {
                try {
                    JSONObject error = new JSONObject();
                    error.put("error_code", 3);
                    error.put("error_message", "Mock location detected");
                    callback.error(error);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                try {
                    JSONObject result = new JSONObject();
                    result.put("latitude", location.getLatitude());
                    result.put("longitude", location.getLongitude());
                    result.put("accuracy", location.getAccuracy());
                    result.put("altitude", location.getAltitude());
                    result.put("provider", location.getProvider());
                    result.put("speed", location.getSpeed());
                    result.put("time", location.getTime());
                    result.put("bearing", location.getBearing());
                    callback.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static boolean isMockLocation(Location location) {
        // A null location counts as not mock.
        return location != null && location.isFromMockProvider();
    }

    private boolean hasLocationPermission() {
        // Both coarse and fine must be granted; with only coarse granted this returns false and
        // the permission request is made again.
        return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // The flag is set before the system dialog opens.
        DronaHQ.isGetLocationInProgress = true;
        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Looks only at the GPS provider, ignoring network location.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Maps the two providers to a mode: GPS on and network off gives isGPSOnly, GPS off and
     * network on gives isBatterySaver, both on gives isHighAccuracy, and both off leaves all three
     * false. The reported isGPSEnabled is true when either provider is on, so network-only reports
     * isGPSEnabled true with isBatterySaver true.
     */
    public static void getLocationProviderStatus(Context context, CallbackContext callbackContext) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSOnly = false;
        boolean isHighAccuracy = false;
        boolean isBatterySaver = false;
        if(isGPSEnabled && !isNetworkEnabled) { // GPS Only
            isGPSOnly = true;
        } else if(!isGPSEnabled && isNetworkEnabled) { // Battery Saver
            isBatterySaver = true;
        } else if(isGPSEnabled) { // High Accuracy
            isHighAccuracy = true;
        }
        JSONObject providerStatus = new JSONObject();
        try {
            providerStatus.put("isGPSEnabled", isGPSEnabled || isNetworkEnabled);
            providerStatus.put("isHighAccuracy", isHighAccuracy);
            providerStatus.put("isBatterySaver", isBatterySaver);
            providerStatus.put("isGPSOnly", isGPSOnly);
            callbackContext.success(providerStatus);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(-1);
        }
    }
}
