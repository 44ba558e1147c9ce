/*
 * Stand-in for Crashlytics' com.crashlytics.android.core.CrashlyticsCore (Fabric and Crashlytics
 * aren't served): the crash-reporting core, enabled unless built disabled. See Crashlytics for
 * what the stand-in does with crashes.
 */
package com.crashlytics.android.core;

import android.content.Context;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    @Override
    protected void onInstall(Context context) {
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
