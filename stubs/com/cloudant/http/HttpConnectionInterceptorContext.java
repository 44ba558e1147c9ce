/*
 * Stand-in for cloudant-http's com.cloudant.http.HttpConnectionInterceptorContext (Cloudant sync
 * isn't served): what a request interceptor is given, the connection about to be made.
 */
package com.cloudant.http;

public class HttpConnectionInterceptorContext {

    public final HttpConnection connection;

    public HttpConnectionInterceptorContext(HttpConnection connection) {
        this.connection = connection;
    }
}
