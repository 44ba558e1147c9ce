/*
 * Holds the user's profile as thirteen string fields, each starting as "" so a newly built object
 * reads empty rather than null. Each getter returns its field and each setter overwrites it with
 * whatever it is given, null included, with no checks or conversion. A bean serializer takes
 * property names from the getter and setter pairs, so renaming a pair such as getUser_group and
 * setUser_group changes the stored key, and profiles stored before the rename come back with that
 * field "".
 */
package com.cysaro.dronalite.vo;

/**
 * The signed-in user's profile, held in MetaVO. readOnly is "1" for a profile the user may not
 * edit.
 *
 * Stored with MetaVO through flexjson, so the property names stay as they are.
 */
public class UserRegistrationDetailsVO {
    private String userId = "";
    private String name = "";
    private String emailID = "";
    private String user_group = "";
    private String designation = "";
    private String user_profile_image = "";
    private String user_curr_country = "";
    private String user_curr_city = "";
    private String user_about = "";
    private String channel_id = "";
    private String channel = "";
    private String password = "";
    /**
     * Kept as a string and compared by text, so "1" and " 1" differ. A fresh object holds "", not
     * "1".
     */
    private String readOnly = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getUser_group() {
        return user_group;
    }

    public void setUser_group(String user_group) {
        this.user_group = user_group;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getUser_profile_image() {
        return user_profile_image;
    }

    public void setUser_profile_image(String user_profile_image) {
        this.user_profile_image = user_profile_image;
    }

    public String getUser_curr_country() {
        return user_curr_country;
    }

    public void setUser_curr_country(String user_curr_country) {
        this.user_curr_country = user_curr_country;
    }

    public String getUser_curr_city() {
        return user_curr_city;
    }

    public void setUser_curr_city(String user_curr_city) {
        this.user_curr_city = user_curr_city;
    }

    public String getUser_about() {
        return user_about;
    }

    public void setUser_about(String user_about) {
        this.user_about = user_about;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the value as given, with no hashing or trimming, so the getter returns exactly what
     * was set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(String readOnly) {
        this.readOnly = readOnly;
    }
}
