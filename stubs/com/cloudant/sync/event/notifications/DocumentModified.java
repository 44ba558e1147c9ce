/*
 * Stand-in for Cloudant sync's com.cloudant.sync.event.notifications.DocumentModified (Cloudant sync
 * isn't served): posted on a Database's EventBus when a document changes; the Created, Updated
 * and Deleted events are its kinds.
 */
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.documentstore.DocumentRevision;

public class DocumentModified {

    public final DocumentRevision prevDocument;
    public final DocumentRevision newDocument;

    public DocumentModified(DocumentRevision prevDocument, DocumentRevision newDocument) {
        this.prevDocument = prevDocument;
        this.newDocument = newDocument;
    }
}
