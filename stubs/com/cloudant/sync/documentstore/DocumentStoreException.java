/*
 * Stand-in for Cloudant sync's com.cloudant.sync.documentstore.DocumentStoreException (Cloudant
 * sync isn't served): a DocumentStore read or write failed.
 */
package com.cloudant.sync.documentstore;

public class DocumentStoreException extends Exception {

    public DocumentStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
