package com.selvitec.arcana.platform.client.extensions;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side item hooks. {@code of(...)} looks an item up in {@link #BY_ITEM}
 * and falls back to {@link #DEFAULT}, whose hooks do nothing.
 */
public interface IClientItemExtensions {
    /**
     * This is a separate map from ClientItemExtensions, so registering there does not affect of().
     * Keys are compared by reference, and the map is not synchronised.
     */
    Map<Item, IClientItemExtensions> BY_ITEM = new IdentityHashMap<>();
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    static IClientItemExtensions of(ItemStack stack) {
        return of(stack.getItem());
    }

    static IClientItemExtensions of(Item item) {
        // Never returns null; an unregistered item gets DEFAULT.
        return BY_ITEM.getOrDefault(item, DEFAULT);
    }

    /** First-person hand transform; returns false when none was applied. */
    default boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemStack, float partialTick, float equippedProgress, float swingProgress) {
        return false;
    }

    /** Custom arm pose for the hand holding the stack; null for none. */
    default HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
        return null;
    }
}
