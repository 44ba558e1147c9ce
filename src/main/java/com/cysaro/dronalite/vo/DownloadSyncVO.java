/*
 * Carries one download job as three plain fields: a numeric request id that stays 0 until set, and
 * the remote and local paths, which start as empty strings. The class does no checking of them.
 */
package com.cysaro.dronalite.vo;

/**
 * One row of download_sync_table: the file at remoteUrl is fetched again into localPath.
 */
public class DownloadSyncVO {
    private int requestID;
    private String remoteUrl = "";
    private String localPath = "";

    public int getRequestID() {
        return requestID;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
