/*
 * Stand-in for Cloudant sync's com.cloudant.sync.event.notifications.ReplicationCompleted (Cloudant
 * sync isn't served): posted on a Replicator's EventBus when its replication has finished.
 */
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.replication.Replicator;

public class ReplicationCompleted {

    public final Replicator replicator;
    public final int documentsReplicated;
    public final int batchesReplicated;

    public ReplicationCompleted(Replicator replicator, int documentsReplicated, int batchesReplicated) {
        this.replicator = replicator;
        this.documentsReplicated = documentsReplicated;
        this.batchesReplicated = batchesReplicated;
    }
}
