package org.apache.cordova;

import android.graphics.drawable.GradientDrawable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Page-load and status-bar events of a Cordova web view, implemented by the screens that host one.
 * The page events come from the engine's "onPageStarted", "onPageFinished" and "onReceivedError"
 * messages, handed on by the plugin that {@link #withPageEvents} adds to the plugin entries.
 */
public interface CordovaPageHandler {

    void onPageLoadStarted(String url);

    void onPageLoadFinished(String url);

    void onPageLoadError(String url, int errorCode);

    void hideStatusBar();

    void showStatusBar();

    void setStatusBarGradient(GradientDrawable gradient);

    void resetStatusBarColor();

    /**
     * The given plugin entries plus one plugin that passes the page messages to the handler. It
     * returns null, so each message still reaches the other plugins and CordovaInterface.onMessage.
     */
    static List<PluginEntry> withPageEvents(List<PluginEntry> pluginEntries, final CordovaPageHandler handler) {
        List<PluginEntry> entries = new ArrayList<PluginEntry>(pluginEntries);
        entries.add(new PluginEntry("CordovaPageHandler", new CordovaPlugin() {
            @Override
            public Object onMessage(String id, Object data) {
                if ("onPageStarted".equals(id)) {
                    handler.onPageLoadStarted((String) data);
                } else if ("onPageFinished".equals(id)) {
                    handler.onPageLoadFinished((String) data);
                } else if ("onReceivedError".equals(id)) {
                    JSONObject error = (JSONObject) data;
                    handler.onPageLoadError(error.optString("url"), error.optInt("errorCode"));
                }
                return null;
            }
        }));
        return entries;
    }
}
