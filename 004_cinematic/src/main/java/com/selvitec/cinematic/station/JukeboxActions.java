/*
 * Runs the server side of the jukebox station. A station click either ejects the current disc into
 * the player's inventory or inserts a playable stack from the cursor or a hotbar slot. The disc is
 * then mirrored to every player tracking the chunk. show is also called by itself when a session
 * begins, and vanillaUse gives the block's plain right-click behaviour for clicks that open the
 * station window.
 */
package com.selvitec.cinematic.station;

import com.selvitec.cinematic.net.MenuDisplayPayload;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/** Server-side logic for the jukebox station. */
public final class JukeboxActions {
    private JukeboxActions() {}

    /** Click: put a carried/hotbar playable in, or eject the current disc. */
    public static void handle(ServerPlayer player, ServerLevel level, Sessions.Session session, StationActionPayload action) {
        BlockPos pos = session.pos();
        // Only CLICK actions do anything, and the method also returns early when the block at the
        // session position is no longer a jukebox.
        if (action.action() != StationActionPayload.Action.CLICK || !(level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        // HAS_RECORD on the block state, not the block entity, decides between ejecting and
        // inserting.
        if (state.getValue(JukeboxBlock.HAS_RECORD)) {
            ItemStack disc = jukebox.removeTheItem();
            if (!disc.isEmpty()) {
                player.getInventory().placeItemBackInInventory(disc, Prediction.SERVER_ONLY);
            }
            level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, state));
        } else {
            // index 0 takes the stack on the cursor; any other index takes hotbar slot button. A
            // button outside 0 to 8 yields the empty stack, which has no playable component, so
            // nothing is inserted.
            ItemStack carried = action.index() == 0
                    ? player.inventoryMenu.getCarried()
                    : (action.button() >= 0 && action.button() < 9 ? player.getInventory().getItem(action.button()) : ItemStack.EMPTY);
            if (carried.has(DataComponents.JUKEBOX_PLAYABLE)) {
                JukeboxPlayable.tryInsertIntoJukebox(level, pos, carried, player);
                // The insert shrinks the stack it was given, so a cursor stack it used up is
                // replaced with the shared empty stack.
                if (action.index() == 0 && carried.isEmpty()) {
                    player.inventoryMenu.setCarried(ItemStack.EMPTY);
                }
            }
        }
        // Syncs the changed inventory or cursor to the player before the new disc is broadcast.
        player.inventoryMenu.broadcastChanges();
        show(player, session);
    }

    /** Broadcast the current disc (empty stack if none) to players tracking the chunk. */
    public static void show(ServerPlayer player, Sessions.Session session) {
        ServerLevel level = player.level();
        // The copy keeps the payload from holding the block entity's own stack. If the jukebox is
        // missing, an empty stack is sent so viewers clear the display.
        ItemStack disc = level.getBlockEntity(session.pos()) instanceof JukeboxBlockEntity jukebox
                ? jukebox.getTheItem().copy()
                : ItemStack.EMPTY;
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(session.pos()),
                new MenuDisplayPayload(session.pos(), StationKind.JUKEBOX, session.side().get2DDataValue(), List.of(disc)));
    }

    /** Vanilla right-click: insert the main-hand playable, or pop the current disc. */
    public static void vanillaUse(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.JUKEBOX)) {
            return;
        }
        // Unlike handle, ejection goes through the block entity's own pop-out rather than into the
        // inventory, and insertion uses only the main hand.
        if (state.getValue(JukeboxBlock.HAS_RECORD)) {
            if (level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox) {
                jukebox.popOutTheItem();
            }
        } else if (player.getMainHandItem().has(DataComponents.JUKEBOX_PLAYABLE)) {
            JukeboxPlayable.tryInsertIntoJukebox(level, pos, player.getMainHandItem(), player);
        }
    }
}
