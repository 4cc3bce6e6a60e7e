// Stand-in for Minecraft's CompoundTag: an NBT map of named tags.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(new Codec.Encode<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<T> encode(CompoundTag input, com.mojang.serialization.DynamicOps<T> ops) {
            return com.mojang.serialization.DataResult.success(NbtOps.INSTANCE.convertTo(ops, input));
        }
    }, new Codec.Decode<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<CompoundTag> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag c ? com.mojang.serialization.DataResult.success(c)
                    : com.mojang.serialization.DataResult.error(() -> "Not a compound tag: " + tag);
        }
    });

    /**
     * This stub keeps entries in insertion order, unlike Minecraft, which backs compounds with a
     * HashMap.
     */
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    /**
     * This stub stores a null value, unlike Minecraft, which throws an IllegalArgumentException.
     */
    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void putByte(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putShort(String key, short v) { tags.put(key, ShortTag.valueOf(v)); }
    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, ByteTag.valueOf((byte) (v ? 1 : 0))); }
    public void putIntArray(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void putLongArray(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }
    public void putByteArray(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    private Optional<Number> number(String key) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : t.asNumber();
    }

    public Optional<Byte> getByte(String key) { return number(key).map(Number::byteValue); }
    public Optional<Short> getShort(String key) { return number(key).map(Number::shortValue); }
    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }
    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public Optional<Boolean> getBoolean(String key) { return getByte(key).map(b -> b != 0); }

    public Optional<String> getString(String key) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : t.asString();
    }

    public byte getByteOr(String key, byte d) { return getByte(key).orElse(d); }
    public short getShortOr(String key, short d) { return getShort(key).orElse(d); }
    public int getIntOr(String key, int d) { return getInt(key).orElse(d); }
    public long getLongOr(String key, long d) { return getLong(key).orElse(d); }
    public float getFloatOr(String key, float d) { return getFloat(key).orElse(d); }
    public double getDoubleOr(String key, double d) { return getDouble(key).orElse(d); }
    public boolean getBooleanOr(String key, boolean d) { return getBoolean(key).orElse(d); }
    public String getStringOr(String key, String d) { return getString(key).orElse(d); }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? Optional.of(a.getAsArray()) : Optional.empty();
    }

    public Optional<long[]> getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag a ? Optional.of(a.getAsArray()) : Optional.empty();
    }

    public Optional<byte[]> getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag a ? Optional.of(a.getAsArray()) : Optional.empty();
    }

    /** Copies other's entries into this one, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        for (String key : other.tags.keySet()) {
            Tag t = other.tags.get(key);
            if (t instanceof CompoundTag c && tags.get(key) instanceof CompoundTag mine) {
                mine.merge(c);
            } else {
                tags.put(key, t.copy());
            }
        }
        return this;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> out = new LinkedHashMap<>();
        tags.forEach((k, v) -> out.put(k, v.copy()));
        return new CompoundTag(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** SNBT text, as the game prints compounds. */
    @Override
    public String toString() {
        return new StringTagVisitor().visit(this);
    }

    public <T> void store(String key, com.mojang.serialization.Codec<T> codec, T value) {
        store(key, codec, NbtOps.INSTANCE, value);
    }

    public <T> void store(String key, com.mojang.serialization.Codec<T> codec, com.mojang.serialization.DynamicOps<Tag> ops, T value) {
        put(key, codec.encodeStart(ops, value).getOrThrow());
    }

    public <T> void storeNullable(String key, com.mojang.serialization.Codec<T> codec, T value) {
        if (value != null) {
            store(key, codec, value);
        }
    }

    public <T> Optional<T> read(String key, com.mojang.serialization.Codec<T> codec) {
        return read(key, codec, NbtOps.INSTANCE);
    }

    /**
     * A failed parse gives empty in this stub and nothing is logged, unlike Minecraft, which logs
     * the error and returns a partial result when one exists.
     */
    public <T> Optional<T> read(String key, com.mojang.serialization.Codec<T> codec, com.mojang.serialization.DynamicOps<Tag> ops) {
        Tag tag = get(key);
        return tag == null ? Optional.empty() : codec.parse(ops, tag).result();
    }
}
