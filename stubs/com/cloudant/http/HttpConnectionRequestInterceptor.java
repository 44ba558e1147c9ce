/*
 * Stand-in for cloudant-http's com.cloudant.http.HttpConnectionRequestInterceptor (Cloudant sync
 * isn't served): changes each request the replicator makes (e.g. adds a header) before it is sent.
 */
package com.cloudant.http;

public interface HttpConnectionRequestInterceptor {

    HttpConnectionInterceptorContext interceptRequest(HttpConnectionInterceptorContext context);
}
