/*
 * Holds two ordered lists of DataVO entries, map and filtermap; both start empty and non-null, the
 * getters return the live lists, and the setters replace them whole.
 */
package com.cysaro.dronalite.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class ContentVO implements Parcelable {

    LinkedList<DataVO> map = new LinkedList<>();
    LinkedList<DataVO> filtermap = new LinkedList<>();

    public LinkedList<DataVO> getMap() {
        return map;
    }

    public void setMap(LinkedList<DataVO> map) {
        this.map = map;
    }

    public LinkedList<DataVO> getFiltermap() {
        return filtermap;
    }

    public void setFiltermap(LinkedList<DataVO> filtermap) {
        this.filtermap = filtermap;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parceled contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
