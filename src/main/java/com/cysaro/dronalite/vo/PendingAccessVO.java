package com.cysaro.dronalite.vo;

import java.util.HashMap;

/**
 * Pending access requests, kept in pending_access_table through flexjson.
 */
public class PendingAccessVO {
    private HashMap<String, String> map = new HashMap<>();

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
