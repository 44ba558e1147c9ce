/*
 * Stand-in for IBM MobileFirst's com.worklight.wlclient.api.WLResponseListener (the SDK isn't
 * served): told the outcome of a WLResourceRequest, on a background thread.
 */
package com.worklight.wlclient.api;

public interface WLResponseListener {

    void onSuccess(WLResponse response);

    void onFailure(WLFailResponse response);
}
