/*
 * Describes one slide with a full title, text, image URL and HTML body, plus a shorter title,
 * text, URL and image, a position index and an id. It is Serializable, so whole slide objects can
 * be written out with Java serialization. Each field is accessed only through its own getter and
 * setter, and none of them checks its input.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class SlidesVO implements Serializable {

    /**
     * All string fields start as empty strings, so getters return "" rather than null unless a
     * setter stores null.
     */
    private String slideTitle = "", slideText = "", slideImageUrl = "", shorttext = "";
    private String shorturl = "";
     private String shorttitle="";
     private String shortimage= "";
     /**
      * index is a primitive with no initialiser, so it reads 0 until setIndex is called.
      */
     private int index;
     private String slide_html = "";
     private String id="";

    public void setSlideImageUrl(String slideImageUrl) {
        this.slideImageUrl = slideImageUrl;
    }

    public String getSlideImageUrl() {
        return this.slideImageUrl;
    }

    public void setSlideText(String slideText) {
        this.slideText = slideText;
    }

    public String getSlideText() {
        return this.slideText;
    }

    public void setSlideTitle(String slideTitle) {
        this.slideTitle = slideTitle;
    }

    public String getSlideTitle() {
        return this.slideTitle;
    }

    public void setId(String id) {
        this.id=id;
    }
    public String getId(){
        return id;
    }
    public int getIndex(){return index;}
    public void setIndex(int index){this.index=index;}
    public String getShorttext() {
        return shorttext;
    }

    public void setShorttext(String shorttext) {
        this.shorttext = shorttext;
    }

    public String getShorturl() {
        return shorturl;
    }

    public void setShorturl(String shorturl) {
        this.shorturl = shorturl;
    }
    public String getShorttitle() {
        return shorttitle;
    }

    public void setShorttitle(String shorttitle) {
        this.shorttitle = shorttitle;
    }
    public String getShortimage() {
        return shortimage;
    }

    public void setShortimage(String shortimage) {
        this.shortimage = shortimage;
    }

    /**
     * The HTML is held as a raw string, and nothing here escapes or validates it.
     */
    public String getSlide_html() {
        return slide_html;
    }

    public void setSlide_html(String slide_html) {
        this.slide_html = slide_html;
    }
}
