package com.cysaro.dronalite.vo;

/**
 * The user a notification comes from: the same shape as NotificationForUserVO, under its own name
 * because stored notification feeds name the class.
 */
public class NotificationFromUserVO extends NotificationForUserVO {

    public NotificationFromUserVO() {
    }

    public NotificationFromUserVO(String mUserId, String mUserName, String mUserProfileUrl) {
        super(mUserId, mUserName, mUserProfileUrl);
    }
}
