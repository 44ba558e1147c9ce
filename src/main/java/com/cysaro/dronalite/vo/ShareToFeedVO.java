package com.cysaro.dronalite.vo;

/**
 * A link waiting to be shared to the feed once the user is signed in (url "" when none).
 */
public class ShareToFeedVO {
    private String url = "";
    private String title = "";
    private String cid = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
