package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.TableContentsPayload;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/** What lies on each crafting table the client knows of, fed by {@link TableContentsPayload}. */
public final class ClientTables {
    public static final Map<BlockPos, Entry> TABLES = new HashMap<>();

    private ClientTables() {}

    /** One table's nine cells in world order, and the side each item was put down from. */
    public static final class Entry {
        public final ItemStack[] items = new ItemStack[9];
        public byte[] facing = new byte[9];
        /** Counts the updates, so the scene knows when to match the recipe again. */
        public int version;

        Entry() {
            Arrays.fill(items, ItemStack.EMPTY);
        }

        public List<ItemStack> list() {
            return List.of(items);
        }
    }

    public static @Nullable Entry get(BlockPos pos) {
        return TABLES.get(pos);
    }

    /** An all-empty payload forgets the table. */
    static void apply(TableContentsPayload payload) {
        if (payload.items().stream().allMatch(ItemStack::isEmpty)) {
            TABLES.remove(payload.pos());
            return;
        }
        Entry entry = TABLES.computeIfAbsent(payload.pos().immutable(), k -> new Entry());
        for (int i = 0; i < 9; i++) entry.items[i] = i < payload.items().size() ? payload.items().get(i) : ItemStack.EMPTY;
        entry.facing = Arrays.copyOf(payload.facing(), 9);
        entry.version++;
    }

    public static void unloadChunk(ChunkPos chunk) {
        TABLES.keySet().removeIf(pos -> (pos.getX() >> 4) == chunk.x && (pos.getZ() >> 4) == chunk.z);
    }

    public static void clear() {
        TABLES.clear();
    }
}
