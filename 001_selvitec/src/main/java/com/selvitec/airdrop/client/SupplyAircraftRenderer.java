/*
 * Draws the supply aircraft as four textured boxes in model space, one custom geometry submission
 * per box, all lit with the light the base renderer puts in the state. No rotation is applied to
 * the pose, so the model faces +X whichever way the entity turns.
 */
package com.selvitec.airdrop.client;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.airdrop.SupplyAircraft;
import com.selvitec.client.door.DoorBoxes;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/** The supply aircraft, built from boxes along +X, the way it always flies: fuselage, wings and tail. */
public class SupplyAircraftRenderer extends EntityRenderer<SupplyAircraft, EntityRenderState> {
    static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/airdrop/supply_aircraft.png");

    /** Boxes in blocks: x0, y0, z0, x1, y1, z1. */
    private static final float[][] BOXES = {
            {-4f, 0f, -0.6f, 4f, 1.2f, 0.6f},    // fuselage
            {-1f, 0.9f, -6f, 1f, 1.1f, 6f},      // wings
            {-4f, 1.2f, -0.1f, -3f, 2.6f, 0.1f}, // fin
            {-4f, 1f, -2f, -3f, 1.15f, 2f},      // tailplane
    };

    public SupplyAircraftRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void submit(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Read once into a local so each box's lambda captures a plain value rather than the
        // state.
        final int light = state.lightCoords;
        // The fuselage spans 8 blocks along X and the wings 12 across Z, so the fin and tailplane,
        // at x -4 to -3, sit at the rear end of a model whose nose points along +X.
        for (final float[] b : BOXES) {
            collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE),
                    (pose, vc) -> DoorBoxes.box(vc, pose, b[0], b[1], b[2], b[3], b[4], b[5], 0, 0, 1, 1, 0.1f, light));
        }
        super.submit(state, poseStack, collector, camera);
    }
}
