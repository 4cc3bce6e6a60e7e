// Stand-in for Minecraft's PotionContents: the potion in a bottle, as far as its colour goes.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;

public record PotionContents(int customColor) {
    public static final Codec<PotionContents> CODEC = Codec.INT.xmap(PotionContents::new, PotionContents::customColor);

    public int getColor() {
        return customColor;
    }
}
