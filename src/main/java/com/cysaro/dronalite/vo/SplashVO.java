/*
 * Holds the text and image URLs for a splash screen and normalises missing values on read: the
 * fields start as null, and each getter turns null into an empty string.
 */
package com.cysaro.dronalite.vo;

public class SplashVO {

    private String splashText, splashLogoUrl, splashbgUrl, splashLOGOText;

    /**
     * Returns "" when the field is unset or was set to null, so callers can use the result without
     * a null check; an explicitly stored empty string comes back unchanged.
     */
    public String getSplashText() {
        return (this.splashText == null) ? "" : this.splashText;
    }

    public void setSplashText(String splashText) {
        this.splashText = splashText;
    }

    public String getSplashLogoUrl() {
        return (this.splashLogoUrl == null) ? "" : this.splashLogoUrl;
    }

    public void setSplashLogoUrl(String splashLogoUrl) {
        this.splashLogoUrl = splashLogoUrl;
    }

    public String getSplashbgUrl() {
        return (this.splashbgUrl == null) ? "" : this.splashbgUrl;
    }

    public void setSplashbgUrl(String splashbgUrl) {
        this.splashbgUrl = splashbgUrl;
    }

    public String getSplashLOGOText() {
        return (this.splashLOGOText == null) ? "" : this.splashLOGOText;
    }

    public void setSplashLOGOText(String splashLOGOText) {
        this.splashLOGOText = splashLOGOText;
    }
}
