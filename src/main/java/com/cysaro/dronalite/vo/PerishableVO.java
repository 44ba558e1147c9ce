/*
 * Describes a value that can perish: a type and a value, expiry timing given as strings in three
 * fields, a perished flag and a delete-on-perish flag. All of these are changed only through
 * setters. Nothing here reads the dates or computes whether the value has perished.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class PerishableVO implements Serializable {

    private String type = "";
    private String value = "";
    /**
     * The expiry date, perishOn and perishAfter are kept as unparsed strings that default to "",
     * so their format is up to the code that reads them.
     */
    private String expiry_date = "";
    /**
     * Starts false and becomes true only through setPerished; it is never derived from the date
     * fields.
     */
    private boolean isPerished = false;
    private boolean delete_on_perish = true; /* default value is true */
    private String perishOn = "";
    private String perishAfter = "";

    public PerishableVO() {
        super();
    }

    /**
     * The accessor keeps the underscored field name, so the getter is isDelete_on_perish.
     */
    public boolean isDelete_on_perish() {
        return delete_on_perish;
    }

    public void setDelete_on_perish(boolean delete_on_perish) {
        this.delete_on_perish = delete_on_perish;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPerished() {
        return isPerished;
    }

    public void setPerished(boolean perished) {
        isPerished = perished;
    }

    public String getPerishOn() {
        return perishOn;
    }

    public void setPerishOn(String perishOn) {
        this.perishOn = perishOn;
    }

    public String getPerishAfter() {
        return perishAfter;
    }

    public void setPerishAfter(String perishAfter) {
        this.perishAfter = perishAfter;
    }


}
