/*
 * String request marked LOW priority, so Volley's queue dispatches it after waiting requests of
 * normal or higher priority.
 */
package com.cysaro.dronalite.services;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class LowPriorityStringRequest extends StringRequest
{


    private Priority priority = Priority.LOW;


    public LowPriorityStringRequest(int method, String url, Response.Listener<String> listener,
                                    Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

}
