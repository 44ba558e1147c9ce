/*
 * Pairs an id with a serialized DataVO string, both as read from storage, and turns the string
 * back into a DataVO on demand through Utils.parseDataVO.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

public class LongJsonVO {
    private String cidFromDB, dataVoFromDb;

    public LongJsonVO(String cidFromDB, String dataVoFromDb) {
        this.cidFromDB = cidFromDB;
        this.dataVoFromDb = dataVoFromDb;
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
     * Nothing is cached: each call parses dataVoFromDb again and returns a fresh result. A value
     * set through setDataVoFromDb therefore takes effect on the next call.
     */
    public DataVO fnGetDataVO() {
        return Utils.parseDataVO(dataVoFromDb);
    }

}
