/*
 * Draws the signal flare entity as one small textured cube that ignores the light around it. The
 * renderer keeps no per-entity data, so it uses the base render state, and each frame submits the
 * cube as custom geometry before handing over to the base renderer.
 */
package com.selvitec.airdrop.client;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.airdrop.FlareRocketEntity;
import com.selvitec.client.door.DoorBoxes;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/** The signal flare: a small burning cube, lit at full brightness whatever the light around it. */
public class FlareRocketRenderer extends EntityRenderer<FlareRocketEntity, EntityRenderState> {
    static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/airdrop/signal_flare.png");
    /** Packed block and sky light, both at 15. */
    private static final int FULL_BRIGHT = 0xF000F0;

    public FlareRocketRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void submit(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // The cube is 0.3 blocks on each side, centered on the entity's origin in X and Z and
        // standing on it, and uses the fixed full light instead of the state's light so it stays
        // bright in the dark.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE),
                (pose, vc) -> DoorBoxes.box(vc, pose, -0.15f, 0, -0.15f, 0.15f, 0.3f, 0.15f, 0, 0, 1, 1, 1,
                        FULL_BRIGHT));
        super.submit(state, poseStack, collector, camera);
    }
}
