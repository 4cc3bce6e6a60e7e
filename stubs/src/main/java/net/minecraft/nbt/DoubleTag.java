// Stand-in for Minecraft's DoubleTag: an NBT double.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    /**
     * Always builds a new tag, while the game's valueOf hands back one shared tag for zero.
     */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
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
