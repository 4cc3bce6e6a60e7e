/*
 * Interpolates cliff wyrm motion and animation into a State each frame, then draws the wyrm from
 * that State alone. During extraction a per-wyrm Tail is fetched from a weak map and its pose
 * array and placed flag are attached to the State. A separate model is then posed with the tail
 * chain, so the shoulder angle and, during the spit animation, the mouth position can be written
 * back onto the entity. Submission reposes the shared draw model from the State inside geometry
 * callbacks and adds a translucent ice pass when the wyrm is frozen.
 */
package com.selvitec.client.creature.cliffwyrm;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.CreatureRenderState;
import com.selvitec.client.creature.frozen.FrozenRendering;
import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.client.creature.model.ChainPhysics;
import com.selvitec.client.creature.model.CreatureMath;
import com.selvitec.client.creature.model.CreatureRenderMath;
import com.selvitec.creature.cliffwyrm.CliffWyrmEntity;
import com.selvitec.creature.frozen.Freezing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * Manual renderer for the cliff wyrm. A second model instance is posed during state extraction
 * to drive a per-wyrm tail {@link ChainPhysics} and to sample part positions (shoulder angle,
 * mouth socket) that are handed back to the entity.
 */
public class CliffWyrmRenderer extends EntityRenderer<CliffWyrmEntity, CliffWyrmRenderer.State> {

    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/cliff_wyrm.png");

    private final CliffWyrmModel model = new CliffWyrmModel();
    /** Model posed during extraction to drive the tail chain and sample part positions. */
    private final CliffWyrmModel placeModel = new CliffWyrmModel();
    /**
     * Keyed weakly, so a wyrm's tail state is dropped once nothing else holds the entity;
     * computeIfAbsent creates it the first time a wyrm is extracted.
     */
    private final Map<CliffWyrmEntity, Tail> tails = new WeakHashMap<>();

    /** Per-wyrm tail state: the chain physics plus the pose array and placed flag that are
     *  shared with the render state. */
    private static final class Tail {
        final ChainPhysics chain;
        /**
         * Handed to State.tail by reference, so the same 36 floats carry over from frame to frame
         * for this wyrm.
         */
        final float[] pose = new float[36];
        /**
         * A one-element array rather than a plain boolean, so the State and the Tail hold one
         * shared mutable flag through the same reference.
         */
        final boolean[] placed = {false};

        Tail(CliffWyrmEntity wyrm) {
            this.chain = new ChainPhysics(wyrm);
        }
    }

