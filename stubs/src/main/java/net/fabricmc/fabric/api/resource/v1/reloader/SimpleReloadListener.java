// Stand-in for Fabric's SimpleReloadListener: prepare a value from the shared reload state, then apply it.
package net.fabricmc.fabric.api.resource.v1.reloader;

import net.minecraft.server.packs.resources.PreparableReloadListener;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public abstract class SimpleReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(SharedState state, Executor prepareExecutor, PreparationBarrier barrier, Executor applyExecutor) {
        return CompletableFuture.supplyAsync(() -> prepare(state), prepareExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(prepared -> apply(prepared, state), applyExecutor);
    }

    protected abstract T prepare(SharedState state);

    protected abstract void apply(T prepared, SharedState state);
}
