/*
 * Stand-in for Cloudant sync's com.cloudant.sync.documentstore.DocumentBody (Cloudant sync isn't
 * served): the JSON body of a document revision, without the _id/_rev metadata.
 */
package com.cloudant.sync.documentstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentBody {

    private final String json;

    DocumentBody(String json) {
        this.json = json;
    }

    /** A body holding these fields (used by the stand-in's Query for projections). */
    public DocumentBody(Map<String, Object> fields) {
        this(new JSONObject(fields).toString());
    }

    String asJson() {
        return json;
    }

    /** The body as maps, lists, strings, numbers, booleans and JSONObject.NULL; a fresh copy each call. */
    public Map<String, Object> asMap() {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return new LinkedHashMap<>();
        }
    }

    static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return value;
    }
}
