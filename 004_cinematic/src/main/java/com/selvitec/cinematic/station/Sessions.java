/*
 * Keeps one station session per player, keyed by UUID, and routes every station packet through it.
 * BEGIN checks reach, side, block and menu state before storing a session and announcing it to the
 * player and everyone tracking them. WINDOW instead ends any session and runs the block's ordinary
 * use. Every other action must name the session's own position and kind and pass validity before
 * it is dispatched to the per-kind action class. end tears down kind-specific state, returns the
 * cursor stack and announces the player left, while tick re-checks validity and drives periodic
 * updates.
 */
package com.selvitec.cinematic.station;

import com.selvitec.cinematic.campfire.CampfireActions;
import com.selvitec.cinematic.enchant.EnchantActions;
import com.selvitec.cinematic.furnace.FurnaceActions;
import com.selvitec.cinematic.net.AtStationPayload;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.SessionClosePayload;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.table.TableActions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The single source of truth for who is at which station. */
public final class Sessions {
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Squared reach, so the checks allow a distance of at most 6 blocks from the block's center.
     */
    private static final double REACH_SQR = 36.0;

    private Sessions() {}

    public static @Nullable Session get(ServerPlayer player) {
        return SESSIONS.get(player.getUUID());
    }

    /** Dispatch an action payload. */
    public static void handle(ServerPlayer player, StationActionPayload action) {
        // BEGIN and WINDOW need no existing session, so they are handled before the session match.
        if (action.action() == StationActionPayload.Action.BEGIN) {
            begin(player, action.pos(), action.kind(), Direction.from2DDataValue(action.side()));
            return;
        }
        if (action.action() == StationActionPayload.Action.WINDOW) {
            openWindow(player, action.pos(), action.kind(), action.index());
            return;
        }
        Session session = get(player);
        // A stale or mismatched action closes the client's station view. LEAVE gets no reply
        // because the client is already leaving.
        if (session == null || !session.pos().equals(action.pos()) || session.kind() != action.kind()) {
            if (action.action() != StationActionPayload.Action.LEAVE) {
                PacketDistributor.sendToPlayer(player, new SessionClosePayload());
            }
            return;
        }
        if (action.action() == StationActionPayload.Action.LEAVE) {
            end(player, false);
            return;
        }
        // Validity is checked with opened true, so menu kinds must still have their own menu open.
        if (!valid(player, session, true)) {
            end(player, true);
            return;
        }
        ServerLevel level = player.level();
        switch (session.kind()) {
            case TABLE -> TableActions.handle(player, level, session, action);
            case FURNACE, SMOKER, BLAST_FURNACE -> FurnaceActions.handle(player, level, session, action);
            case CAMPFIRE -> CampfireActions.handle(player, level, session, action);
            case JUKEBOX -> JukeboxActions.handle(player, level, session, action);
            case CHISELED_BOOKSHELF -> ShelfActions.handle(player, level, session, action);
            case ANVIL, GRINDSTONE, SMITHING, STONECUTTER, LOOM, CARTOGRAPHY, BREWING, CRAFTER, LECTERN, BEACON ->
                    MenuActions.handle(player, session, action);
            // Kinds without an entry here, such as enchanting, ignore these actions.
            default -> {}
        }
    }

