// Stand-in for Minecraft's LongTag: an NBT long.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    /**
     * Always builds a new tag, while the game's valueOf reuses cached tags for small values.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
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
