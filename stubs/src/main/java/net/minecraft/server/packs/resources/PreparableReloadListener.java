// Stand-in for Minecraft's PreparableReloadListener: something rebuilt from resources on each (re)load.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(SharedState state, Executor prepareExecutor, PreparationBarrier barrier, Executor applyExecutor);

    /** Where preparation waits for every listener before any applies. */
    @FunctionalInterface
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T prepared);
    }

    /** What all listeners of one reload share: the resources. */
    class SharedState {
        private final ResourceManager resourceManager;

        public SharedState(ResourceManager resourceManager) {
            this.resourceManager = resourceManager;
        }

        public ResourceManager resourceManager() {
            return resourceManager;
        }
    }
}
