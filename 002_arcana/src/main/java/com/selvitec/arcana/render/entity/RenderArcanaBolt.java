/*
 * Draws a jagged lightning bolt as a chain of eleven thin tube segments. renderBolt seeds a Random
 * with the entity's boltVertex, so the same value yields the same shape on every frame. It draws
 * the chain once as a narrow opaque white core, then again along the identical path as a wider,
 * faint blue glow. It never ends a batch, so flushing is left to whoever owns buf. The overrides
 * return an empty state and defer to the base submit.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.ArcanaLightningBoltEntity;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Random;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public class RenderArcanaBolt extends EntityRenderer<ArcanaLightningBoltEntity, DummyEntityRenderState> {

    private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");


    public RenderArcanaBolt(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn);
    }

    @Override
    public DummyEntityRenderState createRenderState() {
        return new DummyEntityRenderState();
    }

    @Override
    public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    public static void renderBolt(ArcanaLightningBoltEntity entityIn, float partialTicks, PoseStack matrix, MultiBufferSource buf) {

        float[] lens = new float[11]; //Length of segment i.
        float[] pits = new float[11]; //Pitch of segment i.
        float[] yaws = new float[11]; //Yaw difference of segment i from the previous.

        Random random = new Random(entityIn.boltVertex);

        //Thin white core.
        float r = 1f;
        float g = 1f;
        float b = 1f;
        float a = 1f;

        //Wider translucent blue glow.
        float r2 = 0.2f;
        float g2 = 0.5f;
        float b2 = 1f;
        float a2 = 0.2f;

        for(int i = 0; i < lens.length; i++){
            // Length is 5 to 10, pitch -60 to -1 degrees and yaw 0 to 359. The draws come in a
            // fixed order, so a given seed always produces the same numbers.
            lens[i] = random.nextInt(6) + 5;
            pits[i] = random.nextInt(60) - 60;
            yaws[i] = random.nextInt(360);

        }
        float w = 0.05f;
        matrix.pushPose();
        // Flips the whole bolt about X; the outer push/pop undoes this flip.
        RenderUtils.rotateQ(180,1,0,0,matrix);

        matrix.pushPose();
        for(int i = 0; i < lens.length; i++){
            RenderUtils.rotateQ(yaws[i], 0,1,0, matrix);
            RenderUtils.rotateQ(pits[i], 1,0,0, matrix);
            RenderUtils.renderRing(matrix, buf, 0, 90, w, lens[i], 20, 240, 240, r, g, b, a, 0, beam);
            // Moves lens[i] along the segment's own tilted axis, so the next segment joins at its
            // end. Undoing the pitch afterwards makes the next yaw turn about the chain's local
            // vertical.
            matrix.translate(0,-lens[i],0);
            RenderUtils.rotateQ(-pits[i], 1,0,0, matrix);
        }
        matrix.popPose();

        // Restarting from the same pose and reusing the same arrays makes the glow retrace the
        // core exactly; w*2.8 gives a thickness of 0.14.
        matrix.pushPose();
        for(int i = 0; i < lens.length; i++){
            RenderUtils.rotateQ(yaws[i], 0,1,0, matrix);
            RenderUtils.rotateQ(pits[i], 1,0,0, matrix);
            RenderUtils.renderRing(matrix, buf, 0, 90, w*2.8f, lens[i], 20, 240, 240, r2, g2, b2, a2, 0, beam);
            matrix.translate(0,-lens[i],0);
            RenderUtils.rotateQ(-pits[i], 1,0,0, matrix);
        }
        matrix.popPose();

        matrix.popPose();

    }



    public Identifier getTextureLocation(ArcanaLightningBoltEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }

    // Always reports the bolt as visible.
    public boolean shouldRender(ArcanaLightningBoltEntity livingEntityIn, Frustum camera, double camX, double camY, double camZ) {
        return true;
    }
}
