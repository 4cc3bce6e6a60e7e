package com.selvitec.cinematic.brewing;

import com.selvitec.cinematic.furnace.FurnaceWatch;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Notices when a brewing stand's contents change and sends the change to clients.
 *
 * <p>A cheap fingerprint of the slots, the one {@link FurnaceWatch} computes, is compared
 * each tick, so a block update goes out only when something actually changed.
 */
public final class BrewingWatch {
    /**
     * Slots 0 to 4 are fingerprinted and sent. On a vanilla stand these are the three bottles, the
     * ingredient and the fuel.
     */
    public static final int SLOTS = 5;

    /** The stand's three bottle slots. */
    public static final int BOTTLES = 3;

    /** Carries the last fingerprint that was sent. */
    public interface Fingerprinted {
        /**
         * The last fingerprint sent. afterTick sends an update whenever the current one differs
         * from it.
         */
        int cinematic$fingerprint();

        void cinematic$setFingerprint(int fingerprint);
    }

    private BrewingWatch() {}

    /**
     * Runs after the stand's server tick and sends a block update when the contents'
     * fingerprint differs from the last one sent.
     */
    public static void afterTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        // Only the server sends updates. A stand that does not carry a fingerprint is left alone.
        if (level.isClientSide() || !(stand instanceof Fingerprinted marked)) return;
        int print = fingerprint(stand);
        if (print != marked.cinematic$fingerprint()) {
            // Stored before sending, so the next tick sees no change unless the contents move
            // again.
            marked.cinematic$setFingerprint(print);
            // UPDATE_CLIENTS resends the block to clients without neighbour updates. The state
            // itself is unchanged, so old and new are the same.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    private static int fingerprint(BrewingStandBlockEntity stand) {
        return FurnaceWatch.contentsFingerprint(stand, SLOTS);
    }

    /** The stand's items, written as an update tag for clients. */
    public static CompoundTag updateTag(BrewingStandBlockEntity stand, HolderLookup.Provider registries) {
        NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        for (int i = 0; i < SLOTS; i++) items.set(i, stand.getItem(i));
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // With true, the item list is written even when every slot is empty, so a client also sees
        // a stand being emptied.
        ContainerHelper.saveAllItems(output, items, true);
        return output.buildResult();
    }
}
