/*
 * Describes one queued request for offline sync: where and how to send it, its body, headers and
 * upload file, timing values, grouping and ordering, retry count, and flags for deletion,
 * completion and corruption. There is no explicit constructor, so a fresh instance has "" strings,
 * zero numbers and false flags, and each value is then set through a setter. Accessor names drop
 * the field prefixes, for example getRemoteUrl for strRemoteUrl.
 */
package com.cysaro.dronalite.vo;

public class OfflineSyncVO {

    private String strRemoteUrl = "";
    private String strRequestMethod = "";
    private String strRequestData = "";
    private String strUploadImagePath = "";
    private String strRequestHeaders = "";
    /**
     * The timeout and the three timing values below all default to 0. No units or conversion are
     * applied here.
     */
    private long lRequestTimeout = 0;
    private long lTimeToLive;
    private long nLastSyncOn;
    private long lRequestTime;
    /**
     * This is an int despite its "str" prefix, and it is exposed through getRequestID and
     * setRequestID.
     */
    private int strRequestID;
    private String strMicroAppId = "";
    private String strGroupId = "";
    /**
     * Defaults to 0. Nothing here enforces uniqueness within a group; it is just the stored index.
     */
    private int nOrderIndex = 0;
    /**
     * Together with isComplete and isCorrupted, this is a plain flag that starts false and changes
     * only through its setter.
     */
    private boolean isDelete = false;
    /**
     * Starts at 0, and only setNumberOfRetries changes it; there is no increment or cap here.
     */
    private int nNumberOfRetries = 0;
    private boolean isComplete = false;
    /**
     * Defaults to "", so an unset response path reads as empty rather than null.
     */
    private String strResponsePath = "";
    private boolean isCorrupted = false;
    private String strEnvironmentType = "";

    public long getRequestTimeout() {
        return lRequestTimeout;
    }

    public void setRequestTimeout(long lRequestTimeout) {
        this.lRequestTimeout = lRequestTimeout;
    }

    public int getRequestID() {
        return strRequestID;
    }

    public void setRequestID(int strRequestID) {
        this.strRequestID = strRequestID;
    }

    public String getRemoteUrl() {
        return strRemoteUrl;
    }

    public void setRemoteUrl(String strRemoteUrl) {
        this.strRemoteUrl = strRemoteUrl;
    }

    public String getRequestMethod() {
        return strRequestMethod;
    }

    public void setRequestMethod(String strRequestMethod) {
        this.strRequestMethod = strRequestMethod;
    }

    public String getRequestData() {
        return strRequestData;
    }

    public void setRequestData(String strRequestData) {
        this.strRequestData = strRequestData;
    }

    public String getUploadImagePath() {
        return strUploadImagePath;
    }

    public void setUploadImagePath(String strUploadImagePath) {
        this.strUploadImagePath = strUploadImagePath;
    }

    public String getRequestHeaders() {
        return strRequestHeaders;
    }

    public void setRequestHeaders(String strRequestHeaders) {
        this.strRequestHeaders = strRequestHeaders;
    }

    public String getMicroAppId() {
        return strMicroAppId;
    }

    public void setMicroAppId(String strMicroAppId) {
        this.strMicroAppId = strMicroAppId;
    }

    public String getGroupId() {
        return strGroupId;
    }

    public void setGroupId(String strGroupId) {
        this.strGroupId = strGroupId;
    }

    public int getOrderIndex() {
        return nOrderIndex;
    }

    public void setOrderIndex(int nOrderIndex) {
        this.nOrderIndex = nOrderIndex;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public int getNumberOfRetries() {
        return nNumberOfRetries;
    }

    public void setNumberOfRetries(int nNumberOfRetries) {
        this.nNumberOfRetries = nNumberOfRetries;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public String getResponsePath() {
        return strResponsePath;
    }

    public void setResponsePath(String strResponsePath) {
        this.strResponsePath = strResponsePath;
    }

    public boolean isCorrupted() {
        return isCorrupted;
    }

    public void setCorrupted(boolean corrupted) {
        isCorrupted = corrupted;
    }

    public long getTimeToLive() {
        return lTimeToLive;
    }

    public void setTimeToLive(long lTimeToLive) {
        this.lTimeToLive = lTimeToLive;
    }

    public long getRequestTime() {
        return lRequestTime;
    }

    public void setRequestTime(long lRequestTime) {
        this.lRequestTime = lRequestTime;
    }

    public long getLastSyncOn() {
        return nLastSyncOn;
    }

    public void setLastSyncOn(long nLastSyncOn) {
        this.nLastSyncOn = nLastSyncOn;
    }

    public String getEnvironmentType() {
        return strEnvironmentType;
    }

    public void setEnvironmentType(String strEnvironmentType) {
        this.strEnvironmentType = strEnvironmentType;
    }
}
