// Stand-in for Minecraft's NbtOps: codec tree operations on NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // Picks the tag by the boxed type, so an Integer gives an IntTag and a Long gives a
        // LongTag. Only a Double or any other Number falls through to a DoubleTag. The game's
        // NbtOps.createNumeric makes a DoubleTag for every number and leaves the other tag kinds
        // to createInt, createLong and the like.
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach((k, v) -> tag.put(k.asString().orElseThrow(), v));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) return DataResult.success(list.stream());
        if (input instanceof IntArrayTag a) return DataResult.success(java.util.Arrays.stream(a.getAsArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag a) return DataResult.success(java.util.Arrays.stream(a.getAsArray()).mapToObj(LongTag::valueOf));
        if (input instanceof ByteArrayTag a) {
            byte[] b = a.getAsArray();
            return DataResult.success(java.util.stream.IntStream.range(0, b.length).mapToObj(i -> ByteTag.valueOf(b[i])));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            return DataResult.success(c.keySet().stream().map(k -> Pair.of(createString(k), c.get(k))));
        }
        return DataResult.error(() -> "Not a compound: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
