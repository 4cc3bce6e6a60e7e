/*
 * Renders the gong block entity in two phases: extractRenderState copies the block's facing and
 * turns the block entity's shake timer into a swing angle, and submit reads only that state to
 * place, tilt and draw the single disc part. The constructor bakes LAYER, so the mesh from
 * createBodyLayer must be registered under that location before the renderer is created.
 */
package com.selvitec.client.structure.monastery;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.structure.monastery.gong.GongBlock;
import com.selvitec.creature.structure.monastery.gong.GongBlockEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the gong: a bronze disc hung in the middle of its frame, swinging away from where it was
 * struck and settling over its ring.
 */
public class GongRenderer implements BlockEntityRenderer<GongBlockEntity, GongRenderer.State> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(SelvitecMaxMod.id("gong"), "main");
    private static final RenderType TYPE = RenderTypes.entityCutout(SelvitecMaxMod.id("textures/entity/gong.png"));
    /** The ring's length, as the block entity counts it. */
    static final float RING_TICKS = 148F;

    private final ModelPart disc;

    public static class State extends BlockEntityRenderState {
        public Direction facing = Direction.NORTH;
        public float swing;
    }

    public GongRenderer(BlockEntityRendererProvider.Context context) {
        // The child name must match the part name given in createBodyLayer, or the lookup fails.
        this.disc = context.bakeLayer(LAYER).getChild("disc");
    }

    /** A disc, two blocks across, hung from its top edge. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The box spans x -14..14, y 0..28 and z -1..1, so its pivot sits on the top edge's centre
        // and any rotation swings it from there.
        root.addOrReplaceChild("disc",
                CubeListBuilder.create().texOffs(0, 0).addBox(-14.0F, 0.0F, -1.0F, 28.0F, 28.0F, 2.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));
        // The texture size must match the gong texture's real pixel size for the UV offsets to
        // land correctly.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(GongBlockEntity gong, State state, float partialTick, Vec3 camera,
                                   ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(gong, state, partialTick, camera, crumbling);
        state.facing = gong.getBlockState().getValue(GongBlock.FACING);
        // A gong at rest gets a zero swing, so it hangs straight.
        if (!gong.shaking) {
            state.swing = 0F;
            return;
        }
        // Adding partialTick keeps the swing smooth between game ticks.
        float t = gong.ticks + partialTick;
        // A swing that dies away over the ring, pushed away from the struck side.
        float away = gong.clickDirection == state.facing ? -1F : 1F;
        // A sine of about 0.35 rad per tick with a 0.4 rad peak, faded linearly to zero at
        // RING_TICKS; for example t = 10 gives 0.4 × sin(3.5) × (1 − 10/148) ≈ −0.13 rad.
        state.swing = away * Mth.sin(t * 0.35F) * 0.4F * (1F - t / RING_TICKS);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Hangs from the frame's top beam, two blocks above the base, facing the frame's way.
        poseStack.translate(0.5F, 2.75F, 0.5F);
        // The yaw comes after the translate, so the disc turns about its hanging point to line up
        // with the frame.
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.facing.toYRot()));
        // Applied after the yaw, the swing tilts about the frame's own cross axis.
        poseStack.mulPose(Axis.XP.rotation(state.swing));
        // Flipping y and z turns the model's downward y into world down, so the disc hangs below
        // the pivot.
        poseStack.scale(1F, -1F, -1F);
        // The swing is carried by the pose stack, so the part's own rotation is kept at zero.
        disc.xRot = 0F;
        collector.submitModelPart(disc, poseStack, TYPE, state.lightCoords, OverlayTexture.NO_OVERLAY, null);
        poseStack.popPose();
    }
}
