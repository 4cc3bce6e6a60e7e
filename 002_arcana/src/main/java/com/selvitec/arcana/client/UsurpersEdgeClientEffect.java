/*
 * Hooks for player rendering, arm-with-item rendering, bobbing and item rendering. Every method
 * body is empty, so calls with any arguments return without drawing or changing the pose stack.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.platform.event.RenderPlayerEvent;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class UsurpersEdgeClientEffect {



    public static void usurpersEdgeRenderPlayer(RenderPlayerEvent.Pre event) {
    }

    public static void usurpersEdgeRenderPlayer(RenderPlayerEvent.Post event) {
    }

    public static void renderArmWithItem(EntityModel model, LivingEntity livingEntity, ItemStack itemStack, ItemDisplayContext displayContext, HumanoidArm arm, PoseStack poseStack, MultiBufferSource multiBufferSource, int i) {

    }

    public static void applyBobbing(PoseStack poseStack, float partialTicks) {

    }

    public static void renderItem(EntityModel model, PoseStack poseStack, MultiBufferSource multiBufferSource, int i, LivingEntity livingEntity, boolean bl) {

    }
}
