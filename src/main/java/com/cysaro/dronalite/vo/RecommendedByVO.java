/*
 * Carries a recommending user's id, display name and profile URL, each defaulting to an empty
 * string, with plain accessors and Java serialization support.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class RecommendedByVO implements Serializable {

    private String recomm_uid = "",
            recomm_user_name = "",
            recomm_user_profile_url = "";


    public String getRecomm_uid() {
        return recomm_uid;
    }

    /**
     * The parameter is named uid but it sets recomm_uid; passing null replaces the empty default
     * with null.
     */
    public void setRecomm_uid(String uid) {
        this.recomm_uid = uid;
    }

    public String getRecomm_user_name() {
        return recomm_user_name;
    }

    public void setRecomm_user_name(String recomm_user_name) {
        this.recomm_user_name = recomm_user_name;
    }

    public String getRecomm_user_profile_url() {
        return recomm_user_profile_url;
    }

    public void setRecomm_user_profile_url(String recomm_user_profile_url) {
        this.recomm_user_profile_url = recomm_user_profile_url;
    }
}
