/*
 * Carries the id, title and type of the content a notification refers to, all as strings. It is
 * Serializable so it can travel inside NotificationsFeedsVO.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class NotificationForContentVO implements Serializable {
    /**
     * Defaults are empty strings, so the no-arg constructor gives "" rather than null. The
     * three-argument constructor stores whatever it is given, including null.
     */
    private String mContentId = "";
    private String mContentTitle = "";
    private String mContentType = "";

    public NotificationForContentVO() {
    }

    public NotificationForContentVO(String mContentId, String mContentTitle, String mContentType) {
        this.mContentId = mContentId;
        this.mContentTitle = mContentTitle;
        this.mContentType = mContentType;
    }

    public String getmContentId() {
        return mContentId;
    }

    public void setmContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    public String getmContentTitle() {
        return mContentTitle;
    }

    public void setmContentTitle(String mContentTitle) {
        this.mContentTitle = mContentTitle;
    }

    public String getmContentType() {
        return mContentType;
    }

    public void setmContentType(String mContentType) {
        this.mContentType = mContentType;
    }
}
