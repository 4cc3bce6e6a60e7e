// Stand-in for Minecraft's Rarity: how rare an item is, which colours its name.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

import java.util.Locale;

/**
 * Unlike the game's Rarity, these values carry no style or colour for the item's name.
 */
public enum Rarity implements StringRepresentable {
    COMMON, UNCOMMON, RARE, EPIC;

    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(s -> valueOf(s.toUpperCase(Locale.ROOT)), Rarity::getSerializedName);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, Rarity> STREAM_CODEC =
            net.minecraft.network.codec.ByteBufCodecs.idMapper(i -> values()[i], Rarity::ordinal);
}
