// Stand-in for Fabric's ServerChunkEvents: a chunk of a server level loaded or unloaded.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    private ServerChunkEvents() {
    }

    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class,
            ls -> (level, chunk, generated) -> { for (Load l : ls) l.onChunkLoad(level, chunk, generated); });
    public static final Event<Unload> CHUNK_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            ls -> (level, chunk) -> { for (Unload l : ls) l.onChunkUnload(level, chunk); });

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated);
    }

    @FunctionalInterface
    public interface Unload {
        void onChunkUnload(ServerLevel level, LevelChunk chunk);
    }
}
