/*
 * Ties a feed id to its feed metadata and a DataVO carrying its content, with a separate numeric
 * item id that is set later. It is a plain holder with no logic between the parts.
 */
package com.cysaro.dronalite.vo;

public class  KnowledgeFeedVO {
    /**
     * The constructor does not set this, so it stays 0 until setmItemId is called.
     */
    int mItemId;
    String mFeedId;
    KnowledgeFeedsData mKnowledgeFeedsData;
    /**
     * Holds a DataVO, not a KnowledgeFeedContent. The constructor stores the caller's reference,
     * so changes made through either reference are shared.
     */
    DataVO mKnowledgeFeedContents;

    public KnowledgeFeedVO(String mFeedId, KnowledgeFeedsData mKnowledgeFeedsData, DataVO mKnowledgeFeedContents) {
        this.mFeedId = mFeedId;
        this.mKnowledgeFeedsData = mKnowledgeFeedsData;
        this.mKnowledgeFeedContents = mKnowledgeFeedContents;
    }

    public int getmItemId() {
        return mItemId;
    }

    public void setmItemId(int mItemId) {
        this.mItemId = mItemId;
    }

    public String getmFeedId() {
        return mFeedId;
    }

    public void setmFeedId(String mFeedId) {
        this.mFeedId = mFeedId;
    }

    public KnowledgeFeedsData getmKnowledgeFeedsData() {
        return mKnowledgeFeedsData;
    }

    public void setmKnowledgeFeedsData(KnowledgeFeedsData mKnowledgeFeedsData) {
        this.mKnowledgeFeedsData = mKnowledgeFeedsData;
    }

    public DataVO getmKnowledgeFeedContents() {
        return mKnowledgeFeedContents;
    }

    public void setmKnowledgeFeedContents(DataVO mKnowledgeFeedContents) {
        this.mKnowledgeFeedContents = mKnowledgeFeedContents;
    }
}
