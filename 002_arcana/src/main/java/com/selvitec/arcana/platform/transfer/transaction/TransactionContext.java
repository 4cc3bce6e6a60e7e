package com.selvitec.arcana.platform.transfer.transaction;

/**
 * The transaction a transfer takes part in: a view of a Fabric transaction, so changes made under
 * it are rolled back when the Fabric transaction is aborted.
 */
public interface TransactionContext {
    net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext toFabric();

    /** Wraps a Fabric transaction handed in by Fabric's transfer API. */
    static TransactionContext ofFabric(net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext fabric) {
        return () -> fabric;
    }
}
