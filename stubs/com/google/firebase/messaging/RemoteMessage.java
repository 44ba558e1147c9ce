/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (firebase-messaging isn't
 * served): a push message as FirebaseMessagingService hands it on, built from the extras of the
 * intent the push service delivers. getData() is its data payload: the string extras, without the
 * push service's own keys ("from", "collapse_key", "google.*", "gcm.*").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> payload = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
                        && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    payload.put(key, (String) value);
                }
            }
        }
        data = Collections.unmodifiableMap(payload);
    }

    public Map<String, String> getData() {
        return data;
    }
}
