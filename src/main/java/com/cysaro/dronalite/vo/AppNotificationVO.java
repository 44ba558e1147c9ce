/*
 * Holds a notification's integer id and its app data string; the data starts empty rather than
 * null, and the id is 0 until set.
 */
package com.cysaro.dronalite.vo;

public class AppNotificationVO {

    private int noti_id;
    private String app_data;

    public AppNotificationVO() {
        this.app_data = "";
    }

    public int getNotiId() {
        return this.noti_id;
    }

    public void setNotiId(int nid) {
        this.noti_id = nid;
    }

    public String getNotiAppData() {
        return this.app_data;
    }

    public void setNotiAppData(String appdata) {
        this.app_data = appdata;
    }
}
