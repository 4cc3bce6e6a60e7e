/*
 * Generated getter for a LevelRenderer field: code casts a LevelRenderer instance to this
 * interface and calls the method to read the field's current value.
 */
package com.selvitec.arcana.platform.mixin.client;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link LevelRenderer}'s {@code submitNodeStorage} field.
 */
@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {
    @Accessor("submitNodeStorage")
    SubmitNodeStorage arcana$submitNodeStorage();
}
