/*
 * Describes one outgoing request record: the remote URL, request method name, header and body
 * text, an image path, a numeric id, a timeout, a micro app id and a last-sync string. It is a
 * plain holder with getters and setters and no logic, so any validation or conversion happens in
 * the code that fills and reads it.
 */
package com.cysaro.dronalite.vo;

public class UploadSyncVo {
 private String lastSyncOn="";
 /**
  * The header and the body are each a single string, so any structure inside them is left to
  * whoever builds and parses them.
  */
 private String requestHeader="";
private String uploadImagePath="";
 private String requestData="";
private String requestMethod="";
private String remoteUrl="";
/**
 * requestID has no initialiser, so it is 0 until setRequestID is called; that setter receives the
 * value through a parameter named sNo.
 */
private int requestID;
 /**
  * The timeout defaults to 0, and no unit or range is enforced here.
  */
 private int requestTimeout=0;
 private String microAppID="";

    public String getRequestHeader() {
        return requestHeader;
    }
    public String getLastSyncOn(){
        return lastSyncOn;
    }
    public void setLastSyncOn(String lastSyncOn){
        this.lastSyncOn=lastSyncOn;
    }
    public void setRequestHeader(String requestHeader) {
        this.requestHeader = requestHeader;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public String getMicroAppID() {
        return microAppID;
    }

    public void setMicroAppID(String microAppID) {
        this.microAppID = microAppID;
    }

    public int getRequestID(){
    return this.requestID;
 }
 public void setRequestID(int sNo){
     this.requestID=sNo;
 }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public String getUploadImagePath() {
        return uploadImagePath;
    }

    public void setUploadImagePath(String uploadImagePath) {
        this.uploadImagePath = uploadImagePath;
    }
}
