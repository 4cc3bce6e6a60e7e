package com.selvitec.cinematic.table;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvitec.cinematic.Cinematic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jetbrains.annotations.Nullable;

/**
 * The items lying on each crafting table of one level, saved with the level so nothing laid on a
 * table is lost when the server stops.
 */
public final class TableStore extends SavedData {
    /** One table's nine cells, in world order, and the side each item was put down from. */
    public static final class Entry {
        public final ItemStack[] items = new ItemStack[9];
        public final byte[] facing = new byte[9];

        public Entry() {
            Arrays.fill(items, ItemStack.EMPTY);
        }

        public boolean isEmpty() {
            for (ItemStack stack : items) if (!stack.isEmpty()) return false;
            return true;
        }
    }

    /** One saved table. */
    private record Saved(BlockPos pos, List<ItemStack> items, List<Integer> facing) {
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Saved::pos),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Saved::items),
                Codec.INT.listOf().fieldOf("facing").forGetter(Saved::facing))
                .apply(i, Saved::new));
    }

    public static final Codec<TableStore> CODEC = Saved.CODEC.listOf().xmap(TableStore::new, TableStore::saved);

    public static final SavedDataType<TableStore> TYPE = new SavedDataType<>(
            Cinematic.id("tables"),
            TableStore::new,
            CODEC,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    private final Map<BlockPos, Entry> tables = new HashMap<>();

    public TableStore() {}

    private TableStore(List<Saved> saved) {
        for (Saved table : saved) {
            Entry entry = new Entry();
            // A short or damaged list leaves the missing cells empty.
            for (int i = 0; i < 9 && i < table.items().size(); i++) entry.items[i] = table.items().get(i);
            for (int i = 0; i < 9 && i < table.facing().size(); i++) entry.facing[i] = table.facing().get(i).byteValue();
            if (!entry.isEmpty()) tables.put(table.pos().immutable(), entry);
        }
    }

    private List<Saved> saved() {
        List<Saved> out = new ArrayList<>(tables.size());
        tables.forEach((pos, entry) -> {
            List<Integer> facing = new ArrayList<>(9);
            for (byte b : entry.facing) facing.add((int) b);
            out.add(new Saved(pos, List.of(entry.items), facing));
        });
        return out;
    }

    public static TableStore get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** A copy, so a table can be spilled while the positions are walked. */
    public Iterable<BlockPos> positions() {
        return List.copyOf(tables.keySet());
    }

    public @Nullable Entry get(BlockPos pos) {
        return tables.get(pos);
    }

    /** The table's entry, made empty when it has none yet. */
    Entry getOrCreate(BlockPos pos) {
        return tables.computeIfAbsent(pos.immutable(), p -> new Entry());
    }

    @Nullable Entry remove(BlockPos pos) {
        Entry entry = tables.remove(pos);
        if (entry != null) setDirty();
        return entry;
    }

    /** Marks the store for saving, and forgets a table that has been emptied. */
    void changed(BlockPos pos) {
        Entry entry = tables.get(pos);
        if (entry != null && entry.isEmpty()) tables.remove(pos);
        setDirty();
    }

    public Iterable<BlockPos> inChunk(ChunkPos chunk) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : tables.keySet()) {
            if ((pos.getX() >> 4) == chunk.x && (pos.getZ() >> 4) == chunk.z) found.add(pos);
        }
        return found;
    }
}
