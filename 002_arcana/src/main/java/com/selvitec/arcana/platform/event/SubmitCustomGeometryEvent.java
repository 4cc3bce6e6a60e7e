/*
 * Passes the level render state, submit collector and pose stack to listeners that submit extra
 * geometry. All three values are set in the constructor and read through getters, with no setters.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/**
 * Not cancelable, since isCancelable is not overridden here.
 */
public class SubmitCustomGeometryEvent extends Event {
    private LevelRenderState levelRenderState;
    private SubmitNodeCollector submitNodeCollector;
    private PoseStack poseStack;

    public SubmitCustomGeometryEvent(LevelRenderState levelRenderState, SubmitNodeCollector submitNodeCollector, PoseStack poseStack) {
        this.levelRenderState = levelRenderState;
        this.submitNodeCollector = submitNodeCollector;
        this.poseStack = poseStack;
    }

    public LevelRenderState getLevelRenderState() { return levelRenderState; }
    public SubmitNodeCollector getSubmitNodeCollector() { return submitNodeCollector; }
    public PoseStack getPoseStack() { return poseStack; }
}
