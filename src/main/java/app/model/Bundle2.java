/*
 * Plain holder grouping a timestamp, header, chapters, attachments, key/value links and sync
 * statistics.
 */
package app.model;

/**
 * A bundle snapshot.
 */
public class Bundle2 {

    public long timestamp;

    public Header header;

    public Chapter[] chapters;

    public Attachment[] attachments;

    public KeyValuePair[] links;

    public SyncStats stats;
}
