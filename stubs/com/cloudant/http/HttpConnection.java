/*
 * Stand-in for cloudant-http's com.cloudant.http.HttpConnection (Cloudant sync isn't served): one
 * HTTP request the stand-in replicator makes. Request interceptors may add to requestProperties,
 * which become the request's headers.
 */
package com.cloudant.http;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpConnection {

    public final Map<String, String> requestProperties = new HashMap<>();
    public final String requestMethod;
    public final URL url;

    public HttpConnection(String requestMethod, URL url) {
        this.requestMethod = requestMethod;
        this.url = url;
    }
}
