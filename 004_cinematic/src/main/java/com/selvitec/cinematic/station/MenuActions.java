/*
 * Drives stations whose block vends its own container menu. It opens the block's menu for the
 * player, mirrors the menu's leading input slots to nearby players whenever their contents change,
 * and turns craft clicks into throttled visual cues. Two per-player maps keyed by UUID hold the
 * last mirrored fingerprint and the game time of the last cue. close removes both entries and, if
 * a mirror had been sent, broadcasts an empty list so viewers clear it. tick checks that the
 * expected menu type is still the open container before it reads any slots.
 */
package com.selvitec.cinematic.station;

import com.selvitec.cinematic.net.MenuDisplayPayload;
import com.selvitec.cinematic.net.MenuFxPayload;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.BeaconMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.inventory.CrafterMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.inventory.LoomMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/** Server-side logic for stations that use the block's own menu. */
public final class MenuActions {
    /** Per player: fingerprint of the input slots, to broadcast only on change. */
    private static final Map<UUID, Integer> SHOWN = new HashMap<>();

    /** Per player cooldown on menu fx. */
    private static final Map<UUID, Long> LAST_FX = new HashMap<>();
    /**
     * Minimum gap, in game ticks, between two cues from one player.
     */
    private static final int FX_COOLDOWN = 10;

    private MenuActions() {}

    /** Open the station's own menu (not the player inventory). False if the block refuses. */
    public static boolean open(ServerPlayer player, Sessions.Session session) {
        MenuProvider provider = provider(player, session.pos(), session.kind());
        // Succeeds only when the block gives a provider, the menu actually opens, and the
        // resulting container has the type isOpen expects for the kind. A block that opens some
        // other menu therefore counts as a refusal.
        return provider != null && player.openMenu(provider).isPresent()
                && isOpen(session.kind(), player.containerMenu);
    }

    /** The menu provider the block itself vends, used to open both on the station and in a tab. */
    public static @Nullable MenuProvider provider(ServerPlayer player, BlockPos pos, StationKind kind) {
        // The provider comes from the current block state, so the result is null when the block at
        // pos offers no menu.
        return player.level().getBlockState(pos).getMenuProvider(player.level(), pos);
    }

    public static void close(ServerPlayer player, Sessions.Session session) {
        LAST_FX.remove(player.getUUID());
        // Only the station's own container is closed; a different menu the player has open is left
        // alone.
        if (isOpen(session.kind(), player.containerMenu)) {
            player.doCloseContainer();
        }
        // An empty list tells viewers to clear the mirrored slots, and it is sent only if
        // something was mirrored before.
        if (SHOWN.remove(player.getUUID()) != null) {
            show(player, session, List.of());
        }
    }

    /** Whether the open container is the one `kind` corresponds to. */
    public static boolean isOpen(StationKind kind, AbstractContainerMenu menu) {
        // Kinds not listed here never count as open.
        return switch (kind) {
            case ENCHANTING -> menu instanceof EnchantmentMenu;
            case ANVIL -> menu instanceof AnvilMenu;
            case GRINDSTONE -> menu instanceof GrindstoneMenu;
            case SMITHING -> menu instanceof SmithingMenu;
            case STONECUTTER -> menu instanceof StonecutterMenu;
            case LOOM -> menu instanceof LoomMenu;
            case CARTOGRAPHY -> menu instanceof CartographyTableMenu;
            case BREWING -> menu instanceof BrewingStandMenu;
            case CRAFTER -> menu instanceof CrafterMenu;
            case LECTERN -> menu instanceof LecternMenu;
            case BEACON -> menu instanceof BeaconMenu;
            default -> false;
        };
    }

    /** Number of leading input slots to mirror. */
    public static int inputs(StationKind kind) {
        // Zero means the kind mirrors nothing, and tick returns at once for it.
        return switch (kind) {
            case ANVIL, GRINDSTONE, CARTOGRAPHY -> 2;
            case SMITHING, LOOM -> 3;
            case STONECUTTER, BEACON -> 1;
            case BREWING -> 5;
            case CRAFTER -> 9;
            default -> 0;
        };
    }

    /** Broadcast the first input slots' contents whenever they change. */
    public static void tick(ServerPlayer player, Sessions.Session session) {
        int inputs = inputs(session.kind());
        if (inputs == 0 || !isOpen(session.kind(), player.containerMenu)) {
            return;
        }
        // Folds each slot's item-and-components hash and count into one value, in slot order, so
        // moving, adding or removing items changes the result. For two empty slots the value is 31
        // * (31 * 1 + 0) + 0 = 961.
        int fingerprint = 1;
        for (int i = 0; i < inputs; i++) {
            ItemStack stack = player.containerMenu.getSlot(i).getItem();
            fingerprint = 31 * fingerprint + (stack.isEmpty() ? 0 : ItemStack.hashItemAndComponents(stack) * 7 + stack.getCount());
        }
        // put stores the new value and returns the previous one, so a player's first tick, which
        // gets null back, always broadcasts.
        Integer last = SHOWN.put(player.getUUID(), fingerprint);
        if (last == null || last != fingerprint) {
            List<ItemStack> items = new ArrayList<>(inputs);
            for (int i = 0; i < inputs; i++) {
                // Copies keep the payload from sharing the live slot stacks.
                items.add(player.containerMenu.getSlot(i).getItem().copy());
            }
            show(player, session, items);
        }
    }

    private static void show(ServerPlayer player, Sessions.Session session, List<ItemStack> items) {
        PacketDistributor.sendToPlayersTrackingChunk(player.level(), ChunkPos.containing(session.pos()),
                new MenuDisplayPayload(session.pos(), session.kind(), session.side().get2DDataValue(), items));
    }

    /** The output slot of the craft kinds, -1 for the others. */
    private static int resultSlot(StationKind kind) {
        // For each listed kind the output index equals its input count from inputs: 2 for anvil
        // and grindstone, 1 for stonecutter.
        return switch (kind) {
            case ANVIL, GRINDSTONE -> 2;
            case STONECUTTER -> 1;
            default -> -1;
        };
    }

    /** Broadcast a use effect on craft clicks, throttled per player; a move cue when the result slot is taken. */
    public static void handle(ServerPlayer player, Sessions.Session session, StationActionPayload action) {
        if (action.action() != StationActionPayload.Action.CRAFT) {
            return;
        }
        long now = player.level().getGameTime();
        Long last = LAST_FX.get(player.getUUID());
        // With a cooldown of 10, a cue at tick 100 blocks later cues until tick 110. Blocked
        // clicks do not refresh the stored time.
        if (last != null && now - last < FX_COOLDOWN) {
            return;
        }
        LAST_FX.put(player.getUUID(), now);
        // A plain beat is the default; it is replaced below only when the result is taken.
        MenuFxPayload fx = MenuFxPayload.beat(session.pos(), session.kind(), player.getId());
        int result = resultSlot(session.kind());
        // index 1 marks taking the result. The MOVE cue then carries button, copies of the inputs
        // and the result slot's item, read only while the menu is still the station's.
        if (action.index() == 1 && result >= 0 && isOpen(session.kind(), player.containerMenu)) {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < inputs(session.kind()); i++) {
                items.add(player.containerMenu.getSlot(i).getItem().copy());
            }
            fx = new MenuFxPayload(session.pos(), session.kind(), player.getId(), MenuFxPayload.Cue.MOVE,
                    action.button(), items, player.containerMenu.getSlot(result).getItem().copy());
        }
        PacketDistributor.sendToPlayersTrackingChunk(player.level(), ChunkPos.containing(session.pos()), fx);
    }
}
