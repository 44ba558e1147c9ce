/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric and Crashlytics aren't served): a part
 * of the SDK that Fabric.with installs.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by Fabric.with, with the application context. */
    protected abstract void onInstall(Context context);
}
