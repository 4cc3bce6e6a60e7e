/*
 * Runs the server side of a chiseled bookshelf station: handle routes each action to take, put or
 * the read cue, and each change moves one book, plays a sound, sends a cue to every player
 * tracking the chunk, then resends the six-slot view. SHOWN and READING hold per-player state
 * keyed by UUID, and close is what drops both entries. tick compares a hash of the live slots with
 * the hash recorded at the last show, so out-of-band shelf changes still reach the player.
 * vanillaUse covers a plain block click outside any session.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Chiseled bookshelf server side. Takes or puts a book in the chosen slot, sends the
 * read and pull cues to watchers, and keeps the player's view of the six slots current.
 */
public final class ShelfActions {
    /**
     * Hash of the six slots as last sent to each player; tick resends the view whenever the live
     * hash differs.
     */
    private static final Map<UUID, Integer> SHOWN = new HashMap<>();
    /**
     * Slot each player is reading; an entry lives from a read start until a read end, the taking
     * of that slot, or close.
     */
    private static final Map<UUID, Integer> READING = new HashMap<>();

    private ShelfActions() {
    }

    public static void handle(ServerPlayer player, ServerLevel level, Sessions.Session session,
                              StationActionPayload action) {
        BlockPos pos = session.pos();
        int slot = action.index();
        // Slots run 0 to 5; a block that is no longer a shelf ignores the action.
        if (slot < 0 || slot >= 6
                || !(level.getBlockEntity(pos) instanceof ChiseledBookShelfBlockEntity shelf)) return;
        switch (action.action()) {
            case CLICK -> take(player, level, session, shelf, slot, action.shift());
            case PLACE -> put(player, level, session, shelf, slot, action.button());
            case CRAFT -> {
                // CRAFT doubles as the read cue: button 1 on a filled slot starts reading, anything else ends it.
                boolean start = action.button() == 1 && !shelf.getItem(slot).isEmpty();
                if (start) READING.put(player.getUUID(), slot);
                else if (READING.remove(player.getUUID()) == null) return;
                cue(player, session, start ? MenuFxPayload.Cue.READ : MenuFxPayload.Cue.READ_END, slot,
                        shelf.getItem(slot));
            }
            default -> {
            }
        }
    }

    private static void take(ServerPlayer player, ServerLevel level, Sessions.Session session,
                             ChiseledBookShelfBlockEntity shelf, int slot, boolean toInventory) {
        ItemStack there = shelf.getItem(slot);
        ItemStack carried = player.inventoryMenu.getCarried();
        // The cursor can take the book if it is empty, or holds the same item and components below
        // its max stack; a cursor already holding a full stack fails unless the click is a shift.
        boolean fits = carried.isEmpty() || (ItemStack.isSameItemSameComponents(carried, there)
                && carried.getCount() < carried.getMaxStackSize());
        // A refused take still resends the view, so whatever the client predicted is replaced by
        // the real slots.
        if (there.isEmpty() || !(toInventory || fits)) {
            show(player, session);
            return;
        }
        ItemStack book = shelf.removeItem(slot, 1);
        level.playSound(null, session.pos(), sound(book, false), SoundSource.BLOCKS, 1.0F, 1.0F);
        // Taking the book being read ends the read.
        if (Integer.valueOf(slot).equals(READING.get(player.getUUID()))) READING.remove(player.getUUID());
        cue(player, session, MenuFxPayload.Cue.PULL, slot, book);
        // Shift clicks go to the inventory; otherwise the book becomes the cursor stack or adds
        // one to it.
        if (toInventory) player.getInventory().placeItemBackInInventory(book, Prediction.SERVER_ONLY);
        else if (carried.isEmpty()) player.inventoryMenu.setCarried(book);
        else carried.grow(1);
        // Pushes the changed cursor and inventory to the client.
        player.inventoryMenu.broadcastChanges();
        show(player, session);
    }

    private static void put(ServerPlayer player, ServerLevel level, Sessions.Session session,
                            ChiseledBookShelfBlockEntity shelf, int slot, int from) {
        // A negative index means the cursor stack, 0 to 8 a hotbar slot, and anything higher
        // yields an empty stack, which is refused.
        ItemStack source = from < 0 ? player.inventoryMenu.getCarried()
                : from < 9 ? player.getInventory().getItem(from) : ItemStack.EMPTY;
        if (source.isEmpty() || !source.is(ItemTags.BOOKSHELF_BOOKS) || !shelf.getItem(slot).isEmpty()) {
            show(player, session);
            return;
        }
        player.awardStat(Stats.ITEM_USED.get(source.getItem()));
        // split takes one from the source stack itself; an emptied cursor is then set to EMPTY
        // explicitly.
        ItemStack book = source.split(1);
        if (from < 0 && source.isEmpty()) player.inventoryMenu.setCarried(ItemStack.EMPTY);
        shelf.setItem(slot, book);
        level.playSound(null, session.pos(), sound(book, true), SoundSource.BLOCKS, 1.0F, 1.0F);
        cue(player, session, MenuFxPayload.Cue.PUT, slot, book);
        player.inventoryMenu.broadcastChanges();
        show(player, session);
    }

