/*
 * Renders the Rimefang creature and, while extracting state, writes world positions of its hands
 * and mouth back onto the entity. extractRenderState fills a State with interpolated rotations,
 * animation data, leg solver values and a resolved crystal item model. During certain animations,
 * or while inactive, it poses a second model and converts three socket parts to world space
 * through worldPosFromModel. submit draws the main model through a collector callback and draws
 * crystal items at two part transforms of the posed second model. When the creature is frozen, it
 * adds a translucent frost pass.
 */
package com.selvitec.client.creature.rimefang;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.CreatureRenderState;
import com.selvitec.client.creature.frozen.FrozenRendering;
import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.client.creature.model.CreatureMath;
import com.selvitec.client.creature.model.CreatureRenderMath;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.creature.rimefang.RimefangEntity;
import com.selvitec.registry.SelvitecItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class RimefangRenderer extends EntityRenderer<RimefangEntity, RimefangRenderer.State> {
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/rimefang.png");

    /**
     * One ItemStack is shared by every renderer instance; crystal() builds it on the first call
     * rather than when the class loads.
     */
    private static ItemStack crystal;
    private static ItemStack crystal() {if (crystal == null) crystal = new ItemStack(SelvitecItems.RIME_CRYSTAL); return crystal; }

    private final RimefangModel model = new RimefangModel();
    /**
     * Posed directly in extractRenderState and submit for socket and crystal placement, apart from
     * model, which the draw callback poses itself.
     */
    private final RimefangModel placeModel = new RimefangModel();

    private final ItemModelResolver itemModels;

    public RimefangRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The shadow radius is 3.5 blocks.
        shadowRadius = 3.5F;

        itemModels = context.getItemModelResolver();
    }

    /**
     * legHeights and legForward use the order back left, back right, front left, front right,
     * matching indices 0 to 3 in extractRenderState.
     */
    public static class State extends CreatureRenderState {
        public boolean active;
        public boolean hasCrystal;
        public boolean swingWhichArm;
        public int tickCount;
        public final float[] legHeights = new float[4];
        public final float[] legForward = new float[4];

        /**
         * Holds the crystal item model that extractRenderState resolves each frame and
         * submitCrystal draws.
         */
        public final ItemStackRenderState crystal = new ItemStackRenderState();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RimefangEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        // Stores head yaw relative to the body: a head at 100 and a body at 90 degrees give 10.
        state.yRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyRot;
        state.xRot = entity.getXRot(partialTick);
        // Stays 0 while alive; a deathTime of 5 at partialTick 0.25 gives 5.25.
        state.deathTime = entity.deathTime > 0 ? (float)entity.deathTime + partialTick : 0;
        state.walkAnimationPos = entity.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.isInvisibleToPlayer = entity.isInvisible();
        state.animation = entity.animation();
        state.animationTick = entity.animationTick();
        state.frame = entity.frame;
        state.partialTick = partialTick;
        state.limbSwing = state.walkAnimationPos;
        state.limbSwingAmount = state.walkAnimationSpeed;
        state.netHeadYaw = state.yRot;
        state.headPitch = state.xRot;
        state.creature = entity;
        state.active = entity.getActive();
        state.hasCrystal = entity.getHasCrystal();
        state.swingWhichArm = entity.swingWhichArm;
        state.frozen = Freezing.isFrozen(entity);
        state.tickCount = entity.tickCount;

        state.legHeights[0] = entity.legSolver.backLeft.getHeight(partialTick);
        state.legHeights[1] = entity.legSolver.backRight.getHeight(partialTick);
        state.legHeights[2] = entity.legSolver.frontLeft.getHeight(partialTick);
        state.legHeights[3] = entity.legSolver.frontRight.getHeight(partialTick);
        state.legForward[0] = entity.legSolver.backLeft.forward;
        state.legForward[1] = entity.legSolver.backRight.forward;
        state.legForward[2] = entity.legSolver.frontLeft.forward;
        state.legForward[3] = entity.legSolver.frontRight.forward;

        // Resolved every frame with the ground display context, whether or not a crystal shows;
        // submitCrystal decides visibility from the model parts.
        itemModels.updateForLiving(state.crystal, crystal(), ItemDisplayContext.GROUND, entity);

        // Sockets are refreshed only during the swipe, double swipe, ice breath and ice ball
        // animations, or while inactive; at other times the entity keeps the last positions
        // written.
        if (state.animation == RimefangEntity.SWIPE_ANIMATION
                || state.animation == RimefangEntity.SWIPE_TWICE_ANIMATION
                || state.animation == RimefangEntity.ICE_BREATH_ANIMATION
                || state.animation == RimefangEntity.ICE_BALL_ANIMATION || !state.active) {

            placeModel.setupAnim(state);

            // Uses the entity's own yaw, not the interpolated body rotation that submit draws
            // with.
            float bodyYaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
            // Index 0 takes the right hand socket, 1 the left hand, and 2 the mouth.
            entity.setSocketPosArray(0, worldPosFromModel(entity, bodyYaw, placeModel.rightHandSocket));
            entity.setSocketPosArray(1, worldPosFromModel(entity, bodyYaw, placeModel.leftHandSocket));
            entity.setSocketPosArray(2, worldPosFromModel(entity, bodyYaw, placeModel.mouthSocket));
        }
    }

    // Transforms the origin of a model part into world coordinates for the entity's sockets.
    private static Vec3 worldPosFromModel(RimefangEntity entity, float bodyYaw, AnimatedPart part) {

        // Builds the same chain that submit applies. It moves to the entity position, turns by 180
        // minus the yaw and flips X and Y. It then shifts by -1.5, which the flip makes point
        // upward, and finally applies the part's own transform.
        PoseStack poseStack = new PoseStack();
        poseStack.translate(entity.getX(), entity.getY(), entity.getZ());
        poseStack.rotate(CreatureMath.quatFromRotationXYZ(0, -bodyYaw + 180f, 0, true));
        poseStack.scale(-1, -1, 1);

        poseStack.translate(0f, -1.5f, 0f);

        CreatureRenderMath.matrixStackFromModel(poseStack, part);

        Matrix4f m = poseStack.last().pose();
        // Multiplying the homogeneous origin (0,0,0,1) by the matrix yields only its translation,
        // which is the part's pivot in world coordinates.
        Vector4f v = new Vector4f(0f, 0f, 0f, 1);
        v.mul(m);
        return new Vec3(v.x(), v.y(), v.z());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.isInvisibleToPlayer) {
            poseStack.pushPose();
            // Example: a bodyRot of 30 gives a 150 degree turn about positive Y.
            poseStack.rotate(Axis.YP.rotationDegrees(180f - state.bodyRot));
            // Flips X and Y so the model's downward Y axis matches the world; the translate of
            // -1.501 after it therefore lifts the model origin 1.501 blocks above the entity
            // position.
            poseStack.scale(-1f, -1f, 1f);

            poseStack.translate(0f, -1.501f, 0f);
            int lightCoords = state.lightCoords;
            // The red hurt tint follows hasRedOverlay, which extractRenderState sets; the 0
            // argument adds no white flash.
            int overlayCoords = LivingEntityRenderer.getOverlayCoords(state, 0f);

            RimefangModel model1 = model;
            collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE), (cPose, buffer) -> {
                model1.setupAnim(state);
                PoseStack pose = new PoseStack();
                pose.last().pose().set(cPose.pose());
                pose.last().normal().set(cPose.normal());
                model1.renderToBuffer(pose, buffer, lightCoords, overlayCoords, -1);
            });

            // Poses placeModel from the same state, so the crystal transforms line up with the
            // model the callback draws.
            placeModel.setupAnim(state);
            submitCrystal(placeModel.iceCrystalHand, state, poseStack, collector, lightCoords);
            submitCrystal(placeModel.iceCrystal, state, poseStack, collector, lightCoords);

            if (state.frozen) {
                // Draws the same geometry a second time with the frost texture and no overlay,
                // which keeps the hurt tint off the ice layer.
                collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(FrozenRendering.TEXTURE), (cPose, buffer) -> {
                    model1.setupAnim(state);
                    PoseStack pose = new PoseStack();
                    pose.last().pose().set(cPose.pose());
                    pose.last().normal().set(cPose.normal());
                    model1.renderToBuffer(pose, buffer, lightCoords, OverlayTexture.NO_OVERLAY, -1);
                });
            }
            poseStack.popPose();
        }
        // Sits outside the invisibility check, so the base renderer's own submission runs even
        // when the body is hidden.
        super.submit(state, poseStack, collector, camera);
    }

    private void submitCrystal(AnimatedPart part, State state, PoseStack poseStack,
                               SubmitNodeCollector collector, int light) {
        // Draws only when the part is both shown and not hidden. Each draw pushes and pops the
        // stack, so part transforms don't pile up between the two crystals.
        if (part.showModel && !part.isHidden()) {
            poseStack.pushPose();
            CreatureRenderMath.matrixStackFromModel(poseStack, part);
            state.crystal.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
            poseStack.popPose();
        }
    }
}
