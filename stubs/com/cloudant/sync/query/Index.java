/*
 * Stand-in for Cloudant sync's com.cloudant.sync.query.Index (Cloudant sync isn't served): a
 * named JSON index over some fields, made by Query.createJsonIndex.
 */
package com.cloudant.sync.query;

import java.util.Collections;
import java.util.List;

public class Index {

    public final String indexName;
    public final List<FieldSort> fieldNames;

    Index(String indexName, List<FieldSort> fieldNames) {
        this.indexName = indexName;
        this.fieldNames = Collections.unmodifiableList(fieldNames);
    }
}
