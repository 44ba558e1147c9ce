/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient
 * (play-services-base isn't on the class path): a client built with its APIs and connection
 * callbacks. Google Play services can't be had here and the app never connects it, so the
 * callbacks are never called.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;

    private GoogleApiClient(Context context, List<Api> apis, List<ConnectionCallbacks> connectionCallbacks) {
        this.context = context;
        this.apis = apis;
        this.connectionCallbacks = connectionCallbacks;
    }

    public static final class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, Collections.unmodifiableList(new ArrayList<>(apis)),
                    Collections.unmodifiableList(new ArrayList<>(connectionCallbacks)));
        }
    }
}
