// Stand-in for Minecraft's SelectItemModelProperty: a value read from a stack that a "select" item model switches its cases on.
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface SelectItemModelProperty<T> {
    T get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext);

    Codec<T> valueCodec();

    Type<? extends SelectItemModelProperty<T>, T> type();

    /** A property kind: how the property and its case values are read from model JSON. */
    record Type<P extends SelectItemModelProperty<T>, T>(MapCodec<P> codec, Codec<T> valueCodec) {
        public static <P extends SelectItemModelProperty<T>, T> Type<P, T> create(MapCodec<P> codec, Codec<T> valueCodec) {
            return new Type<>(codec, valueCodec);
        }
    }
}
