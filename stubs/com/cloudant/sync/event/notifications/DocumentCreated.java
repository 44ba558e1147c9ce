/*
 * Stand-in for Cloudant sync's com.cloudant.sync.event.notifications.DocumentCreated (Cloudant sync
 * isn't served): see DocumentModified.
 */
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.documentstore.DocumentRevision;

public class DocumentCreated extends DocumentModified {

    public DocumentCreated(DocumentRevision prevDocument, DocumentRevision newDocument) {
        super(prevDocument, newDocument);
    }
}
