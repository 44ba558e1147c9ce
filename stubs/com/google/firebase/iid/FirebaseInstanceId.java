/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid goes with
 * firebase-messaging, which isn't served). The push token is made once per install (random, from
 * SecureRandom) and kept in the app's SharedPreferences; the first time, it is also handed to the
 * app's FirebaseMessagingService (the service declared for com.google.firebase.MESSAGING_EVENT)
 * through onNewToken, the way the push service announces a new token. The Task comes from the
 * served play-services-tasks.
 */
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.List;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.FirebaseInstanceId";
    private static final String KEY_TOKEN = "token";
    // How the push service reaches the app's FirebaseMessagingService (see that class).
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String EXTRA_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getOrCreateToken();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private String getOrCreateToken() {
        boolean created = false;
        String token;
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                prefs.edit().putString(KEY_TOKEN, token).commit();
                created = true;
            }
        }
        if (created) {
            announceNewToken(token);
        }
        return token;
    }

    private void announceNewToken(String token) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null) {
            return;
        }
        for (ResolveInfo info : services) {
            if (info.serviceInfo == null) {
                continue;
            }
            Intent intent = new Intent(ACTION_NEW_TOKEN)
                    .setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name))
                    .putExtra(EXTRA_TOKEN, token);
            try {
                context.startService(intent);
            } catch (RuntimeException ignored) {
                // Android refused the start (e.g. from the background): the token stays stored and
                // getInstanceId() still returns it.
            }
        }
    }
}
