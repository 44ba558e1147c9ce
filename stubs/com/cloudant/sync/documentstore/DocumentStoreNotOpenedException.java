/*
 * Stand-in for Cloudant sync's com.cloudant.sync.documentstore.DocumentStoreNotOpenedException
 * (Cloudant sync isn't served): DocumentStore.getInstance couldn't open the store.
 */
package com.cloudant.sync.documentstore;

public class DocumentStoreNotOpenedException extends Exception {

    public DocumentStoreNotOpenedException(String message, Throwable cause) {
        super(message, cause);
    }
}
