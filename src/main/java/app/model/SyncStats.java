/*
 * Plain holder of sync counters, times and byte totals. Nothing here keeps retryCount within
 * maxRetries.
 */
package app.model;

/**
 * Sync statistics.
 */
public class SyncStats {

    public int retryCount;

    public long startTime;

    public long endTime;

    public long bytesOut;

    public long bytesIn;

    public int version;

    public int maxRetries;

    public boolean enabled;
}
