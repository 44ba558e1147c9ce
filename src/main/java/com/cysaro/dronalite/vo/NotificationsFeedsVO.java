/*
 * Describes one notification: its id, date, type and message as strings, plus nested objects for
 * the related content, the sending user and the target user. It also holds a list of target users.
 * The object is Serializable, so Java serialization writes the nested objects and the list too.
 * Each referenced object must then also be serializable, which NotificationForContentVO is.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationsFeedsVO implements Serializable {
    /**
     * String fields default to "" so the no-arg constructor never yields null text. The
     * seven-argument constructor stores arguments as given.
     */
    private String mNotificationId = "";
    private String mNotificationDate = "";
    private String mNotificationType = "";
    private String mNotificationMessage = "";
    /**
     * The constructor does not set these two fields; they keep "" until their setters run.
     */
    private String content_from = "";
    private String content_mode = "";
    /**
     * These nested objects are null after the no-arg constructor, so callers must check them
     * before use.
     */
    private NotificationForContentVO mNotificationForContentVO;
    private NotificationFromUserVO mNotificationFromUserVO;
    /**
     * A single target user and a list of target users sit side by side. The constructor fills only
     * the single one, and the list starts empty.
     */
    private NotificationForUserVO mNotificationForUserVO;
    /**
     * Starts as an empty list, not null. setNotificationForUserVOList replaces it with the
     * caller's reference, and that reference may be null.
     */
    private ArrayList<NotificationForUserVO> notificationForUserVOList = new ArrayList<>();

    public NotificationsFeedsVO() {
    }

    public NotificationsFeedsVO(String mNotificationId, String mNotificationDate, String mNotificationType, String mNotificationMessage, NotificationForContentVO mNotificationForContentVO, NotificationFromUserVO mNotificationFromUserVO, NotificationForUserVO mNotificationForUserVO) {
        this.mNotificationId = mNotificationId;
        this.mNotificationDate = mNotificationDate;
        this.mNotificationType = mNotificationType;
        this.mNotificationMessage = mNotificationMessage;
        this.mNotificationForContentVO = mNotificationForContentVO;
        this.mNotificationFromUserVO = mNotificationFromUserVO;
        this.mNotificationForUserVO = mNotificationForUserVO;
    }

    public NotificationForContentVO getmNotificationForContentVO() {
        return mNotificationForContentVO;
    }

    public void setmNotificationForContentVO(NotificationForContentVO mNotificationForContentVO) {
        this.mNotificationForContentVO = mNotificationForContentVO;
    }

    public NotificationFromUserVO getmNotificationFromUserVO() {
        return mNotificationFromUserVO;
    }

    public void setmNotificationFromUserVO(NotificationFromUserVO mNotificationFromUserVO) {
        this.mNotificationFromUserVO = mNotificationFromUserVO;
    }

    public NotificationForUserVO getmNotificationForUserVO() {
        return mNotificationForUserVO;
    }

    public void setmNotificationForUserVO(NotificationForUserVO mNotificationForUserVO) {
        this.mNotificationForUserVO = mNotificationForUserVO;
    }

    public String getmNotificationId() {
        return mNotificationId;
    }

    public void setmNotificationId(String mNotificationId) {
        this.mNotificationId = mNotificationId;
    }

    public String getmNotificationDate() {
        return mNotificationDate;
    }

    public void setmNotificationDate(String mNotificationDate) {
        this.mNotificationDate = mNotificationDate;
    }

    public String getmNotificationType() {
        return mNotificationType;
    }

    public void setmNotificationType(String mNotificationType) {
        this.mNotificationType = mNotificationType;
    }

    public String getmNotificationMessage() {
        return mNotificationMessage;
    }

    public void setmNotificationMessage(String mNotificationMessage) {
        this.mNotificationMessage = mNotificationMessage;
    }

    public String getContent_from() {
        return content_from;
    }

    public void setContent_from(String content_from) {
        this.content_from = content_from;
    }

    public String getContent_mode() {
        return content_mode;
    }

    public void setContent_mode(String content_mode) {
        this.content_mode = content_mode;
    }

    public ArrayList<NotificationForUserVO> getNotificationForUserVOList() {
        return notificationForUserVOList;
    }

    public void setNotificationForUserVOList(ArrayList<NotificationForUserVO> notificationForUserVOList) {
        this.notificationForUserVOList = notificationForUserVOList;
    }
}
