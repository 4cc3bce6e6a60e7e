// Stand-in for Fabric's PlayerLookup: the players of a server or level that something concerns.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    public static Collection<ServerPlayer> all(MinecraftServer server) {
        return server.getPlayerList().getPlayers();
    }

    public static Collection<ServerPlayer> level(ServerLevel level) {
        return level.players();
    }

    /** The players that see the entity: those of its level within view distance of its chunk (never the entity itself). */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        if (!(entity.level() instanceof ServerLevel level)) return out;
        for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(ChunkPos.containing(entity.blockPosition()), false)) {
            if (player != entity) out.add(player);
        }
        return out;
    }

    /** The players that see the chunk holding the position. */
    public static Collection<ServerPlayer> tracking(ServerLevel level, BlockPos pos) {
        return level.getChunkSource().chunkMap.getPlayers(ChunkPos.containing(pos), false);
    }

    /** The players of the level within the radius of the position. */
    public static Collection<ServerPlayer> around(ServerLevel level, Vec3 pos, double radius) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(pos) <= radius * radius) out.add(player);
        }
        return out;
    }

    public static Collection<ServerPlayer> around(ServerLevel level, BlockPos pos, double radius) {
        return around(level, Vec3.atCenterOf(pos), radius);
    }

    /** The players that have the chunk loaded. */
    public static Collection<ServerPlayer> tracking(ServerLevel level, ChunkPos chunk) {
        return level.getChunkSource().chunkMap.getPlayers(chunk, false);
    }
}
