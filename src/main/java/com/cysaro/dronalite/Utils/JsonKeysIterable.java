/*
 * Adapts a JSONObject so its keys can drive a for-each loop; each iterator() call asks the object
 * for a fresh key iterator.
 */
package com.cysaro.dronalite.Utils;

import java.util.Iterator;

import org.json.JSONObject;

final class JsonKeysIterable implements Iterable {

    private final JSONObject json;

    private JsonKeysIterable(JSONObject json){
        this.json = json;
    }

    static Iterable wrap(JSONObject json){
        return new JsonKeysIterable(json);
    }

    @Override
    public Iterator iterator() {
        return json.keys();
    }
}
