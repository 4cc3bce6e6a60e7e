// Stand-in for Fabric's Transaction: nested, thread-confined transactions with commit or abort.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

public interface Transaction extends AutoCloseable, TransactionContext {

    /** Opens the outer transaction; none may be open on this thread. */
    static Transaction openOuter() {
        if (Impl.STACK.get().size() > 0) {
            throw new IllegalStateException("An outer transaction is already open");
        }
        return Impl.open();
    }

    /** Opens a transaction nested in the given one, which must be the innermost open one. */
    static Transaction openNested(TransactionContext maybeParent) {
        List<Impl> stack = Impl.STACK.get();
        if (stack.isEmpty() || stack.get(stack.size() - 1) != maybeParent) {
            throw new IllegalStateException("Nested transactions must be opened in the innermost open one");
        }
        return Impl.open();
    }

    static boolean isOpen() {
        return !Impl.STACK.get().isEmpty();
    }

    /** The innermost open transaction, or null. */
    static TransactionContext getCurrentUnsafe() {
        List<Impl> stack = Impl.STACK.get();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    void abort();

    void commit();

    /** Aborts unless committed. */
    @Override
    void close();

    /** The transactions of one thread, innermost last. */
    final class Impl implements Transaction {
        static final ThreadLocal<List<Impl>> STACK = ThreadLocal.withInitial(ArrayList::new);

        private final int depth;
        private final List<CloseCallback> closeCallbacks = new ArrayList<>();
        private final List<OuterCloseCallback> outerCallbacks;
        private boolean closed;

        private Impl(int depth, List<OuterCloseCallback> outerCallbacks) {
            this.depth = depth;
            this.outerCallbacks = outerCallbacks;
        }

        static Impl open() {
            List<Impl> stack = STACK.get();
            Impl impl = new Impl(stack.size(), stack.isEmpty() ? new ArrayList<>() : stack.get(0).outerCallbacks);
            stack.add(impl);
            return impl;
        }

        @Override
        public int nestingDepth() {
            return depth;
        }

        @Override
        public Transaction getOpenTransaction(int nestingDepth) {
            return STACK.get().get(nestingDepth);
        }

        @Override
        public void addCloseCallback(CloseCallback closeCallback) {
            // Fabric rejects a callback on a transaction that is no longer open; this stub still
            // adds it after close, where it never runs.
            closeCallbacks.add(closeCallback);
        }

        @Override
        public void addOuterCloseCallback(OuterCloseCallback outerCloseCallback) {
            outerCallbacks.add(outerCloseCallback);
        }

        private void end(Result result) {
            if (closed) {
                throw new IllegalStateException("Transaction already closed");
            }
            List<Impl> stack = STACK.get();
            if (stack.isEmpty() || stack.get(stack.size() - 1) != this) {
                throw new IllegalStateException("Only the innermost transaction can be closed");
            }
            closed = true;
            // Callbacks run while this transaction is still the innermost, in reverse order of
            // registration, so later snapshots are undone first.
            for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
                // In this stub, a throwing callback skips the remaining callbacks and leaves this
                // transaction on the stack. Fabric runs every callback and closes the transaction
                // before rethrowing.
                closeCallbacks.get(i).onClose(this, result);
            }
            stack.remove(stack.size() - 1);
            if (depth == 0) {
                for (OuterCloseCallback c : new ArrayList<>(outerCallbacks)) {
                    c.afterOuterClose(result);
                }
            }
        }

        @Override
        public void abort() {
            end(Result.ABORTED);
        }

        @Override
        public void commit() {
            end(Result.COMMITTED);
        }

        @Override
        public void close() {
            if (!closed) {
                abort();
            }
        }
    }
}
