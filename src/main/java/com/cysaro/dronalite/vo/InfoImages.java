/*
 * Carries the parameters of one image request: the id and url, the callback to notify, an index
 * and a type index, a target size, fit options, a default id and an inner folder name. The
 * constructor fills every field through its setter. It holds the callback only through a
 * WeakReference and trims the folder name. The object itself does no loading.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.imageloader.ImageLoader;

import java.lang.ref.WeakReference;

public class InfoImages {

    private String id = "";
    private String url = "";
    /**
     * Weak, so this request does not keep the callback reachable. get() can return null once the
     * callback has been garbage collected, and readers must check for that.
     */
    private WeakReference<ImageLoader.ImageLoadCallback> _listener;
    private int index;
    private int typeIndex;
    private int width;
    private int height;
    private boolean looseFit;
    private int defaultid;
    /**
     * Initialised to true, but the constructor always overwrites it with its argument.
     */
    private boolean expandIfsmallImage = true;
    private boolean fitToHeight;
    private String innerFolder = "";

    /**
     * Parameters arrive as height before width but are stored in the matching fields. innerFolder
     * must be non-null, because trim() is called on it and a null throws NullPointerException. For
     * example, "  icons " is stored as "icons" and "   " as "".
     */
    public InfoImages(ImageLoader.ImageLoadCallback listener, String id, String url, int index, int height, int width, int typeIndex, boolean looseFit, int defaultid, boolean expandIfSmallImage, boolean fitToHeight, String innerFolder) {
        this.set_listener(new WeakReference<ImageLoader.ImageLoadCallback>(listener));
        this.setHeight(height);
        this.setId(id);
        this.setUrl(url);
        this.setWidth(width);
        this.setIndex(index);
        this.setTypeIndex(typeIndex);
        this.setLooseFit(looseFit);
        this.setDefaultid(defaultid);
        this.setExpandIfsmallImage(expandIfSmallImage);
        this.setFitToHeight(fitToHeight);
        this.setInnerFolder(innerFolder.trim());
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public WeakReference<ImageLoader.ImageLoadCallback> get_listener() {
        return _listener;
    }

    public void set_listener(WeakReference<ImageLoader.ImageLoadCallback> _listener) {
        this._listener = _listener;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public boolean isLooseFit() {
        return looseFit;
    }

    public void setLooseFit(boolean looseFit) {
        this.looseFit = looseFit;
    }

    public boolean isExpandIfsmallImage() {
        return expandIfsmallImage;
    }

    public void setExpandIfsmallImage(boolean expandIfsmallImage) {
        this.expandIfsmallImage = expandIfsmallImage;
    }

    public int getDefaultid() {
        return defaultid;
    }

    public void setDefaultid(int defaultid) {
        this.defaultid = defaultid;
    }

    public boolean isFitToHeight() {
        return fitToHeight;
    }

    public void setFitToHeight(boolean fitToHeight) {
        this.fitToHeight = fitToHeight;
    }

    public String getInnerFolder() {
        return innerFolder;
    }

    /**
     * Stores the value untrimmed, unlike the constructor, so a later call can bring back
     * surrounding spaces or a null.
     */
    public void setInnerFolder(String innerFolder) {
        this.innerFolder = innerFolder;
    }
}
