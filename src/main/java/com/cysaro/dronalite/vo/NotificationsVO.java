package com.cysaro.dronalite.vo;

/**
 * One stored notification of notifications_table: id is the notification type or content id
 * (the _cid column), desc its text (for upgrades the parts are separated by "%91~") and
 * uniqueId the row's _id.
 *
 * LocalDataStore stores it with flexjson and reads it back by these property names.
 */
public class NotificationsVO {
    private String id = "";
    private String desc = "";
    private int uniqueId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }
}