    public CliffWyrmRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0F; // no ground shadow
    }

    public static class State extends CreatureRenderState {
        public int tickCount;
        public float hoverAnim;
        public float flapAnim;
        public CliffWyrmEntity.Movement movement = CliffWyrmEntity.Movement.GLIDING;
        public float pitch;
        public float banking;
        /** Per-tick motion (dx, dy, dz), interpolated between the previous and current tick. */
        public double flightX;
        public double flightY;
        public double flightZ;
        /** Per-wyrm tail pose array, shared with the renderer's tail state. */
        public float[] tail;
        /** Per-wyrm tail placed flag, shared with the renderer's tail state. */
        public boolean[] tailPlaced;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /**
     * inflate(12.0) grows every side by 12 blocks, so a box 2 wide becomes 26 wide on each axis.
     */
    @Override
    protected AABB getBoundingBoxForCulling(CliffWyrmEntity entity, float partialTick) {
        // The model reaches well beyond the hitbox; widen the culling box so it isn't culled early.
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(12.0);
    }

    @Override
    public void extractRenderState(CliffWyrmEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // rotLerp takes the shorter way around the circle, so going from 350 to 10 degrees at
        // partialTick 0.5 gives 0 rather than 180.
        state.bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        // Head yaw is stored relative to the body: a head at 30 and a body at 10 give a yRot of
        // 20.
        state.yRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyRot;
        state.xRot = entity.getXRot(partialTick);
        // A dying wyrm gets a fractional death time, for example 3 ticks at partialTick 0.25 gives
        // 3.25; a living one stays at 0.
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0f;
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
        state.frozen = Freezing.isFrozen(entity);

        state.tickCount = entity.tickCount;
        // Each of these blends the previous and current tick values linearly: previous 0.2 and
        // current 0.6 at partialTick 0.5 give 0.4.
        state.hoverAnim = entity.prevHoverAnimFrac + (entity.hoverAnimFrac - entity.prevHoverAnimFrac) * partialTick;
        state.flapAnim = entity.prevFlapAnimFrac + (entity.flapAnimFrac - entity.prevFlapAnimFrac) * partialTick;
        state.movement = entity.movement;
        state.pitch = entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTick;
        state.banking = entity.prevBanking + (entity.banking - entity.prevBanking) * partialTick;
        net.minecraft.world.phys.Vec3 motion = entity.getDeltaMovement();
        state.flightX = entity.prevMotionX + (motion.x - entity.prevMotionX) * partialTick;
        state.flightY = entity.prevMotionY + (motion.y - entity.prevMotionY) * partialTick;
        state.flightZ = entity.prevMotionZ + (motion.z - entity.prevMotionZ) * partialTick;

        // Attaching the arrays before posing means anything reading this State sees this wyrm's
        // tail data rather than another wyrm's.
        Tail tail = tails.computeIfAbsent(entity, Tail::new);
        state.tail = tail.pose;
        state.tailPlaced = tail.placed;
        // Only this call receives the tail chain; the draw calls in submit pass null.
        placeModel.setupAnim(state, tail.chain);

        // Skipped while frozen, so the entity keeps the last shoulder rotation sampled before it
        // froze.
        if (!state.frozen) {
            // Hand the posed shoulder rotation back to the entity.
            entity.shoulderRot = placeModel.shoulder1_R.rotateAngleZ;
        }
        // mouthPos is only refreshed during the spit animation; at other times it keeps its last
        // value.
        if (state.animation == CliffWyrmEntity.SPIT_ANIMATION) {
            // Follow the mouth socket through the model chain so the spit position matches the mouth.
            float entityYaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
            entity.mouthPos[0] = worldPosFromModel(entity, entityYaw, placeModel.mouthSocket);
        }
    }

    /**
     * Rebuilds the model's world transform: entity position, yaw offset by 180, X and Y flipped, a
     * 1.5 shift in the flipped frame, then the transforms of the part chain down to the given
     * part.
     */
    private static net.minecraft.world.phys.Vec3 worldPosFromModel(CliffWyrmEntity entity, float entityYaw, AnimatedPart part) {
        PoseStack pose = new PoseStack();
        pose.translate(entity.getX(), entity.getY(), entity.getZ());
        pose.rotate(CreatureMath.quatFromRotationXYZ(0, -entityYaw + 180, 0, true));
        pose.scale(-1F, -1F, 1F);
        pose.translate(0, -1.5F, 0);
        CreatureRenderMath.matrixStackFromModel(pose, part);
        org.joml.Matrix4f m = pose.last().pose();
        // Transforming the origin with w = 1 picks up the translation, giving the part's pivot in
        // world coordinates.
        org.joml.Vector4f v = new org.joml.Vector4f(0, 0, 0, 1);
        v.mul(m);
        return new net.minecraft.world.phys.Vec3(v.x(), v.y(), v.z());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // An invisible wyrm skips both model passes but still reaches super.submit below.
        if (!state.isInvisibleToPlayer) {
            poseStack.pushPose();
            poseStack.rotate(Axis.YP.rotationDegrees(180F - state.bodyRot));
            // Flips X and Y into the model's coordinate convention; the following shift lowers the
            // model in that flipped frame.
            poseStack.scale(-1F, -1F, 1F);
            poseStack.translate(0F, -1.501F, 0F);

            int light = state.lightCoords;
            int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0F);

            CliffWyrmModel mdl = model;
            collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE), (pose, buffer) -> {
                // Posing happens inside the callback, just before drawing, because one model
                // instance serves every wyrm this renderer draws; null passes no tail chain.
                mdl.setupAnim(state, null);
                // renderToBuffer takes a PoseStack, so a fresh one is loaded with the supplied
                // pose and normal matrices.
                PoseStack copy = new PoseStack();
                copy.last().pose().set(pose.pose());
                copy.last().normal().set(pose.normal());
                mdl.renderToBuffer(copy, buffer, light, overlay, -1);
            });

            // A frozen wyrm gets a second pass of the same geometry with the ice texture on a
            // translucent layer and no overlay.
            if (state.frozen) {
                collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(FrozenRendering.TEXTURE), (pose, buffer) -> {
                    mdl.setupAnim(state, null);
                    PoseStack copy = new PoseStack();
                    copy.last().pose().set(pose.pose());
                    copy.last().normal().set(pose.normal());
                    mdl.renderToBuffer(copy, buffer, light, OverlayTexture.NO_OVERLAY, -1);
                });
            }

            poseStack.popPose();
        }
        super.submit(state, poseStack, collector, camera);
    }
}
