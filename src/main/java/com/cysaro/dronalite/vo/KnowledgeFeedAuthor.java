package com.cysaro.dronalite.vo;

/**
 * The author of a feed item, as KnowledgeFeedsData holds it.
 */
public class KnowledgeFeedAuthor {
}
