/*
 * Stand-in for Cloudant sync's com.cloudant.sync.event.notifications.DocumentDeleted (Cloudant sync
 * isn't served): see DocumentModified.
 */
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.documentstore.DocumentRevision;

public class DocumentDeleted extends DocumentModified {

    public DocumentDeleted(DocumentRevision prevDocument, DocumentRevision newDocument) {
        super(prevDocument, newDocument);
    }
}
