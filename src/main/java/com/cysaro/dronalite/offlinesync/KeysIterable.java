/*
 * Adapts a JSONObject so its keys can be walked with a for-each loop; each iteration asks the
 * object for a fresh key iterator.
 */
package com.cysaro.dronalite.offlinesync;

import java.util.Iterator;

import org.json.JSONObject;

final class KeysIterable implements Iterable<String> {

    private final JSONObject json;

    private KeysIterable(JSONObject json) {
        this.json = json;
    }

    static Iterable<String> of(JSONObject json) {
        return new KeysIterable(json);
    }

    @Override
    public Iterator<String> iterator() {
        return json.keys();
    }
}
