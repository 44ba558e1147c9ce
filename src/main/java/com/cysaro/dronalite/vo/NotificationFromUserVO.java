package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * The user a notification comes from. String fields start as "" only with the no-arg constructor; the
 * three-argument constructor stores whatever it is given.
 */
public class NotificationFromUserVO implements Serializable {
    private String mUserId = "";
    private String mUserName = "";
    private String mUserProfileUrl = "";

    public NotificationFromUserVO() {
    }

    public NotificationFromUserVO(String mUserId, String mUserName, String mUserProfileUrl) {
        this.mUserId = mUserId;
        this.mUserName = mUserName;
        this.mUserProfileUrl = mUserProfileUrl;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmUserProfileUrl() {
        return mUserProfileUrl;
    }

    public void setmUserProfileUrl(String mUserProfileUrl) {
        this.mUserProfileUrl = mUserProfileUrl;
    }
}
