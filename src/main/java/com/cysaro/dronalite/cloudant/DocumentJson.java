/*
 * Converts a Cloudant document revision's body into an org.json JSONObject by wrapping the body's
 * map.
 */
package com.cysaro.dronalite.cloudant;

import com.cloudant.sync.documentstore.DocumentRevision;

import java.util.Map;

import org.json.JSONObject;

/**
 * Utility methods for Documents
 */
public class DocumentJson {

    public static JSONObject toJson(DocumentRevision rev) {

        Map<String, Object> map = rev.getBody().asMap();

        return new JSONObject(map);
    }

}
