/*
 * Holds one knowledge-feed content item as thirteen text fields, filled in all at once by the
 * constructor and then read or replaced through a getter and setter for each field. The class does
 * no parsing, checking or derivation, so every value comes back exactly as it was stored. Counts
 * and yes/no flags are kept as strings like everything else, so any conversion to numbers or
 * booleans falls to the caller.
 */
package com.cysaro.dronalite.vo;

public class KnowledgeFeedContent {

    /**
     * Fields have package access, so other classes in this package can read or write them directly
     * and bypass the accessors.
     */
    String mFeedContentType;
    String mFeedContentId;
    String mModifyDate;
    String mFeedContentTile;
    String mAdminMessage;
    String mFeedContentCategory;
    String mFeedContentauthor;
    String mOptionalName;
    /**
     * Like, comment and view values are stored as text, so nothing here checks that they are
     * numeric or non-negative.
     */
    String mFeedContentLike;
    String mFeedcontentComment;
    String mFeedcontentView;
    /**
     * The two "Can" flags are strings, not booleans, so callers decide how to read them, for
     * example by comparing the text.
     */
    String mFeedcontentCanRecommend;
    String mFeedcontentCanComment;


    /**
     * This is the only constructor, so every instance must be given all thirteen values. Arguments
     * follow field order, and because they are all String, swapping two of them still compiles.
     * Null is stored as given.
     */
    public KnowledgeFeedContent(String mFeedContentType, String mFeedContentId, String mModifyDate, String mFeedContentTile, String mAdminMessage, String mFeedContentCategory, String mFeedContentauthor, String mOptionalName, String mFeedContentLike, String mFeedcontentComment, String mFeedcontentView, String mFeedcontentCanRecommend, String mFeedcontentCanComment) {
        this.mFeedContentType = mFeedContentType;
        this.mFeedContentId = mFeedContentId;
        this.mModifyDate = mModifyDate;
        this.mFeedContentTile = mFeedContentTile;
        this.mAdminMessage = mAdminMessage;
        this.mFeedContentCategory = mFeedContentCategory;
        this.mFeedContentauthor = mFeedContentauthor;
        this.mOptionalName = mOptionalName;
        this.mFeedContentLike = mFeedContentLike;
        this.mFeedcontentComment = mFeedcontentComment;
        this.mFeedcontentView = mFeedcontentView;
        this.mFeedcontentCanRecommend = mFeedcontentCanRecommend;
        this.mFeedcontentCanComment = mFeedcontentCanComment;
    }

    /**
     * Accessor names keep the field's "m" prefix, for example getmFeedContentType, so callers and
     * any name-based mapping must use these exact names.
     */
    public String getmFeedContentType() {
        return mFeedContentType;
    }

    public void setmFeedContentType(String mFeedContentType) {
        this.mFeedContentType = mFeedContentType;
    }

    public String getmFeedContentId() {
        return mFeedContentId;
    }

    public void setmFeedContentId(String mFeedContentId) {
        this.mFeedContentId = mFeedContentId;
    }

    public String getmModifyDate() {
        return mModifyDate;
    }

    public void setmModifyDate(String mModifyDate) {
        this.mModifyDate = mModifyDate;
    }

    public String getmFeedContentTile() {
        return mFeedContentTile;
    }

    public void setmFeedContentTile(String mFeedContentTile) {
        this.mFeedContentTile = mFeedContentTile;
    }

    public String getmAdminMessage() {
        return mAdminMessage;
    }

    public void setmAdminMessage(String mAdminMessage) {
        this.mAdminMessage = mAdminMessage;
    }

    public String getmFeedContentCategory() {
        return mFeedContentCategory;
    }

    public void setmFeedContentCategory(String mFeedContentCategory) {
        this.mFeedContentCategory = mFeedContentCategory;
    }

    public String getmFeedContentauthor() {
        return mFeedContentauthor;
    }

    public void setmFeedContentauthor(String mFeedContentauthor) {
        this.mFeedContentauthor = mFeedContentauthor;
    }

    public String getmOptionalName() {
        return mOptionalName;
    }

    public void setmOptionalName(String mOptionalName) {
        this.mOptionalName = mOptionalName;
    }

    public String getmFeedContentLike() {
        return mFeedContentLike;
    }

    public void setmFeedContentLike(String mFeedContentLike) {
        this.mFeedContentLike = mFeedContentLike;
    }

    public String getmFeedcontentComment() {
        return mFeedcontentComment;
    }

    public void setmFeedcontentComment(String mFeedcontentComment) {
        this.mFeedcontentComment = mFeedcontentComment;
    }

    public String getmFeedcontentView() {
        return mFeedcontentView;
    }

    public void setmFeedcontentView(String mFeedcontentView) {
        this.mFeedcontentView = mFeedcontentView;
    }

    public String getmFeedcontentCanRecommend() {
        return mFeedcontentCanRecommend;
    }

    public void setmFeedcontentCanRecommend(String mFeedcontentCanRecommend) {
        this.mFeedcontentCanRecommend = mFeedcontentCanRecommend;
    }

    public String getmFeedcontentCanComment() {
        return mFeedcontentCanComment;
    }

    public void setmFeedcontentCanComment(String mFeedcontentCanComment) {
        this.mFeedcontentCanComment = mFeedcontentCanComment;
    }
}
