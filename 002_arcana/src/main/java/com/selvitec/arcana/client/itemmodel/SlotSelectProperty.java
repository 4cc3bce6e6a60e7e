/*
 * An item model select property with id "selvitec:slot" that reports the slot stored in a
 * ScrollCase stack, so item model definitions can choose a model per integer slot. It has no
 * settings, so its map codec is a unit codec, and values are read and written as plain ints.
 */
package com.selvitec.arcana.client.itemmodel;

import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record SlotSelectProperty() implements SelectItemModelProperty<Integer> {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("selvitec", "slot");
    public static final MapCodec<SlotSelectProperty> MAP_CODEC = MapCodec.unit(new SlotSelectProperty());
    public static final Codec<Integer> VALUE_CODEC = Codec.INT;
    public static final Type<SlotSelectProperty, Integer> TYPE = Type.create(MAP_CODEC,VALUE_CODEC);

    @Override
    public @Nullable Integer get(ItemStack itemStack, @Nullable ClientLevel clientLevel, @Nullable LivingEntity livingEntity, int i, ItemDisplayContext displayContext) {
        // Stacks that are not a ScrollCase give null, meaning no slot value to match.
        return itemStack.getItem() instanceof ScrollCase ? ScrollCase.getSlot(itemStack):null;
    }

    @Override
    public Codec<Integer> valueCodec() {
        return VALUE_CODEC;
    }

    @Override
    public Type<SlotSelectProperty, Integer> type() {
        return TYPE;
    }
}
