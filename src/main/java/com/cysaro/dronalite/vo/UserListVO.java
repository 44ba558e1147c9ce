/*
 * Represents one user row in a selectable list that can be passed between Android components as a
 * Parcelable. Through the Selectable interface, callers read the checked flag and the name. The
 * other fields (id, designation, last activity time, recommending, existence and hide flags, and
 * an index) have plain accessors. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order with matching read and write calls, or values land in the wrong fields.
 */
package com.cysaro.dronalite.vo;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.Selectable;

public class UserListVO implements Parcelable, Selectable {
    private String fuid;
    private String name;
    private String designation;
    private String lastActivityTime;
    /**
     * isRecommendongAllowed and exists default to true on a new object, while isChecked and hide
     * default to false.
     */
    private boolean isRecommendongAllowed = true;
    private boolean isChecked;
    private boolean exists = true;
    private boolean hide;
    /**
     * actualIndex is carried through parceling like the other fields, and nothing here sets it
     * automatically.
     */
    private int actualIndex;

    public UserListVO() {

    }

    /**
     * Reads fields in exactly the order that writeToParcel writes them: four strings, then four
     * boolean values, then the int. Each readValue result is cast to boolean, which unboxes a
     * Boolean; the cast succeeds because the writer boxes primitives, which are never null.
     */
    public UserListVO(Parcel in) {
        fuid = in.readString();
        name = in.readString();
        designation = in.readString();
        lastActivityTime = in.readString();
        isRecommendongAllowed = (boolean) in.readValue(null);
        isChecked = (boolean) in.readValue(null);
        exists = (boolean) in.readValue(null);
        hide = (boolean) in.readValue(null);
        actualIndex = in.readInt();
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(String lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }


    public boolean isRecommendongAllowed() {
        return isRecommendongAllowed;
    }

    public void setRecommendongAllowed(boolean recommendongAllowed) {
        isRecommendongAllowed = recommendongAllowed;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public int getActualIndex() {
        return actualIndex;
    }

    public void setActualIndex(int actualIndex) {
        this.actualIndex = actualIndex;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fuid);
        dest.writeString(name);
        dest.writeString(designation);
        dest.writeString(lastActivityTime);
        // Booleans go through writeValue, which tags each value with its type, so they must be
        // read back with readValue rather than readInt.
        dest.writeValue(isRecommendongAllowed);
        dest.writeValue(isChecked);
        dest.writeValue(exists);
        dest.writeValue(hide);
        dest.writeInt(actualIndex);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild objects from a Parcel; because
     * MyCreator is an inner, non-static class, a throwaway UserListVO has to be built just to
     * instantiate it.
     */
    public static final Creator<UserListVO> CREATOR = new UserListVO().new MyCreator();

    public class MyCreator implements Creator<UserListVO> {

        @Override
        public UserListVO createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which defines the field order.
            return new UserListVO(in);
        }

        @Override
        public UserListVO[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, as the Parcelable contract
            // expects when arrays are unmarshalled.
            return new UserListVO[size];
        }
    }
}
