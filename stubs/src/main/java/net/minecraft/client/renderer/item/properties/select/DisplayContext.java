// Stand-in for Minecraft's DisplayContext select property: the view an item is drawn in (hand, GUI, ground...).
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Select property whose value is simply the display context passed in; TYPE pairs a unit codec
 * with the context codec.
 */
public record DisplayContext() implements SelectItemModelProperty<ItemDisplayContext> {
    public static final Type<DisplayContext, ItemDisplayContext> TYPE = Type.create(MapCodec.unit(new DisplayContext()), ItemDisplayContext.CODEC);

    @Override
    public ItemDisplayContext get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        return displayContext;
    }

    @Override
    public com.mojang.serialization.Codec<ItemDisplayContext> valueCodec() {
        return ItemDisplayContext.CODEC;
    }

    @Override
    public Type<DisplayContext, ItemDisplayContext> type() {
        return TYPE;
    }
}