    private static SoundEvent sound(ItemStack book, boolean in) {
        boolean enchanted = book.is(Items.ENCHANTED_BOOK);
        // Insert or pickup by direction, each with an enchanted variant.
        return in ? enchanted ? SoundEvents.CHISELED_BOOKSHELF_INSERT_ENCHANTED : SoundEvents.CHISELED_BOOKSHELF_INSERT
                : enchanted ? SoundEvents.CHISELED_BOOKSHELF_PICKUP_ENCHANTED : SoundEvents.CHISELED_BOOKSHELF_PICKUP;
    }

    private static void cue(ServerPlayer player, Sessions.Session session, MenuFxPayload.Cue cue, int slot,
                            ItemStack book) {
        // The book is copied so later changes to the moved stack do not alter the sent payload.
        PacketDistributor.sendToPlayersTrackingChunk(player.level(), ChunkPos.containing(session.pos()),
                new MenuFxPayload(session.pos(), StationKind.CHISELED_BOOKSHELF, player.getId(), cue, slot, List.of(),
                        book.copy()));
    }

    public static void show(ServerPlayer player, Sessions.Session session) {
        List<ItemStack> items = new ArrayList<>(6);
        // If the shelf is gone, an empty list is sent and recorded.
        if (player.level().getBlockEntity(session.pos()) instanceof ChiseledBookShelfBlockEntity shelf)
            for (int i = 0; i < 6; i++) items.add(shelf.getItem(i).copy());
        // Recorded before sending, so the next tick compares against exactly what this call sent.
        SHOWN.put(player.getUUID(), fingerprint(items));
        PacketDistributor.sendToPlayer(player, new MenuDisplayPayload(session.pos(), StationKind.CHISELED_BOOKSHELF,
                session.side().get2DDataValue(), items));
    }

    public static void tick(ServerPlayer player, Sessions.Session session) {
        if (!(player.level().getBlockEntity(session.pos()) instanceof ChiseledBookShelfBlockEntity shelf)) return;
        // ItemStack's own hash so a custom name or enchant repaints like anything else does.
        int hash = 1;
        for (int i = 0; i < 6; i++) {
            ItemStack stack = shelf.getItem(i);
            // Same formula as fingerprint, which must stay in step or tick would resend every
            // tick; six empty slots give 31^6 = 887503681, whereas a missing shelf in show records
            // 1.
            hash = hash * 31 + (stack.isEmpty() ? 0 : ItemStack.hashItemAndComponents(stack));
        }
        // Something changed in a slot, so repaint them all rather than diff which ones moved.
        Integer recorded = SHOWN.get(player.getUUID());
        // The null check comes first so the Integer is never unboxed when nothing was recorded.
        if (recorded == null || recorded != hash) show(player, session);
    }

    private static int fingerprint(List<ItemStack> items) {
        int hash = 1;
        for (ItemStack stack : items) hash = hash * 31 + (stack.isEmpty() ? 0 : ItemStack.hashItemAndComponents(stack));
        return hash;
    }

    public static void close(ServerPlayer player, Sessions.Session session) {
        SHOWN.remove(player.getUUID());
        // Closing while reading still sends READ_END so watchers stop showing the read, as long as
        // the shelf is still there.
        Integer slot = READING.remove(player.getUUID());
        if (slot != null && player.level().getBlockEntity(session.pos()) instanceof ChiseledBookShelfBlockEntity shelf)
            cue(player, session, MenuFxPayload.Cue.READ_END, slot, shelf.getItem(slot));
    }

    /**
     * Vanilla's click on a slot: takes the book out of an occupied slot, or puts the
     * main hand book into an empty one.
     */
    public static void vanillaUse(ServerPlayer player, BlockPos pos, int slot) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        // Requires both the block and its block entity to be a chiseled bookshelf.
        if (slot < 0 || slot >= 6 || !(state.getBlock() instanceof ChiseledBookShelfBlock)
                || !(level.getBlockEntity(pos) instanceof ChiseledBookShelfBlockEntity shelf)) {
            return;
        }
        // Occupancy is read from the block state's per-slot property, not from the entity's item.
        if (state.getValue(ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot))) {
            ItemStack book = shelf.removeItem(slot, 1);
            level.playSound(null, pos, sound(book, false), SoundSource.BLOCKS, 1.0F, 1.0F);
            // A book that does not fit in the inventory is dropped at the player.
            if (!player.getInventory().add(book)) player.drop(book, false, Prediction.SERVER_ONLY);
            level.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
        } else if (player.getMainHandItem().is(ItemTags.BOOKSHELF_BOOKS)) {
            ItemStack hand = player.getMainHandItem();
            player.awardStat(Stats.ITEM_USED.get(hand.getItem()));
            // One book is taken from the main hand stack and placed into the empty slot.
            ItemStack book = hand.consumeAndReturn(1, player);
            shelf.setItem(slot, book);
            level.playSound(null, pos, sound(book, true), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }
}
