// Stand-in for Minecraft's ChunkMap: which players watch which chunks (those within their view distance).
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

import java.util.ArrayList;
import java.util.List;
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

    /** Writes chunks to disk; the stand-in keeps none there, so it is done at once. */
    public CompletableFuture<Void> synchronize(boolean flush) {
        return CompletableFuture.completedFuture(null);
    }
}
