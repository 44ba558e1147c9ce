/*
 * Stand-in for Cloudant sync's com.cloudant.sync.event.notifications.ReplicationErrored (Cloudant
 * sync isn't served): posted on a Replicator's EventBus when its replication failed.
 */
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.replication.Replicator;

public class ReplicationErrored {

    public final Replicator replicator;
    public final Throwable errorInfo;

    public ReplicationErrored(Replicator replicator, Throwable errorInfo) {
        this.replicator = replicator;
        this.errorInfo = errorInfo;
    }
}
