// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    /**
     * Always builds a new tag, while the game's valueOf hands back one shared tag for zero.
     */
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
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
