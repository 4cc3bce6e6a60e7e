package com.selvitec.cinematic.table;

import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.net.TableContentsPayload;
import com.selvitec.cinematic.station.Sessions;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * Server side of the crafting table: the grid is the table's own, stored in {@link TableStore},
 * and every click works on it and on the stack the player carries.
 */
public final class TableActions {
    /** A shift craft stops after this many crafts, as a stack of results would. */
    private static final int MAX_CRAFTS = 64;

    private TableActions() {}

    public static void handle(ServerPlayer player, ServerLevel level, Sessions.Session session,
                              StationActionPayload action) {
        int cell = action.index();
        TableStore store = TableStore.get(level);
        BlockPos pos = session.pos();
        byte side = (byte) session.side().get2DDataValue();
        boolean changed = switch (action.action()) {
            case CLICK -> cell >= 0 && cell < 9 && click(player, store.getOrCreate(pos), cell, action.button(), action.shift(), side);
            case PAINT -> cell >= 0 && cell < 9 && put(store.getOrCreate(pos), cell, player.inventoryMenu.getCarried(), side);
            case PLACE -> cell >= 0 && cell < 9 && place(player, store.getOrCreate(pos), cell, action.button(), side);
            case CRAFT -> craft(player, level, store.getOrCreate(pos), session.side(), action.shift());
            default -> false;
        };
        // An entry made only to look at an empty cell is dropped again.
        store.changed(pos);
        if (!changed) return;
        if (player.inventoryMenu.getCarried().isEmpty()) player.inventoryMenu.setCarried(ItemStack.EMPTY);
        player.inventoryMenu.broadcastChanges();
        broadcast(level, pos, store.get(pos));
    }

    /** A slot click on one cell: take, put, merge or swap, or with shift move the cell into the inventory. */
    private static boolean click(ServerPlayer player, TableStore.Entry entry, int cell, int button, boolean shift, byte side) {
        AbstractContainerMenu menu = player.inventoryMenu;
        ItemStack there = entry.items[cell];
        ItemStack carried = menu.getCarried();
        if (shift) {
            if (there.isEmpty()) return false;
            entry.items[cell] = ItemStack.EMPTY;
            player.getInventory().placeItemBackInInventory(there, Prediction.SERVER_ONLY);
            return true;
        }
        if (carried.isEmpty()) {
            if (there.isEmpty()) return false;
            // The right button takes the larger half.
            int take = button == 1 ? (there.getCount() + 1) / 2 : there.getCount();
            menu.setCarried(there.split(take));
            if (there.isEmpty()) entry.items[cell] = ItemStack.EMPTY;
            return true;
        }
        if (there.isEmpty() || ItemStack.isSameItemSameComponents(there, carried)) {
            int room = carried.getMaxStackSize() - there.getCount();
            int move = Math.min(room, button == 1 ? 1 : carried.getCount());
            if (move <= 0) return false;
            if (there.isEmpty()) entry.items[cell] = carried.split(move);
            else { there.grow(move); carried.shrink(move); }
            entry.facing[cell] = side;
            return true;
        }
        // Different items swap places.
        entry.items[cell] = carried;
        entry.facing[cell] = side;
        menu.setCarried(there);
        return true;
    }

    /** One item of {@code source} into the cell, when it is empty or holds the same item with room. */
    private static boolean put(TableStore.Entry entry, int cell, ItemStack source, byte side) {
        ItemStack there = entry.items[cell];
        if (source.isEmpty()) return false;
        if (there.isEmpty()) {
            entry.items[cell] = source.split(1);
        } else if (ItemStack.isSameItemSameComponents(there, source) && there.getCount() < there.getMaxStackSize()) {
            there.grow(1);
            source.shrink(1);
        } else {
            return false;
        }
        entry.facing[cell] = side;
        return true;
    }

    /** The recipe book's lay: one item from an inventory slot, or from the cursor when {@code from} is negative. */
    private static boolean place(ServerPlayer player, TableStore.Entry entry, int cell, int from, byte side) {
        ItemStack source = from < 0 ? player.inventoryMenu.getCarried()
                : from < player.getInventory().getContainerSize() ? player.getInventory().getItem(from) : ItemStack.EMPTY;
        boolean moved = put(entry, cell, source, side);
        if (moved && from >= 0) player.getInventory().setChanged();
        return moved;
    }

    /** Takes the result: onto the cursor, or with {@code all} into the inventory, as often as the grid allows. */
    private static boolean craft(ServerPlayer player, ServerLevel level, TableStore.Entry entry, Direction side, boolean all) {
        int crafted = 0;
        while (crafted < (all ? MAX_CRAFTS : 1)) {
            Optional<TableCrafting.Match> found = TableCrafting.match(level, List.of(entry.items), side);
            if (found.isEmpty()) break;
            TableCrafting.Match match = found.get();
            ItemStack result = match.result();
            ItemStack carried = player.inventoryMenu.getCarried();
            if (!all && !carried.isEmpty() && !(ItemStack.isSameItemSameComponents(carried, result)
                    && carried.getCount() + result.getCount() <= carried.getMaxStackSize())) break;
            NonNullList<ItemStack> remaining = match.recipe().value().getRemainingItems(match.input());
            for (int i = 0; i < match.input().size(); i++) {
                if (match.input().getItem(i).isEmpty()) continue;
                int cell = match.cell(side, i);
                entry.items[cell].shrink(1);
                if (entry.items[cell].isEmpty()) entry.items[cell] = ItemStack.EMPTY;
                ItemStack left = remaining.get(i);
                if (left.isEmpty()) continue;
                // A leftover stays in its cell when that emptied, as in the vanilla grid.
                if (entry.items[cell].isEmpty()) entry.items[cell] = left;
                else player.getInventory().placeItemBackInInventory(left, Prediction.SERVER_ONLY);
            }
            result.onCraftedBy(player, result.getCount());
            if (all) player.getInventory().placeItemBackInInventory(result, Prediction.SERVER_ONLY);
            else if (carried.isEmpty()) player.inventoryMenu.setCarried(result);
            else carried.grow(result.getCount());
            crafted++;
        }
        if (crafted == 0) return false;
        level.playSound(null, player.blockPosition(), SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.5F, 1.2F);
        return true;
    }

    /** The table's block is gone: its items drop where it stood, and anyone at it leaves. */
    public static void spill(ServerLevel level, BlockPos pos) {
        TableStore.Entry entry = TableStore.get(level).remove(pos);
        if (entry != null) {
            for (ItemStack stack : entry.items) {
                if (!stack.isEmpty()) Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            }
        }
        broadcast(level, pos, null);
        Sessions.endAllAt(level, pos);
    }

    /** The table's contents as sent to clients; an absent entry reads as an empty grid. */
    public static TableContentsPayload contents(BlockPos pos, @Nullable TableStore.Entry entry) {
        if (entry == null) {
            ItemStack[] empty = new ItemStack[9];
            Arrays.fill(empty, ItemStack.EMPTY);
            return new TableContentsPayload(pos, List.of(empty), new byte[9]);
        }
        ItemStack[] copies = new ItemStack[9];
        for (int i = 0; i < 9; i++) copies[i] = entry.items[i].copy();
        return new TableContentsPayload(pos, List.of(copies), entry.facing.clone());
    }

    private static void broadcast(ServerLevel level, BlockPos pos, @Nullable TableStore.Entry entry) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos), contents(pos, entry));
    }
}
