/*
 * Draws the colossus entity as a cutout body, an optional translucent frozen layer, an emissive
 * eyes layer and a held sword. extractRenderState copies interpolated rotations, death time, walk
 * and animation progress, freeze status and the entity's active and swing flags into a State each
 * frame, and resolves the sword item model into that State. submit flips and lifts the pose, then
 * queues geometry callbacks that each pose their model from the State only when they run. It also
 * poses a third model right away to find where the sword item should be submitted.
 */
package com.selvitec.client.creature.colossus;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.CreatureRenderState;
import com.selvitec.client.creature.frozen.FrozenRendering;
import com.selvitec.client.creature.model.CreatureRenderMath;
import com.selvitec.creature.colossus.ForgeboundColossusEntity;
import com.selvitec.creature.frozen.Freezing;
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
import net.minecraft.world.item.Items;

public class ForgeboundColossusRenderer extends EntityRenderer<ForgeboundColossusEntity, ForgeboundColossusRenderer.State> {
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/forgebound_colossus.png");
    /**
     * Created lazily on the first call and then shared by every renderer instance, so each
     * extraction reuses one stack instead of allocating a new one.
     */
    private static ItemStack sword;
    private static ItemStack sword() {
        if (sword == null) {
            sword = new ItemStack(Items.DIAMOND_SWORD);
        }
        return sword;
    }

    private final ForgeboundColossusModel model = new ForgeboundColossusModel();
    /**
     * A separate instance built with the true constructor flag and used only for the eyes layer.
     */
    private final ForgeboundColossusModel eyesModel = new ForgeboundColossusModel(true);
    // Posed on the render thread only to locate the sword bone for the held item
    private final ForgeboundColossusModel placeModel = new ForgeboundColossusModel();
    private final ItemModelResolver itemModels;

    public ForgeboundColossusRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 1.0f;
        itemModels = context.getItemModelResolver();
    }

    public static class State extends CreatureRenderState {
        public boolean active;
        public boolean swingDirection;
        public int walkTimer;
        public int walkPrevTimer;
        public final ItemStackRenderState sword = new ItemStackRenderState();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ForgeboundColossusEntity colossus, State state, float partialTick) {
        super.extractRenderState(colossus, state, partialTick);
        state.bodyRot = Mth.rotLerp(partialTick, colossus.yBodyRotO, colossus.yBodyRot);
        // Head yaw relative to the body, for example body 90 and head 120 gives 30.
        state.yRot = Mth.rotLerp(partialTick, colossus.yHeadRotO, colossus.yHeadRot) - state.bodyRot;
        state.xRot = colossus.getXRot(partialTick);
        // partialTick is added only while dying, so the death pose advances smoothly between
        // ticks; a living colossus keeps exactly 0.
        state.deathTime = colossus.deathTime > 0 ? colossus.deathTime + partialTick : 0;
        state.walkAnimationPos =  colossus.walkAnimation.position(partialTick);
        state.walkAnimationSpeed =  colossus.walkAnimation.speed(partialTick);
        // Set while hurt and for the whole death animation; getOverlayCoords in submit turns it
        // into the red tint.
        state.hasRedOverlay = colossus.hurtTime > 0 || colossus.deathTime > 0;
        state.isInvisibleToPlayer = colossus.isInvisible();
        state.animation = colossus.animation();
        state.animationTick = colossus.animationTick();
        state.frame = colossus.frame;
        state.partialTick = partialTick;
        // The same walk and head values are copied under a second set of CreatureRenderState
        // names.
        state.limbSwing = state.walkAnimationPos;
        state.limbSwingAmount = state.walkAnimationSpeed;
        state.netHeadYaw = state.yRot;
        state.headPitch = state.xRot;
        state.creature = colossus;
        state.frozen = Freezing.isFrozen(colossus);
        state.active = colossus.isActive();
        state.swingDirection = colossus.swingDirection;
        state.walkTimer = colossus.walkAnim.getTimer();
        state.walkPrevTimer = colossus.walkAnim.getPrevTimer();
        // Resolved every extraction with the GROUND display context, leaving state.sword ready for
        // the submit call in submit.
        itemModels.updateForLiving(state.sword, sword(), ItemDisplayContext.GROUND, colossus);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.isInvisibleToPlayer) {
            poseStack.pushPose();
            // Turning by 180 minus body yaw and then negating X and Y puts the model in its Y-down
            // space; because Y is flipped, the translate lifts the origin about a block and a half
            // in world space.
            poseStack.rotate(Axis.YP.rotationDegrees((180-state.bodyRot)));
            poseStack.scale(-1.0f, -1.0f, 1.0f);
            poseStack.translate(0.0f, -1.501f, 0.0f);
            int light = state.lightCoords;
            int overlay = LivingEntityRenderer.getOverlayCoords(state, 0);
            // Copied to a local so the lambdas capture this model instance.
            ForgeboundColossusModel model = this.model;

            collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE), (pose, buffer) -> {
                // The callback may run after other entities have used the same model, so it
                // re-poses from this State before drawing.
                model.setupAnim(state);
                // renderToBuffer takes a PoseStack, so a new one is seeded with the callback's
                // pose and normal matrices captured at submit time.
                PoseStack stack = new PoseStack();
                stack.last().pose().set(pose.pose());
                stack.last().normal().set(pose.normal());

                model.renderToBuffer(stack, buffer, light, overlay, -1);
            });
            if (state.frozen) {
                collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(FrozenRendering.TEXTURE), (pose, buffer) -> {
                    model.setupAnim(state);
                    PoseStack stack = new PoseStack();
                    stack.last().pose().set(pose.pose());
                    stack.last().normal().set(pose.normal());
                    // NO_OVERLAY keeps the hurt and death tint off the ice layer.
                    model.renderToBuffer(stack, buffer, light, OverlayTexture.NO_OVERLAY, -1);
                });
            }
            ForgeboundColossusModel eyes = eyesModel;
            collector.submitCustomGeometry(poseStack, RenderTypes.eyes(TEXTURE), (pose, buffer) -> {
                eyes.setupAnim(state);
                PoseStack stack = new PoseStack();
                stack.last().pose().set(pose.pose());
                stack.last().normal().set(pose.normal());
                eyes.renderToBuffer(stack, buffer, light, overlay, -1);
            });
            // Posed immediately rather than in a callback because the sword bone's transform is
            // needed now to place the item.
            placeModel.setupAnim(state);
            // The sword is submitted only while its bone is both shown and not hidden.
            if(placeModel.sword.showModel && !placeModel.sword.isHidden()) {
                poseStack.pushPose();;
                // Applies the bone's transform to the stack; the surrounding push and pop keep it
                // from leaking into later submissions.
                CreatureRenderMath.matrixStackFromModel(poseStack, placeModel.sword);
                state.sword.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
                poseStack.popPose();
            }

            poseStack.popPose();

        }
        // Runs outside the visibility check, so base-class submission happens for invisible
        // colossi too.
        super.submit(state, poseStack, collector, camera);
    }
}
