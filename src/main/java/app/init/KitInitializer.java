package app.init;

import android.content.Context;

import app.crash.CrashHandler;

import io.fabric.sdk.android.services.common.IdManager;

/**
 * Initializes a kit with its configuration and the services it depends on.
 */
interface KitInitializer {

    /**
     * All dependencies arrive as arguments in one call. No checked exception is declared, so
     * failures must surface unchecked.
     */
    void initialize(Context context, KitConfig kitConfig, IdManager idManager,
                    io.fabric.sdk.android.services.settings.SessionSettingsData sessionSettingsData, KitInfo kitInfo,
                    CrashHandler crashHandler, io.fabric.sdk.android.services.common.TimingMetric timingMetric,
                    io.fabric.sdk.android.services.network.HttpRequestFactory networkTimingMetric);
}
