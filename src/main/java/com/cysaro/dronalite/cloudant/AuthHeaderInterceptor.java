package com.cysaro.dronalite.cloudant;

import app.http.InterceptorContext;
import app.http.RequestInterceptor;

/**
 * Sends the same Authorization value on every request. The value is fixed when the interceptor is
 * constructed.
 */
public class AuthHeaderInterceptor implements RequestInterceptor {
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
    public InterceptorContext interceptRequest(InterceptorContext original) {
        original.connection.headers.put(headerName, headerValue);
        return original;
    }
}
