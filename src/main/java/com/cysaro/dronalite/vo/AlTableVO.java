/*
 * Holds one record of an integer id (default 1), a key, a message and an info URL. The fields are
 * public and also have accessors, but MESSAGE has only a getter, so only direct assignment changes
 * it from empty.
 */
package com.cysaro.dronalite.vo;

public class AlTableVO {
    public int ID =  1;
    public String KEY = "";
    public String MESSAGE = "";
    public String INFOURL = "";

    public int getId(){
        return  ID;
    }

    public void setId(int Id){
        ID = Id;
    }

    public String getKEY(){
        return  KEY;
    }

    public void setKEY(String KEy){
       this.KEY = KEy;
    }

    public String getMESSAGE(){
        return  MESSAGE;
    }

    public void setINFOURL(String URL){
        this.INFOURL = URL;
    }

    public String getINFOURL(){
        return  INFOURL;
    }

}
