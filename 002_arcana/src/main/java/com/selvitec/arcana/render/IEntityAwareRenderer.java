/*
 * Declares a render callback that receives the LivingEntity holding the stack, along with the
 * display context, pose stack, buffers, combined light and overlay.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface IEntityAwareRenderer {
    public void render(LivingEntity entity,ItemStack stack,ItemDisplayContext cameraTransformType, PoseStack poseStack,
            MultiBufferSource buffers, int combinedLight, int combinedOverlay);
}
