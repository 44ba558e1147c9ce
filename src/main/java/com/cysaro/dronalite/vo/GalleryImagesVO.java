/*
 * Holds one gallery image as text fields that start as empty strings, plus an int position that
 * starts at 0. Being Serializable with only String and int fields, an instance can be written
 * whole with Java serialization, for example as an Intent extra.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One image of a gallery or article item (DataVO.image_url). id is the item's cid plus "." and
 * the image index.
 */
public class GalleryImagesVO implements Serializable {
    private String id = "";
    private String image_url = "";
    private String image_caption = "";
    /**
     * Kept as text and separate from the int index below; nothing here converts between them or
     * keeps them in step.
     */
    private String image_disp_index = "";
    private String image_id = "";
    /**
     * A separate URL from image_url; the class does not derive one from the other.
     */
    private String image_thumb_url = "";
    private int index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_caption() {
        return image_caption;
    }

    public void setImage_caption(String image_caption) {
        this.image_caption = image_caption;
    }

    public String getImage_disp_index() {
        return image_disp_index;
    }

    public void setImage_disp_index(String image_disp_index) {
        this.image_disp_index = image_disp_index;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getImage_thumb_url() {
        return image_thumb_url;
    }

    public void setImage_thumb_url(String image_thumb_url) {
        this.image_thumb_url = image_thumb_url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
