/*
 * Stand-in for Cloudant sync's com.cloudant.sync.documentstore.DocumentRevision (Cloudant sync
 * isn't served): one revision of a document in the stand-in DocumentStore.
 */
package com.cloudant.sync.documentstore;

public class DocumentRevision {

    private final String id;
    private final String revision;
    private final boolean deleted;
    private final DocumentBody body;

    /** Used by the stand-in's Database, and by its Query for projections. */
    public DocumentRevision(String id, String revision, boolean deleted, DocumentBody body) {
        this.id = id;
        this.revision = revision;
        this.deleted = deleted;
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public String getRevision() {
        return revision;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public DocumentBody getBody() {
        return body;
    }
}
