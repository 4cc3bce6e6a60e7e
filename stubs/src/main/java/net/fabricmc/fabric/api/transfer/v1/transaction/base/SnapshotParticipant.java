// Stand-in for Fabric's SnapshotParticipant: saves state once per transaction and restores it on abort.
package net.fabricmc.fabric.api.transfer.v1.transaction.base;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public abstract class SnapshotParticipant<T> implements TransactionContext.CloseCallback, TransactionContext.OuterCloseCallback {
    /** Snapshot per nesting depth; null where none was taken. */
    private final List<T> snapshots = new ArrayList<>();

    protected abstract T createSnapshot();

    protected abstract void readSnapshot(T snapshot);

    /** Called after the outer transaction committed a change of this participant. */
    protected void onFinalCommit() {
    }

    /** Saves the state before a change in this transaction, once per transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        int depth = transaction.nestingDepth();
        while (snapshots.size() <= depth) {
            snapshots.add(null);
        }
        if (snapshots.get(depth) == null) {
            T snapshot = createSnapshot();
            if (snapshot == null) {
                throw new IllegalStateException("createSnapshot returned null");
            }
            snapshots.set(depth, snapshot);
            transaction.addCloseCallback(this);
        }
    }

    @Override
    public void onClose(TransactionContext transaction, TransactionContext.Result result) {
        int depth = transaction.nestingDepth();
        T snapshot = snapshots.set(depth, null);
        if (result.wasAborted()) {
            readSnapshot(snapshot);
        } else if (depth > 0) {
            // The parent keeps the older snapshot if it has one; otherwise this one moves up.
            if (snapshots.get(depth - 1) == null) {
                snapshots.set(depth - 1, snapshot);
                transaction.getOpenTransaction(depth - 1).addCloseCallback(this);
            }
        } else {
            transaction.addOuterCloseCallback(this);
        }
    }

    @Override
    public void afterOuterClose(TransactionContext.Result result) {
        if (result.wasCommitted()) {
            onFinalCommit();
        }
    }
}
