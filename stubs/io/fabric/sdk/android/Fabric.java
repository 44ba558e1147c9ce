/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric and Crashlytics aren't served): with()
 * installs each kit given, once per kit class in the process, with the application context.
 * Nothing is sent anywhere (see Crashlytics).
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Fabric {

    private static Fabric singleton;
    private static final Set<Class<?>> installed = new HashSet<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            if (kit != null && installed.add(kit.getClass())) {
                kit.onInstall(appContext);
            }
        }
        return singleton;
    }
}
