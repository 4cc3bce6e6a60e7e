// Stand-in for Fabric's TransactionContext: an open transaction that participants can hook into.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    /** 0 for the outer transaction, 1 for the first nested one, and so on. */
    int nestingDepth();

    /** The open transaction at the given depth. */
    Transaction getOpenTransaction(int nestingDepth);

    /** Called when this transaction closes, with whether it was committed or aborted. */
    void addCloseCallback(CloseCallback closeCallback);

    /** Called when the outer transaction closes. */
    void addOuterCloseCallback(OuterCloseCallback outerCloseCallback);

    enum Result {
        ABORTED, COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }

        public boolean wasCommitted() {
            return this == COMMITTED;
        }
    }

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    @FunctionalInterface
    interface OuterCloseCallback {
        void afterOuterClose(Result result);
    }
}
