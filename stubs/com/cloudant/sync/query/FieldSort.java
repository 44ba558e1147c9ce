/*
 * Stand-in for Cloudant sync's com.cloudant.sync.query.FieldSort (Cloudant sync isn't served): a
 * field of an index, or a field to sort query results by, with its direction.
 */
package com.cloudant.sync.query;

public class FieldSort {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    public final String field;
    public final Direction sort;

    public FieldSort(String field) {
        this(field, Direction.ASCENDING);
    }

    public FieldSort(String field, Direction sort) {
        this.field = field;
        this.sort = sort;
    }
}
