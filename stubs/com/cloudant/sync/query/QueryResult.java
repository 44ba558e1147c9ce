/*
 * Stand-in for Cloudant sync's com.cloudant.sync.query.QueryResult (Cloudant sync isn't served):
 * the document revisions a Query.find matched, in order.
 */
package com.cloudant.sync.query;

import com.cloudant.sync.documentstore.DocumentRevision;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QueryResult implements Iterable<DocumentRevision> {

    private final List<DocumentRevision> revisions;

    QueryResult(List<DocumentRevision> revisions) {
        this.revisions = Collections.unmodifiableList(revisions);
    }

    @Override
    public Iterator<DocumentRevision> iterator() {
        return revisions.iterator();
    }
}
