/*
 * Stand-in for IBM MobileFirst's com.worklight.wlclient.api.WLFailResponse (the SDK isn't served):
 * a WLResourceRequest that failed, with its HTTP status (0 when none came) and error message.
 */
package com.worklight.wlclient.api;

public class WLFailResponse extends WLResponse {

    private final String errorMsg;

    WLFailResponse(int status, String responseText, String errorMsg) {
        super(status, responseText);
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
