/*
 * Stand-in for IBM MobileFirst's com.worklight.wlclient.api.WLResourceRequest (the SDK isn't
 * served): an HTTP request to a resource of the WLClient's server. A relative URI
 * (e.g. /adapters/{adapter}/{procedure}) is taken under the server's API root; send() makes the
 * request on a background thread and tells the listener: onSuccess for a 2xx answer, onFailure
 * otherwise (or when no server is configured, see WLClient).
 */
package com.worklight.wlclient.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a plain HTTP request with no MobileFirst access token and no client registration, unlike
 * the SDK, which gets a token for a protected resource before sending; such a resource answers
 * with its error status, and that answer goes to onFailure.
 */
public class WLResourceRequest {

    public static final String GET = "GET";

    private static final int TIMEOUT_MS = 30000;

    private final URI uri;
    private final String method;
    private final Map<String, String> queryParameters = new LinkedHashMap<>();

    public WLResourceRequest(URI uri, String method) {
        this.uri = uri;
        this.method = method;
    }

    public void setQueryParameter(String name, String value) {
        queryParameters.put(name, value);
    }

    public void send(final WLResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(listener);
            }
        }, "WLResourceRequest").start();
    }

    private void execute(WLResponseListener listener) {
        WLClient client = WLClient.getInstance();
        String base = client == null ? null : client.getServerUrl();
        if (!uri.isAbsolute() && base == null) {
            listener.onFailure(new WLFailResponse(0, "", "No MobileFirst server is configured (assets/mfpclient.properties)"));
            return;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL((uri.isAbsolute() ? uri.toString() : base + uri.toString()) + query());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            if (status >= 200 && status < 300) {
                listener.onSuccess(new WLResponse(status, text));
            } else {
                listener.onFailure(new WLFailResponse(status, text, "HTTP " + status + " from " + url));
            }
        } catch (IOException e) {
            listener.onFailure(new WLFailResponse(0, "", e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String query() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
            query.append(query.length() == 0 ? (uri.getRawQuery() == null ? "?" : "&") : "&")
                    .append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
