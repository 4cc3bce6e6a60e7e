// Stand-in for Minecraft's ByteTag: an NBT byte.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    /**
     * This stub makes a new tag each call, unlike Minecraft, which returns cached instances.
     */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }
}
