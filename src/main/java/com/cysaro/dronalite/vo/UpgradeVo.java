/*
 * Holds upgrade details (type, version, link, message and deadline) as strings. The fields start
 * as empty strings, but every setter replaces an empty argument with "NA". As a result, a field is
 * never empty after its setter has run, and a getter returns "" only if that setter was never
 * called.
 */
package com.cysaro.dronalite.vo;

public class UpgradeVo {

    private String upgrade_type = "", upgrade_version = "", upgrade_link = "", upgrade_message = "", upgrade_deadline = "";

    public String getUpgrade_type() {
        return upgrade_type;
    }

    /**
     * The argument's equals method is called, so a null argument throws NullPointerException
     * instead of being stored; for example, setUpgrade_type("") stores "NA", while
     * setUpgrade_type(" ") stores the single space unchanged.
     */
    public void setUpgrade_type(String upgrade_type) {
        if (upgrade_type.equals("")) {
            this.upgrade_type = "NA";
        } else {
            this.upgrade_type = upgrade_type;
        }

    }

    public String getUpgrade_version() {
        return upgrade_version;
    }

    public void setUpgrade_version(String upgrade_version) {
        if (upgrade_version.equals("")) {
            this.upgrade_version = "NA";
        } else {
            this.upgrade_version = upgrade_version;
        }
    }

    public String getUpgrade_link() {
        return upgrade_link;
    }

    public void setUpgrade_link(String upgrade_link) {
        if (upgrade_link.equals("")) {
            this.upgrade_link = "NA";
        } else {
            this.upgrade_link = upgrade_link;
        }
    }

    public String getUpgrade_message() {
        return upgrade_message;
    }

    public void setUpgrade_message(String upgrade_message) {
        if (upgrade_message.equals("")) {
            this.upgrade_message = "NA";
        } else {
            this.upgrade_message = upgrade_message;
        }
    }

    public String getUpgrade_deadline() {
        return upgrade_deadline;
    }

    /**
     * Follows the same empty-to-"NA" rule as the other setters; the deadline stays a raw string
     * and is never parsed as a date.
     */
    public void setUpgrade_deadline(String upgrade_deadline) {
        if (upgrade_deadline.equals("")) {
            this.upgrade_deadline = "NA";
        } else {
            this.upgrade_deadline = upgrade_deadline;
        }
    }
}
