/*
 * Stand-in for IBM MobileFirst's com.worklight.wlclient.api.WLResponse (the SDK isn't served): the
 * answer of a WLResourceRequest.
 */
package com.worklight.wlclient.api;

public class WLResponse {

    private final int status;
    private final String responseText;

    WLResponse(int status, String responseText) {
        this.status = status;
        this.responseText = responseText;
    }

    public String getResponseText() {
        return responseText;
    }
}
