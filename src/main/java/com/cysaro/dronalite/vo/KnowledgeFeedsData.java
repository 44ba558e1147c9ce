/*
 * Holds a feed's id, time and type as strings, plus one author and a list of reshare authors.
 * Either constructor can build it: the full one or the empty one followed by setters. Nothing is
 * validated or copied.
 */
package com.cysaro.dronalite.vo;

import java.util.ArrayList;

public class KnowledgeFeedsData {
    String feedId;
    String feedTime;
    String feedType;
    KnowledgeFeedAuthor knowledgeFeedAuthor;
    ArrayList<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList;

    /**
     * Leaves every field null, including the reshare list, so callers must null-check it before
     * iterating or adding to it.
     */
    public KnowledgeFeedsData() {
    }

    public KnowledgeFeedsData(String feedId, String feedTime, String feedType, KnowledgeFeedAuthor knowledgeFeedAuthor, ArrayList<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList) {
        this.feedId = feedId;
        this.feedTime = feedTime;
        this.feedType = feedType;
        this.knowledgeFeedAuthor = knowledgeFeedAuthor;
        this.knowledgeFeedReshareAuthorsList = knowledgeFeedReshareAuthorsList;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedTime() {
        return feedTime;
    }

    public void setFeedTime(String feedTime) {
        this.feedTime = feedTime;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public KnowledgeFeedAuthor getKnowledgeFeedAuthor() {
        return knowledgeFeedAuthor;
    }

    /**
     * Despite its "AuthorsList" name, this sets the single author that getKnowledgeFeedAuthor
     * returns.
     */
    public void setKnowledgeFeedAuthorsList(KnowledgeFeedAuthor knowledgeFeedAuthor) {
        this.knowledgeFeedAuthor = knowledgeFeedAuthor;
    }

    public ArrayList<KnowledgeFeedReshareAuthors> getKnowledgeFeedReshareAuthorsList() {
        return knowledgeFeedReshareAuthorsList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later additions or removals through
     * either reference are visible in both places.
     */
    public void setKnowledgeFeedReshareAuthorsList(ArrayList<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList) {
        this.knowledgeFeedReshareAuthorsList = knowledgeFeedReshareAuthorsList;
    }
}
