/*
 * Builds the JSON string for a content-watched event: it looks up the user id and channel id for
 * this device, works out whole seconds since startTime, and picks the event type from AppState's
 * current content type, falling back to the passed DataVO. One eager instance is shared; it has no
 * fields, so calls do not affect each other.
 */
package com.cysaro.dronalite.Utils;

import android.content.Context;

import app.db.LocalDataStore;
import com.cysaro.dronalite.vo.DataVO;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchEventBuilder { // Thread Safe Singleton

    private static final WatchEventBuilder INSTANCE = new WatchEventBuilder();

    private WatchEventBuilder() {

    }

    public static WatchEventBuilder getInstance() {
        return INSTANCE;
    }

    public String  buildWatchEvent(String cidVal, DataVO data, int browser, Context context, long startTime) {

        // getDeviceId runs twice here, and each call reads the device id preference again.
        String channelId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(context), context);
        String userId = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
        JSONObject dataEventParams = new JSONObject();
        JSONObject dataEvent = new JSONObject();
        try {
            dataEventParams.put("uid", userId);
            dataEventParams.put("channelid", channelId);

            long elapsedTime = System.currentTimeMillis() - startTime;

            // toSeconds truncates, so 2999 ms gives "2"; the value is stored as a string, not a
            // number.
            dataEventParams.put("time_spent", "" + TimeUnit.MILLISECONDS.toSeconds(elapsedTime));

            // An explicit cidVal takes priority over the cid of the passed data.
            if(cidVal != null) {
                dataEventParams.put("cid", cidVal);
            } else {
                dataEventParams.put("cid", data.getCid());
            }
            String eventType = AppState.getInstance().getCurrentData().getType();
            // An empty type on AppState's current data means the passed data's type is used
            // instead.
            if (eventType.equals("")) {
                eventType = data.getType();
            }
            // Newsletters carry only watch_from; every other type carries in_browser, as the
            // browser argument turned into text, plus from.
            if(eventType.equalsIgnoreCase("n"))
                dataEventParams.put("watch_from", "App");
            else {
                dataEventParams.put("in_browser", "" + browser);
                dataEventParams.put("from", "App");
            }

            // A type outside these four yields an event with "data" but no "type" key.
            if(eventType.equalsIgnoreCase("article")) {
                dataEvent.put("type", "articleWatched");
            } else if(eventType.equalsIgnoreCase("embed")) {
                dataEvent.put("type", "embedWatched");
            } else if(eventType.equalsIgnoreCase("n")) {
                dataEvent.put("type", "newsletterWatched");
            } else if(eventType.equalsIgnoreCase("pdf")) {
                dataEvent.put("type", "pdfWatched");
            }

            dataEvent.put("data", dataEventParams);

        } catch (JSONException e) {
            // On a JSON failure the error is logged and whatever was built so far is returned,
            // which can be just "{}".
            Utils.logException(e, "", "");
        }
        return dataEvent.toString();
    }
}
