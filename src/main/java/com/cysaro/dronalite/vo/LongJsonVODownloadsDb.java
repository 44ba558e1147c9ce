/*
 * Like LongJsonVO, this stores an id and a serialized DataVO string and parses the string on
 * demand. It also carries two long flags marking the row as a download and as an inbox item.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

public class LongJsonVODownloadsDb {
    /**
     * These flags are stored as long values, not booleans; no code here limits them to 0 or 1.
     */
    private long isDownloads, isInbox;
    private String cidFromDB, dataVoFromDb;

    /**
     * Argument order (id, data, downloads, inbox) differs from field declaration order. Because
     * the two longs are adjacent, swapping them still compiles.
     */
    public LongJsonVODownloadsDb(String cidFromDB, String dataVoFromDb, long isDownloads, long isInbox) {
        this.isDownloads = isDownloads;
        this.isInbox = isInbox;
        this.cidFromDB = cidFromDB;
        this.dataVoFromDb = dataVoFromDb;
    }

    public long getIsDownloads() {
        return isDownloads;
    }

    public void setIsDownloads(long isDownloads) {
        this.isDownloads = isDownloads;
    }

    public long getIsInbox() {
        return isInbox;
    }

    public void setIsInbox(long isInbox) {
        this.isInbox = isInbox;
    }

    public String getCidFromDB() {
        return cidFromDB;
    }

    public void setCidFromDB(String cidFromDB) {
        this.cidFromDB = cidFromDB;
    }

    public String getDataVoFromDb() {
        return dataVoFromDb;
    }

    public void setDataVoFromDb(String dataVoFromDb) {
        this.dataVoFromDb = dataVoFromDb;
    }

    /**
     * Parses the stored string afresh on every call through Utils.parseDataVO, with no caching.
     */
    public DataVO fnGetDataVO() {
        return Utils.parseDataVO(dataVoFromDb);
    }


}
