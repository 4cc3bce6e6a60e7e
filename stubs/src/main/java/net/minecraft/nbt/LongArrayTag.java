// Stand-in for Minecraft's LongArrayTag: an NBT array of longs.
package net.minecraft.nbt;

public final class LongArrayTag implements CollectionTag {
    private long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsArray() {
        return data;
    }

    @Override
    public boolean isEmpty() {
        return data.length == 0;
    }

    /** Each element as its own tag. */
    @Override
    public java.util.Iterator<Tag> iterator() {
        return java.util.stream.IntStream.range(0, data.length).<Tag>mapToObj(i -> LongTag.valueOf(data[i])).iterator();
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && java.util.Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(data);
    }
}