    private static void begin(ServerPlayer player, BlockPos pos, StationKind kind, Direction side) {
        if (player.distanceToSqr(Vec3.atCenterOf(pos)) > REACH_SQR) {
            PacketDistributor.sendToPlayer(player, new SessionClosePayload());
            return;
        }
        BlockState state = player.level().getBlockState(pos);
        List<Direction> sides = kind.sides(state);
        if (sides.isEmpty()) {
            PacketDistributor.sendToPlayer(player, new SessionClosePayload());
            return;
        }
        // An unsupported side falls back to the first side the kind allows for this block state.
        if (!sides.contains(side)) {
            side = sides.get(0);
        }
        Session session = new Session(player.level().dimension(), pos.immutable(), side, kind);
        // opened is false here, so for every kind the player inventory must be the open container
        // when the session starts.
        if (!valid(player, session, false) || !kind.usable(player.level(), pos, state)) {
            PacketDistributor.sendToPlayer(player, new SessionClosePayload());
            return;
        }
        // The old session ends without a close packet before the new menu opens. If opening then
        // fails, the player is left with no session.
        if (get(player) != null) {
            end(player, false);
        }
        if (kind.usesMenu() && !MenuActions.open(player, session)) {
            PacketDistributor.sendToPlayer(player, new SessionClosePayload());
            return;
        }
        // The session is stored only after every check and the menu open have succeeded.
        SESSIONS.put(player.getUUID(), session);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new AtStationPayload(player.getId(), Optional.of(session.pos()), kind));
        // Furnace, jukebox and bookshelf kinds send their current state at once instead of waiting
        // for the first tick.
        if (kind.isFurnace()) {
            FurnaceActions.sendState(player, session);
        }
        if (kind == StationKind.JUKEBOX) {
            JukeboxActions.show(player, session);
        }
        if (kind == StationKind.CHISELED_BOOKSHELF) {
            ShelfActions.show(player, session);
        }
    }

    /** Open the station's real menu in the inventory tab, from a click anywhere on the station. */
    private static void openWindow(ServerPlayer player, BlockPos pos, StationKind kind, int slot) {
        // Any current session ends first, even when the checks below then reject the request.
        if (get(player) != null) {
            end(player, false);
        }
        if (player.isSpectator() || player.distanceToSqr(Vec3.atCenterOf(pos)) > REACH_SQR) {
            return;
        }
        BlockState state = player.level().getBlockState(pos);
        if (!kind.matches(state)) {
            return;
        }
        if (kind == StationKind.JUKEBOX) {
            JukeboxActions.vanillaUse(player, pos);
        } else if (kind == StationKind.CHISELED_BOOKSHELF) {
            ShelfActions.vanillaUse(player, pos, slot);
        } else {
            MenuProvider provider = MenuActions.provider(player, pos, kind);
            if (provider != null) {
                player.openMenu(provider);
            }
        }
    }

    public static void end(ServerPlayer player, boolean notifyClient) {
        // Removing the session first makes a repeated call return early.
        Session session = SESSIONS.remove(player.getUUID());
        if (session == null) {
            return;
        }
        if (session.kind().usesMenu()) {
            MenuActions.close(player, session);
        }
        if (session.kind() == StationKind.ENCHANTING) {
            EnchantActions.close(player, session);
        }
        if (session.kind() == StationKind.CHISELED_BOOKSHELF) {
            ShelfActions.close(player, session);
        }
        AbstractContainerMenu menu = player.inventoryMenu;
        ItemStack carried = menu.getCarried();
        // A stack left on the inventory cursor goes back into the inventory so it is not lost with
        // the station view.
        if (!carried.isEmpty()) {
            menu.setCarried(ItemStack.EMPTY);
            player.getInventory().placeItemBackInInventory(carried, Prediction.SERVER_ONLY);
        }
        menu.broadcastChanges();
        // false is passed when the client started the leave or when a new session replaces this
        // one.
        if (notifyClient) {
            PacketDistributor.sendToPlayer(player, new SessionClosePayload());
        }
        // The kind is still sent with the empty position so watchers know which station was left.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new AtStationPayload(player.getId(), Optional.empty(), session.kind()));
    }

    public static void tick(ServerPlayer player) {
        Session session = get(player);
        if (session == null) {
            return;
        }
        // Validity is re-checked every 5 ticks; furnace and bookshelf updates run every 4, and
        // enchanting or menu mirroring every 2.
        if (player.tickCount % 5 == 0 && !valid(player, session, true)) {
            end(player, true);
            return;
        }
        if (session.kind().isFurnace() && player.tickCount % 4 == 0) {
            FurnaceActions.sendState(player, session);
        }
        if (session.kind() == StationKind.CHISELED_BOOKSHELF && player.tickCount % 4 == 0) {
            ShelfActions.tick(player, session);
        }
        // The else keeps the enchanting kind out of MenuActions.tick.
        if (session.kind() == StationKind.ENCHANTING && player.tickCount % 2 == 0) {
            EnchantActions.tick(player, session);
        } else if (session.kind().usesMenu() && player.tickCount % 2 == 0) {
            MenuActions.tick(player, session);
        }
    }

    /** A station block is gone: end every session at it. */
    public static void endAllAt(ServerLevel level, BlockPos pos) {
        // Scanning only this level's players leaves running any session at the same coordinates in
        // another dimension.
        for (ServerPlayer player : level.players()) {
            Session session = get(player);
            if (session != null && session.pos().equals(pos)) {
                end(player, true);
            }
        }
    }

    public static void clear() {
        // Drops every session without sending packets or running any teardown.
        SESSIONS.clear();
    }

    /** A late joiner must learn where the players already seated are. */
    public static void sendAtStation(ServerPlayer target, ServerPlayer watcher) {
        Session session = get(target);
        // Nothing is sent for a target without a session.
        if (session != null) {
            PacketDistributor.sendToPlayer(watcher, new AtStationPayload(target.getId(), Optional.of(session.pos()), session.kind()));
        }
    }

    private static boolean valid(ServerPlayer player, Session session, boolean opened) {
        // By operator precedence this reads (usesMenu && opened) ? isOpen : inventory check. Once
        // opened, a menu kind needs its own menu as the open container; in every other case only
        // the player inventory may be open.
        boolean menuOk = session.kind().usesMenu() && opened
                ? MenuActions.isOpen(session.kind(), player.containerMenu)
                : player.containerMenu == player.inventoryMenu;
        // Any failing check ends the session, and isLoaded is checked before the block state is
        // read.
        return player.isAlive()
                && !player.isSpectator()
                && player.level().dimension() == session.dimension()
                && menuOk
                && player.level().isLoaded(session.pos())
                && session.kind().matches(player.level().getBlockState(session.pos()))
                && player.distanceToSqr(Vec3.atCenterOf(session.pos())) <= REACH_SQR;
    }

    /**
     * dimension lets validity reject a player who has changed level even when the coordinates
     * match.
     */
    public record Session(ResourceKey<Level> dimension, BlockPos pos, Direction side, StationKind kind) {}
}
