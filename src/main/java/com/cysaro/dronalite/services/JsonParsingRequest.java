/*
 * Volley request that sends a string body as JSON at normal priority. It returns the reply as a
 * raw String, decoded with the charset given in the response headers.
 */
package com.cysaro.dronalite.services;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

public class JsonParsingRequest extends JsonRequest {
    
    private Priority priority = Priority.NORMAL;

    public JsonParsingRequest(int method, String url, String requestBody, Response.Listener<Object> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, requestBody,listener, errorListener);
    }


    @Override
    public Priority getPriority() {
        return priority;
    }


    @Override
    protected Response parseNetworkResponse(NetworkResponse arg0) {
        try {
            String jsonString = new String(arg0.data,
                    HttpHeaderParser.parseCharset(arg0.headers));


            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(arg0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A decoding failure is printed, and null is returned instead of an error response.
        return null;
    }


    @Override
    public int compareTo(Object arg0) {
        // The cast lets Volley's own ordering apply, by priority first and then by order of
        // arrival.
        return super.compareTo((Request) arg0);
    }

}
