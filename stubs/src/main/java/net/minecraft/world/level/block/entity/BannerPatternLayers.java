// Stand-in for Minecraft's BannerPatternLayers: the patterns on a banner, bottom first, each in a colour.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;

import java.util.ArrayList;
import java.util.List;

public record BannerPatternLayers(List<Layer> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());

    public record Layer(Holder<BannerPattern> pattern, DyeColor color) {
        /** The layer's name as a tooltip shows it: the pattern's key with the colour's name. */
        public net.minecraft.network.chat.MutableComponent description() {
            return net.minecraft.network.chat.Component.translatable(pattern.value().translationKey() + "." + color.getSerializedName());
        }
    }

    /** These layers with one more on top. */
    public BannerPatternLayers with(Holder<BannerPattern> pattern, DyeColor color) {
        List<Layer> next = new ArrayList<>(layers);
        next.add(new Layer(pattern, color));
        return new BannerPatternLayers(List.copyOf(next));
    }
}
