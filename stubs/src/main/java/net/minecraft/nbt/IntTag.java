// Stand-in for Minecraft's IntTag: an NBT int.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    /**
     * Always builds a new tag, while the game's valueOf reuses cached tags for small values.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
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
