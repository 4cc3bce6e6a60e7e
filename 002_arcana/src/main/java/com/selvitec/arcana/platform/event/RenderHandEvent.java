/*
 * Bundles what one first-person hand is drawn with: the hand, the pose stack and submit-node
 * collector, packed light, partial tick, and swing and equip progress, all fixed at construction.
 * A listener that cancels skips the vanilla hand and can draw its own using the same stack,
 * collector and light.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;

/**
 * One hand is about to be drawn in first person. Cancelable: a veto skips the vanilla hand, so a
 * listener can draw its own.
 */
public class RenderHandEvent extends Event {
    private final InteractionHand hand;
    private final PoseStack poseStack;
    private final SubmitNodeCollector submitNodeCollector;
    /**
     * Block and sky light packed into one int, to be passed on unchanged to whatever the listener
     * draws.
     */
    private final int packedLight;
    private final float partialTick;
    private final float swingProgress;
    private final float equipProgress;

    public RenderHandEvent(InteractionHand hand, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight,
            float partialTick, float swingProgress, float equipProgress) {
        this.hand = hand;
        this.poseStack = poseStack;
        this.submitNodeCollector = submitNodeCollector;
        this.packedLight = packedLight;
        this.partialTick = partialTick;
        this.swingProgress = swingProgress;
        this.equipProgress = equipProgress;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return submitNodeCollector;
    }

    public int getPackedLight() {
        return packedLight;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public float getSwingProgress() {
        return swingProgress;
    }

    public float getEquipProgress() {
        return equipProgress;
    }

    /**
     * Returns true instead of relying on the base ICancellableEvent check, so the veto is
     * expected.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }
}
