/*
 * Stand-in for IBM MobileFirst's com.worklight.wlclient.api.WLClient (the MobileFirst client SDK
 * isn't served). A plain client: its server is the one the app's assets/mfpclient.properties
 * names (protocol, host, port, wlServerContext, as the SDK reads them); without that file no
 * server is known and every request fails (WLFailResponse). No server is built in.
 */
package com.worklight.wlclient.api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WLClient {

    private static WLClient instance;

    private final String serverUrl;

    private WLClient(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public static synchronized WLClient createInstance(Context context) {
        instance = new WLClient(readServerUrl(context));
        return instance;
    }

    static synchronized WLClient getInstance() {
        return instance;
    }

    /** The server's API root, e.g. https://host:443/mfp/api, or null when none is configured. */
    String getServerUrl() {
        return serverUrl;
    }

    private static String readServerUrl(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("mfpclient.properties")) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        String host = properties.getProperty("host");
        if (host == null || host.trim().isEmpty()) {
            return null;
        }
        String protocol = properties.getProperty("protocol", "https").trim();
        String port = properties.getProperty("port", "").trim();
        String serverContext = properties.getProperty("wlServerContext", "/mfp/").trim();
        if (!serverContext.startsWith("/")) {
            serverContext = "/" + serverContext;
        }
        if (!serverContext.endsWith("/")) {
            serverContext = serverContext + "/";
        }
        return protocol + "://" + host.trim() + (port.isEmpty() ? "" : ":" + port) + serverContext + "api";
    }
}
