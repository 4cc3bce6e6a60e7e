package com.selvitec.arcana.platform.transfer.transaction;

/**
 * An outermost transaction: its changes stay only if {@link #commit()} is called before it is
 * closed; closing it uncommitted rolls them back.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private final net.fabricmc.fabric.api.transfer.v1.transaction.Transaction fabric;

    private Transaction(net.fabricmc.fabric.api.transfer.v1.transaction.Transaction fabric) {
        this.fabric = fabric;
    }

    /** Opens a new outermost transaction; throws if one is already open on this thread. */
    public static Transaction openRoot() {
        return new Transaction(net.fabricmc.fabric.api.transfer.v1.transaction.Transaction.openOuter());
    }

    @Override
    public net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext toFabric() {
        return fabric;
    }

    public void commit() {
        fabric.commit();
    }

    @Override
    public void close() {
        fabric.close();
    }
}
