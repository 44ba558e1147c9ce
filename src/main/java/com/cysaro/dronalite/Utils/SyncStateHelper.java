/*
 * Answers status questions about a download id: getSyncState looks up the stored URL and local
 * path in LocalDataStore and asks CacheManager for their state, while the other two checks
 * delegate directly to LocalDataStore and DownloadQueueManager.
 */
package com.cysaro.dronalite.Utils;

import dhq__.download.CacheManager;
import app.db.LocalDataStore;
import dhq__.download.DownloadQueueManager;

public class SyncStateHelper {
    public static byte getSyncState(String id) {
        LocalDataStore localDataStore = LocalDataStore.getInstance();
        return CacheManager.getInstance().getState(localDataStore.getDownloadUrl(id), localDataStore.getDownloadPath(id));
    }

    public static boolean isSynced(String srcId) {
        return LocalDataStore.getInstance().isVideoDownloading(srcId);
    }

    public static boolean isQueued(String id) {
        return DownloadQueueManager.getInstance().isQueued(id);
    }
}
