package com.selvitec.arcana.platform.mixin.client;

import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the id mapper of the select item-model property types, so ArcanaClientInit can add the
 * mod's own property types to it.
 */
@Mixin(SelectItemModelProperties.class)
public interface SelectItemModelPropertiesAccessor {
    /**
     * Mixin replaces this body. The throw runs only if the accessor was never applied.
     */
    @Accessor("ID_MAPPER")
    static ExtraCodecs.LateBoundIdMapper<Identifier, SelectItemModelProperty.Type<?, ?>> selvitec$idMapper() {
        throw new AssertionError();
    }
}
