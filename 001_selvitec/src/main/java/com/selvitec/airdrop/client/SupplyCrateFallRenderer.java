/*
 * Draws a falling airdrop crate as a one-block textured cube with a flat parachute canopy above
 * it, and drops the canopy once the entity reports it has landed. The landed flag is copied from
 * the entity into a custom render state while the state is extracted, and submit reads only that
 * state, never the entity.
 */
package com.selvitec.airdrop.client;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.airdrop.AirdropCrateEntity;
import com.selvitec.client.door.DoorBoxes;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/** A falling supply crate: the one-block crate, and its parachute canopy above it until it lands. */
public class SupplyCrateFallRenderer extends EntityRenderer<AirdropCrateEntity, SupplyCrateFallRenderer.State> {
    static final Identifier CRATE = SelvitecMaxMod.id("textures/entity/airdrop/supply_crate.png");
    static final Identifier CANOPY = SelvitecMaxMod.id("textures/entity/airdrop/parachute.png");

    public SupplyCrateFallRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Carries the one entity value the base state lacks.
     */
    public static class State extends EntityRenderState {
        public boolean landed;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(AirdropCrateEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Read afresh for every frame, so the canopy disappears on the first frame after the
        // entity reports landing.
        state.landed = entity.hasLanded();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        final int light = state.lightCoords;
        // The entity's origin is the middle of its bottom face.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(CRATE),
                (pose, vc) -> DoorBoxes.box(vc, pose, -0.5f, 0, -0.5f, 0.5f, 1, 0.5f, 0, 0, 1, 1, 1, light));
        // The canopy spans 3 by 3 blocks, from -1.5 to 1.5, and is a quarter block thick, leaving
        // a 3-block gap above the crate's top at height 1.
        if (!state.landed) {
            // A flat three-block canopy four blocks up.
            collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(CANOPY),
                    (pose, vc) -> DoorBoxes.box(vc, pose, -1.5f, 4, -1.5f, 1.5f, 4.25f, 1.5f, 0, 0, 1, 1, 0.08f, light));
        }
        super.submit(state, poseStack, collector, camera);
    }
}
