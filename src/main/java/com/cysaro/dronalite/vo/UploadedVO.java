package com.cysaro.dronalite.vo;

/**
 * One file the user shares or uploads, kept in file_uploading_table and sent_draft_table. cid is
 * the upload id, jsonObject the request JSON as text, bytes the bytes sent so far and
 * percentage the progress.
 *
 * LocalDataStore stores it with flexjson and reads it back by these property names.
 */
public class UploadedVO {
    private String cid = "";
    private String contentcid = "";
    private String type = "";
    private String filePath = "";
    private String jsonObject = "";
    private long bytes;
    private int percentage;
    private boolean uploading;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getContentcid() {
        return contentcid;
    }

    public void setContentcid(String contentcid) {
        this.contentcid = contentcid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
