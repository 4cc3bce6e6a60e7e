// Stand-in for Minecraft's IntArrayTag: an NBT array of ints.
package net.minecraft.nbt;

public final class IntArrayTag implements CollectionTag {
    private int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsArray() {
        return data;
    }

    @Override
    public boolean isEmpty() {
        return data.length == 0;
    }

    /** Each element as its own tag. */
    @Override
    public java.util.Iterator<Tag> iterator() {
        return java.util.stream.IntStream.range(0, data.length).<Tag>mapToObj(i -> IntTag.valueOf(data[i])).iterator();
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && java.util.Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(data);
    }
}
