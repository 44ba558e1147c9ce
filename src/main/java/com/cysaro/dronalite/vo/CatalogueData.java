/*
 * Keeps the details of one catalogue entry as plain fields on a single object shared by the whole
 * process, which getInstance creates on its first call. Every caller reads and writes that same
 * object, so a value one screen sets stays visible to the next until something overwrites it. Text
 * fields start as empty strings and numbers at zero, so an unset field reads as "" or 0; a setter
 * given null stores null.
 */
package com.cysaro.dronalite.vo;

/**
 * The catalogue app that is open: its id, type ("c" category or "a" action), folder and the
 * details copied from its CategoryVO. One instance for the process.
 */
public class CatalogueData {
    /**
     * Null until the first getInstance call; nothing here sets it back, so after that it holds the
     * same object for the rest of the process.
     */
    private static CatalogueData instance;

    private String id = "";
    private String type = "";
    private String folderId = "";
    private String name = "";
    private String imageUrl = "";
    private String pluginDescription = "";
    private String description = "";
    private String whatNew = "";
    private String zipVersionCode = "";
    /**
     * Held beside zipVersionCode as a separate value; this class neither compares the two nor
     * copies one into the other.
     */
    private String oldZipVersionCode = "";
    private String supportEmail = "";
    private String supportPhone = "";
    /**
     * The rating counts, own rating and favourite are ints that start at 0, while the average is a
     * double that stays 0.0 until set.
     */
    private int totalRating;
    private double averageRating;
    private int myRating;
    private int myFavourite;

    private CatalogueData() {
    }

    /**
     * The lock makes concurrent first calls agree on one instance; later calls just return it.
     * Reads and writes of the fields go through the plain getters and setters below.
     */
    public static synchronized CatalogueData getInstance() {
        if (instance == null) {
            instance = new CatalogueData();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPluginDescription() {
        return pluginDescription;
    }

    public void setPluginDescription(String pluginDescription) {
        this.pluginDescription = pluginDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWhatNew() {
        return whatNew;
    }

    public void setWhatNew(String whatNew) {
        this.whatNew = whatNew;
    }

    public String getZipVersionCode() {
        return zipVersionCode;
    }

    public void setZipVersionCode(String zipVersionCode) {
        this.zipVersionCode = zipVersionCode;
    }

    public String getOldZipVersionCode() {
        return oldZipVersionCode;
    }

    public void setOldZipVersionCode(String oldZipVersionCode) {
        this.oldZipVersionCode = oldZipVersionCode;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    public int getTotalRating() {
        return totalRating;
    }

    public void setTotalRating(int totalRating) {
        this.totalRating = totalRating;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public int getMyRating() {
        return myRating;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }

    public int getMyFavourite() {
        return myFavourite;
    }

    public void setMyFavourite(int myFavourite) {
        this.myFavourite = myFavourite;
    }
}
