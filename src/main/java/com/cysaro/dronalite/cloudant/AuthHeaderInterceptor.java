/*
 * Request interceptor that writes one fixed header onto each HTTP request it is handed. The
 * package-private one-argument constructor fixes the name to Authorization, so CloudantManager can
 * send its bearer token with every pull-replication request.
 */
package com.cysaro.dronalite.cloudant;

import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;

public class AuthHeaderInterceptor implements HttpConnectionRequestInterceptor {
    protected final String headerValue;
    protected final String headerName;
    AuthHeaderInterceptor(String headerValue) {
        this(headerValue, "Authorization");
    }

    private AuthHeaderInterceptor(String headerValue, String headerName) {
        this.headerValue = headerValue;
        this.headerName = headerName;
    }

    @Override
    public HttpConnectionInterceptorContext interceptRequest(HttpConnectionInterceptorContext original) {
        original.connection.requestProperties.put(headerName, headerValue);
        return original;
    }
}
