/*
 * Holds a named group of users, a checked flag, a hide flag and an index, and exposes the name and
 * checked flag through the Selectable interface.
 */
package com.cysaro.dronalite.vo;

import app.callbacks.Selectable;

import java.util.ArrayList;

public class GroupsVO implements Selectable {
    /**
     * Both flags default to false.
     */
    private boolean    isChecked,hide;
    private String groupName="";
    private ArrayList<UserListVO> usersOfGroup;
    /**
     * Defaults to 0 and is stored as given.
     */
    private int actualIndex;
    /**
     * Goes through the setter to start with an empty user list, so getUsersOfGroup is non-null on
     * a new group.
     */
    public GroupsVO() {
        this.setUsersOfGroup(new ArrayList<UserListVO>());
    }

    public ArrayList<UserListVO> getUsersOfGroup() {
        return usersOfGroup;
    }

    public void setUsersOfGroup(ArrayList<UserListVO> usersOfGroup) {
        this.usersOfGroup = usersOfGroup;
    }

    @Override
    public boolean isChecked() {
        return this.isChecked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public String getName() {
        return this.groupName;
    }

    public void setName(String groupName) {
        this.groupName = groupName;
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
}
