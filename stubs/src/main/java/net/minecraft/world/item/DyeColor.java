// Stand-in for Minecraft's DyeColor: the sixteen dye colours and the tint each gives.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

import java.util.Locale;

public enum DyeColor implements StringRepresentable {
    WHITE(0xF9FFFE), ORANGE(0xF9801D), MAGENTA(0xC74EBD), LIGHT_BLUE(0x3AB3DA), YELLOW(0xFED83D), LIME(0x80C71F),
    PINK(0xF38BAA), GRAY(0x474F52), LIGHT_GRAY(0x9D9D97), CYAN(0x169C9C), PURPLE(0x8932B8), BLUE(0x3C44AA),
    BROWN(0x835432), GREEN(0x5E7C16), RED(0xB02E26), BLACK(0x1D1D21);

    /**
     * An unknown name makes valueOf throw IllegalArgumentException here, whereas Minecraft's dye
     * codec returns a decoding error.
     */
    public static final Codec<DyeColor> CODEC = Codec.STRING.xmap(name -> valueOf(name.toUpperCase(Locale.ROOT)), DyeColor::getSerializedName);
    private final int textureDiffuseColor;

    DyeColor(int rgb) {
        this.textureDiffuseColor = 0xFF000000 | rgb;
    }

    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
