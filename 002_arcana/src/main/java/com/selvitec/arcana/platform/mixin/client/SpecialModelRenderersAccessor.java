package com.selvitec.arcana.platform.mixin.client;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the id mapper of the special model renderer types, so ArcanaClientInit can add the
 * mod's magical item renderer type to it.
 */
@Mixin(SpecialModelRenderers.class)
public interface SpecialModelRenderersAccessor {
    /**
     * Mixin replaces this body. The throw runs only if the accessor was never applied.
     */
    @Accessor("ID_MAPPER")
    static ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> selvitec$idMapper() {
        throw new AssertionError();
    }
}
