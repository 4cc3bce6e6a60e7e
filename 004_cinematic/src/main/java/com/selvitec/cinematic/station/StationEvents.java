package com.selvitec.cinematic.station;

import com.selvitec.cinematic.ClientBridge;
import com.selvitec.cinematic.furnace.FurnaceWatch;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.table.TableActions;
import com.selvitec.cinematic.table.TableGrid;
import com.selvitec.cinematic.table.TableStore;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The cross cutting wiring: the event hooks that start, tick and end station sessions,
 * and the table and furnace updates that are not tied to a single station surface.
 */
public final class StationEvents {
    private StationEvents() {
    }

    public static void register() {
        // A main hand use of a usable station block starts a station on the client; the server just consumes the use.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            BlockState state = level.getBlockState(hit.getBlockPos());
            StationKind kind = StationKind.of(state);
            if (kind == null || !kind.startsOnUse() || hand != InteractionHand.MAIN_HAND
                    || player.isSecondaryUseActive() || player.isSpectator()
                    || !kind.usable(level, hit.getBlockPos(), state) || !kind.usedOn(state, hit.getDirection())) {
                return InteractionResult.PASS;
            }
            // The server answers CONSUME so vanilla's own use, such as opening a menu, does not
            // run there.
            if (!level.isClientSide()) return InteractionResult.CONSUME;
            // Client side: hand the block to the client bridge and swallow the swing.
            ClientBridge.useAt = hit.getLocation();
            // immutable so a reused hit position cannot shift after being handed on.
            ClientBridge.useStation.accept(hit.getBlockPos().immutable(), kind);
            ClientBridge.swallowSwing = true;
            return InteractionResult.SUCCESS;
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs once per server tick, after every level has ticked.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) Sessions.tick(player);
        });

        // Every 40 ticks, spill any stored table whose block is no longer a table.
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            // Forty ticks is two seconds at 20 ticks per second. Unloaded positions are skipped
            // until they load.
            if (level.getGameTime() % 40 != 0) return;
            for (BlockPos pos : TableStore.get(level).positions()) {
                if (level.isLoaded(pos) && !TableGrid.isTable(level.getBlockState(pos))) TableActions.spill(level, pos);
            }
        });

        // A watcher that starts tracking a player learns whether that player is at a station.
        EntityTrackingEvents.START_TRACKING.register((target, watcher) -> {
            if (target instanceof ServerPlayer player) Sessions.sendAtStation(player, watcher);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> Sessions.end(handler.player, false));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) Sessions.end(player, true);
        });
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) -> Sessions.end(player, true));

        // The static session state is emptied when the server stops.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> Sessions.clear());
    }

    /**
     * A neighbour changed. If a stored table's block is no longer a table, its contents spill.
     */
    public static void neighbourNotify(ServerLevel level, BlockPos pos) {
        // Only a position with stored contents spills; any other non-table change is ignored.
        if (!TableGrid.isTable(level.getBlockState(pos)) && TableStore.get(level).get(pos) != null) {
            TableActions.spill(level, pos);
        }
    }

    /**
     * A chunk was sent to a player: send the contents of every stored table in it, then the furnaces.
     */
    public static void chunkSent(ServerPlayer player, ServerLevel level, LevelChunk chunk) {
        // Tables are sent first, then the furnaces in the same chunk.
        TableStore store = TableStore.get(level);
        for (BlockPos pos : store.inChunk(chunk.getPos())) {
            PacketDistributor.sendToPlayer(player, TableActions.contents(pos, store.get(pos)));
        }
        FurnaceWatch.chunkSent(player, chunk);
    }
}
