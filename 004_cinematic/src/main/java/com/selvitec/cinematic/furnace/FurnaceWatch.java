package com.selvitec.cinematic.furnace;

import com.selvitec.cinematic.net.FurnaceContentsPayload;
import com.selvitec.cinematic.net.PacketDistributor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Keeps every player's picture of the furnaces around them current: the contents go out when a
 * chunk is sent, and again whenever a furnace's slots change.
 */
public final class FurnaceWatch {
    /** The three furnace slots: input, fuel, output. */
    public static final int SLOTS = 3;
    /** The last fingerprint sent per furnace; weak, so unloaded furnaces are forgotten. */
    private static final Map<BlockEntity, Integer> SENT = new WeakHashMap<>();

    private FurnaceWatch() {}

    /** Sends the furnaces of a chunk that was just sent to a player; empty furnaces need nothing. */
    public static void chunkSent(ServerPlayer player, LevelChunk chunk) {
        for (BlockEntity entity : chunk.getBlockEntities().values()) {
            if (entity instanceof AbstractFurnaceBlockEntity furnace && !isEmpty(furnace)) {
                PacketDistributor.sendToPlayer(player, contents(furnace.getBlockPos(), furnace));
            }
        }
    }

    /** Runs after a furnace's server tick; broadcasts its contents when they changed. */
    public static void afterTick(ServerLevel level, BlockPos pos, AbstractFurnaceBlockEntity furnace) {
        int print = contentsFingerprint(furnace, SLOTS);
        Integer last = SENT.put(furnace, print);
        if (last == null ? !isEmpty(furnace) : last != print) broadcast(level, pos, furnace);
    }

    /** Sends the furnace's contents to everyone near it. */
    public static void broadcast(ServerLevel level, BlockPos pos, AbstractFurnaceBlockEntity furnace) {
        SENT.put(furnace, contentsFingerprint(furnace, SLOTS));
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos), contents(pos, furnace));
    }

    /**
     * A cheap hash of the first {@code slots} slots: item, components and count, so any change that
     * shows in the world changes it.
     */
    public static int contentsFingerprint(Container container, int slots) {
        int print = 1;
        for (int i = 0; i < slots; i++) {
            ItemStack stack = container.getItem(i);
            print = 31 * print + (stack.isEmpty() ? 0 : ItemStack.hashItemAndComponents(stack) * 7 + stack.getCount());
        }
        return print;
    }

    private static boolean isEmpty(Container container) {
        for (int i = 0; i < SLOTS; i++) if (!container.getItem(i).isEmpty()) return false;
        return true;
    }

    /** An emptied furnace is sent as an empty list, which makes clients forget it. */
    private static FurnaceContentsPayload contents(BlockPos pos, Container furnace) {
        if (isEmpty(furnace)) return new FurnaceContentsPayload(pos, List.of());
        List<ItemStack> items = new ArrayList<>(SLOTS);
        for (int i = 0; i < SLOTS; i++) items.add(furnace.getItem(i).copy());
        return new FurnaceContentsPayload(pos, items);
    }
}
