// Stand-in for Minecraft's ShortTag: an NBT short.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    /**
     * Always builds a new tag, while the game's valueOf reuses cached tags for small values.
     */
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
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
