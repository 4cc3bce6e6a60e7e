// Stand-in for Minecraft's ChunkMap: which players watch which chunks (those within their view distance) and which chunks are loaded.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.impl.networking.SinglePlayerConnection;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class ChunkMap {
    /** The stand-in's view distance, in chunks. */
    public static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The players that see this chunk; onlyOnEdge asks for those at the edge of their view only. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            int d = ChunkPos.containing(player.blockPosition()).getChessboardDistance(pos);
            if (onlyOnEdge ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) out.add(player);
        }
        return out;
    }

    /** Packed positions of the loaded chunks, of every chunk this level has made, and of the chunks each player was sent. */
    private final Set<Long> loaded = new LinkedHashSet<>();
    private final Set<Long> made = new HashSet<>();
    private final Map<ServerPlayer, Set<Long>> sent = new HashMap<>();

    /**
     * The chunks a player sees or that are forced load (the first load of each is its generation) and the others
     * unload; then each player's client is sent the chunks that came into its view and forgets those that left it.
     * The stand-in's level reads and writes every chunk whether loaded or not; only these events follow the lifetime.
     */
    void tick() {
        Map<ServerPlayer, Set<Long>> views = new LinkedHashMap<>();
        Set<Long> wanted = new LinkedHashSet<>(level.getForceLoadedChunks());
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            Set<Long> view = new LinkedHashSet<>();
            for (int x = -VIEW_DISTANCE; x <= VIEW_DISTANCE; x++) {
                for (int z = -VIEW_DISTANCE; z <= VIEW_DISTANCE; z++) view.add(ChunkPos.pack(at.x() + x, at.z() + z));
            }
            views.put(player, view);
            wanted.addAll(view);
        }
        for (Long key : List.copyOf(loaded)) {
            if (!wanted.contains(key) && loaded.remove(key)) {
                ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(level, level.getChunk(ChunkPos.getX(key), ChunkPos.getZ(key)));
            }
        }
        for (Long key : wanted) {
            if (loaded.add(key)) {
                ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, level.getChunk(ChunkPos.getX(key), ChunkPos.getZ(key)), made.add(key));
            }
        }
        // A player gone from the level forgets its chunks first, so that its new life, on the same client, is sent them.
        for (ServerPlayer gone : List.copyOf(sent.keySet())) {
            if (!views.containsKey(gone)) for (Long key : sent.remove(gone)) toClient(gone, key, false);
        }
        views.forEach((player, view) -> {
            Set<Long> had = sent.computeIfAbsent(player, p -> new HashSet<>());
            for (Long key : List.copyOf(had)) if (!view.contains(key) && had.remove(key)) toClient(player, key, false);
            for (Long key : view) if (had.add(key)) toClient(player, key, true);
        });
    }

    /** The chunk's data (or its forgetting) reaches the player's client at its next tick, if it still shows this level. */
    private void toClient(ServerPlayer player, long key, boolean load) {
        SinglePlayerConnection.toClient(player, () -> {
            ClientLevel client = Minecraft.getInstance().level;
            if (client == null || !client.dimension().equals(level.dimension())) return;
            LevelChunk chunk = client.getChunk(ChunkPos.getX(key), ChunkPos.getZ(key));
            if (load) {
                ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(client, chunk);
            } else {
                ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(client, chunk);
                client.dropChunk(chunk.getPos());
            }
        });
    }

    /** Writes chunks to disk; the stand-in keeps none there, so it is done at once. */
    public CompletableFuture<Void> synchronize(boolean flush) {
        return CompletableFuture.completedFuture(null);
    }
}
