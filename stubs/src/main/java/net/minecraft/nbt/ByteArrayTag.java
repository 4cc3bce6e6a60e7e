// Stand-in for Minecraft's ByteArrayTag: an NBT array of bytes.
package net.minecraft.nbt;

public final class ByteArrayTag implements CollectionTag {
    private byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] getAsByteArray() {
        return data;
    }

    public byte[] getAsArray() {
        return data;
    }

    @Override
    public boolean isEmpty() {
        return data.length == 0;
    }

    /** Each element as its own tag. */
    @Override
    public java.util.Iterator<Tag> iterator() {
        return java.util.stream.IntStream.range(0, data.length).<Tag>mapToObj(i -> ByteTag.valueOf(data[i])).iterator();
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public Tag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && java.util.Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(data);
    }
}
