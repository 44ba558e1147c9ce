/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (Fabric and Crashlytics aren't
 * served; the tree also called it dhq__.analytics.Analytics). A plain crash reporter with no
 * server: once installed through Fabric.with with an enabled core, an uncaught exception is
 * written to Android's log with the keys set through setString, then handed on to the handler
 * that was there before. Nothing is uploaded.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<>();

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void setString(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }

    @Override
    protected void onInstall(Context context) {
        if (core != null && core.isDisabled()) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                synchronized (keys) {
                    Log.e(TAG, "Uncaught exception in " + thread.getName() + ", keys " + keys, throwable);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
