/*
 * Stand-in for Cloudant sync's com.cloudant.sync.query.QueryException (Cloudant sync isn't
 * served): a query or index request was refused or failed.
 */
package com.cloudant.sync.query;

public class QueryException extends Exception {

    public QueryException(String message) {
        super(message);
    }

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
