/*
 * Stand-in for Cloudant sync's com.cloudant.sync.event.notifications.DocumentUpdated (Cloudant sync
 * isn't served): see DocumentModified.
 */
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.documentstore.DocumentRevision;

public class DocumentUpdated extends DocumentModified {

    public DocumentUpdated(DocumentRevision prevDocument, DocumentRevision newDocument) {
        super(prevDocument, newDocument);
    }
}
