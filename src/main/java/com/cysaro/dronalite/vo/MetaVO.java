/*
 * Holds app-level metadata: three lists of CategoryVO, an AppVO, user registration details, an
 * action position string and a migration flag. Every field except the user details is initialised
 * where it is declared, and the constructor creates the user details. A new instance therefore has
 * empty lists and non-null objects rather than nulls.
 */
package com.cysaro.dronalite.vo;

import java.util.ArrayList;

public class MetaVO {
    /**
     * The lists start empty, not null, so a fresh MetaVO can be iterated at once. Setters replace
     * the list with the caller's own reference, and that reference may be null.
     */
    private ArrayList<CategoryVO> categoryarray = new ArrayList<CategoryVO>();
    private ArrayList<CategoryVO> authorarray = new ArrayList<CategoryVO>();
    private ArrayList<CategoryVO> actionarray = new ArrayList<CategoryVO>();
    private AppVO applicationVO = new AppVO();
    private UserRegistrationDetailsVO userVO;
    /**
     * Defaults to the text "below" until setActionPosition replaces it.
     */
    private String actionPosition = "below";
    /**
     * Stays false until setMigrationDone(true); nothing in this class flips it.
     */
    private boolean migrationDone = false;

    /**
     * Goes through setUserVO so getUserVO returns a non-null object unless a caller later sets
     * null.
     */
    public MetaVO() {
        setUserVO(new UserRegistrationDetailsVO());
    }

    public ArrayList<CategoryVO> getCategoryarray() {
        return categoryarray;
    }

    public void setCategoryarray(ArrayList<CategoryVO> categoryarray) {
        this.categoryarray = categoryarray;
    }

    public ArrayList<CategoryVO> getAuthorarray() {
        return authorarray;
    }

    public void setAuthorarray(ArrayList<CategoryVO> authorarray) {
        this.authorarray = authorarray;
    }

    public AppVO getApplicationVO() {
        return applicationVO;
    }

    public void setApplicationVO(AppVO applicationVO) {
        this.applicationVO = applicationVO;
    }

    public UserRegistrationDetailsVO getUserVO() {
        return userVO;
    }

    public void setUserVO(UserRegistrationDetailsVO userVO) {
        this.userVO = userVO;
    }

    public ArrayList<CategoryVO> getActionarray() {
        return actionarray;
    }

    public void setActionarray(ArrayList<CategoryVO> actionarray) {
        this.actionarray = actionarray;
    }

    public String getActionPosition() {
        return actionPosition;
    }

    public void setActionPosition(String actionPosition) {
        this.actionPosition = actionPosition;
    }

    public boolean isMigrationDone() {
        return migrationDone;
    }

    public void setMigrationDone(boolean migrationDone) {
        this.migrationDone = migrationDone;
    }
}
