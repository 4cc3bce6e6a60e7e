/*
 * Carries the player, pose stack, block state and position for drawing a block's screen overlay
 * effect. The event can be cancelled, and its values are fixed at construction because it has
 * getters only.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class RenderBlockScreenEffectEvent extends Event {
    private Player player;
    private PoseStack poseStack;
    private BlockState blockState;
    private BlockPos blockPos;

    public RenderBlockScreenEffectEvent(Player player, PoseStack poseStack, BlockState blockState, BlockPos blockPos) {
        this.player = player;
        this.poseStack = poseStack;
        this.blockState = blockState;
        this.blockPos = blockPos;
    }

    /**
     * Always true, so a listener can cancel this event. The code that posts it can then check the
     * cancellation state before drawing the effect.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }

    public Player getPlayer() {
        return this.player;
    }

    public PoseStack getPoseStack() {
        return this.poseStack;
    }

    public BlockState getBlockState() {
        return this.blockState;
    }

    public BlockPos getBlockPos() {
        return this.blockPos;
    }
}
