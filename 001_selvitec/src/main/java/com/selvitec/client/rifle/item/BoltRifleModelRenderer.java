package com.selvitec.client.rifle.item;

import com.selvitec.client.rifle.RifleMath;
import com.selvitec.client.rifle.fx.RifleChargeEffects;
import com.selvitec.client.rifle.fx.RifleFx;
import com.selvitec.client.rifle.fx.AimTracker;
import com.selvitec.client.rifle.fx.RifleShotEffect;
import com.selvitec.client.rifle.anim.AnimState;
import com.selvitec.client.rifle.anim.RifleTransforms;
import com.selvitec.client.rifle.fx.CameraController;
import com.selvitec.client.rifle.fx.RifleMarkTracker;
import com.selvitec.client.rifle.menu.RifleTuneMenu;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Special model renderer for the bolt rifle. {@link #extractArgument} resolves {@link #currentOwner}
 * to a living entity and packs its charge, shot and tune-menu state into an {@link AnimState}; the
 * display context is taken from the static {@link #context}. {@link #submit} positions the model,
 * reports muzzle and aim points to {@link AimTracker} and submits the passes of {@link RifleModel}.
 */
public final class BoltRifleModelRenderer implements SpecialModelRenderer<BoltRifleModelRenderer.RenderArgument> {
    /**
     * One render type per pass, all built once from the same texture.
     */
    private static final RenderType CUTOUT_TYPE = RenderTypes.entityCutout(RifleModel.TEXTURE);
    private static final RenderType TRANSLUCENT_TYPE = RenderTypes.entityTranslucent(RifleModel.TEXTURE);
    private static final RenderType EMISSIVE_TYPE = RenderTypes.entityTranslucentEmissive(RifleModel.TEXTURE);
    /** Registry id of this special model type. */
    public static final Identifier BOLT_RIFLE_ID = Identifier.fromNamespaceAndPath("selvitec", "ultrafast/bolt_rifle");

    /**
     * The renderer has no configuration fields, so every decode yields an equal, empty Unbaked.
     */
    public static final MapCodec<Unbaked> CODEC = MapCodec.unit(new Unbaked());

    @Override
    public RenderArgument extractArgument(ItemStack itemStack) {
        // currentOwner is static and read at extraction time. A null owner, or an owner that is
        // not a living entity, takes the idle branch below.
        LivingEntity lp = this.currentOwner == null ? null : this.currentOwner.asLivingEntity();
        float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
        if (lp == null) {
            // No living owner (GUI/ground): idle state driven by wall-clock time.
            float animTime = (Util.getMillis() % 3_600_000L) / 1000.0f;
            // An entity id of -1 marks "no owner", and submit skips all aim tracking for negative
            // ids. The last flag defaults to right-handed.
            return new RenderArgument(-1, new AnimState(0.0f, 0.0f, 0, false, -1.0f, 0.0f, animTime, false, true), this.context);
        }
        return new RenderArgument(lp.getId(), buildAnimation(lp, partial), this.context);
    }

    public static AnimState buildAnimation(LivingEntity lp, float partial) {
        Minecraft client = Minecraft.getInstance();
        // Wrapping at one hour (3,600,000 ms) keeps the seconds value below 4096, where float
        // spacing is about 0.24 ms. The value jumps back to 0 once an hour.
        float animTime = (Util.getMillis() % 3_600_000L) / 1000.0f;
        // Only players can charge; other living entities always get charge 0.
        boolean charging = lp instanceof Player p && RifleChargeEffects.isCharging(p);
        float charge = 0.0f;
        if (charging) {
            // Smoothed visual charge.
            charge = RifleMarkTracker.getChargeProgress((Player) lp, partial);
        }
        // Truncated toward zero, so a charge of 5.9 counts as 5 frames.
        int chargeFrames = (int) charge;
        RifleShotEffect shot = RifleFx.findShotBy(lp.getId());
        float visibleShotTime = shot == null ? -1.0f : shot.getVisibleTime(partial);
        // Shot times above 60 are treated the same as no shot (-1).
        if (visibleShotTime > 60.0f) {
            visibleShotTime = -1.0f;
        }
        // Only the local player's rifle reads the tune-menu progress; every other entity gets 0.
        float tuning = lp == client.player ? RifleTuneMenu.advanceOpenProgress() : 0.0f;
        // Tier and the full-charge flag are forced off when not charging. The charge fraction is
        // still computed, from 0 frames.
        return new AnimState(charge, RifleMath.chargeFraction(chargeFrames),
                charging ? RifleMath.chargeTier(chargeFrames) : 0, charging && RifleMath.isFullyCharged(chargeFrames),
                visibleShotTime, tuning,
                animTime, false, lp.getMainArm() == HumanoidArm.RIGHT);
    }

    /**
     * Applies the display transform, reports muzzle and aim points to the aim tracker, then submits
     * the cutout, emissive and translucent passes of the rifle model.
     */
    @Override
    public void submit(
            RenderArgument arg,
            PoseStack itemTransformSpace,
            SubmitNodeCollector nodes,
            int packedLight,
            int packedOverlay,
            boolean insideUi,
            int maxStackOutlineColor
    ) {
        // A null argument falls back to the NONE context and AnimState.NONE.
        ItemDisplayContext itemDisplay = arg == null ? ItemDisplayContext.NONE : arg.context();
        AnimState anim = arg == null ? AnimState.NONE : arg.animation();
        boolean overlayFirstPerson = itemDisplay.firstPerson();
        // The first-person model is not drawn while the follow camera is active.
        if (overlayFirstPerson && CameraController.isFollowing()) {
            // This return happens before pushPose, so there is no pose to pop.
            return;
        }
        // Rebuilt so that the first-person and right-hand flags come from the actual display
        // context, not from the values set at extraction. Left-hand contexts always get false.
        AnimState submitAnim = new AnimState(anim.getCharge(), anim.getChargeFraction(), anim.getTier(), anim.isFullyCharged(), anim.getShotTime(),
                anim.getTuning(), anim.getTime(), overlayFirstPerson, itemDisplay == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND || itemDisplay == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        // Must pair with the popPose at the end. Every pose pushed below is dropped there.
        itemTransformSpace.pushPose();
        RifleTransforms.applyDisplayTransform(itemDisplay, itemTransformSpace, submitAnim);
        // Ground, GUI and other ownerless draws record no aim points.
        if (arg != null && arg.entityId() >= 0) {
            Vector3f cameraSpaceOrigin = new Vector3f(RifleItemOffsets.FIRST_PERSON_CAMERA);
            if (overlayFirstPerson) {
                // First person: muzzle and aim points in view space of the held pose.
                Matrix4f heldView = new Matrix4f(RenderSystem.getModelViewMatrixCopy())
                        .mul(itemTransformSpace.last().pose());
                AimTracker.recordRemoteAim(arg.entityId(), heldView, cameraSpaceOrigin);
                AimTracker.cacheScreenPoint(heldView, new Vector3f(RifleItemOffsets.FIRST_PERSON_AIM));
                AimTracker.storeViewMatrix(heldView);
            } else if (itemDisplay == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    || itemDisplay == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                // Third person: barrel origin and eye aim point in the held item's pose.
                AimTracker.recordBarrelAim(arg.entityId(), itemTransformSpace.last().pose(), cameraSpaceOrigin);
                // Both hands use the right-hand offset as the eye aim point.
                AimTracker.recordEyeAim(arg.entityId(), itemTransformSpace.last().pose(),
                        new Vector3f(RifleItemOffsets.THIRD_PERSON_RIGHT));
            }
        }
        // Pass inputs are read once here so the callbacks capture plain values.
        float aim = RifleTransforms.getAimAmount(submitAnim);
        float chargeFraction = submitAnim.getChargeFraction();
        boolean fullyCharged = submitAnim.isFullyCharged();
        float time = submitAnim.getTime();
        // Reduced detail in first person at high charge while the camera zoom factor is above one half.
        boolean lowDetail = overlayFirstPerson && submitAnim.hasCharge() && submitAnim.getCharge() > 6.0f
                && CameraController.getZoomFactor() > 0.5f;
        // Set once the tune menu has started to open.
        boolean pulling = submitAnim.getTuning() > 0.01f;
        // lowDetail is a static field on RifleModel. It is set inside each callback, not once
        // here, so it holds whenever the callback runs. It is reset afterwards so other draws see
        // false.
        nodes.submitCustomGeometry(itemTransformSpace, CUTOUT_TYPE, (poseRecord, vertexLightingCollector) -> {
            RifleModel.lowDetail = lowDetail;
            RifleModel.renderRifle(poseRecord, vertexLightingCollector, packedLight, packedOverlay, aim);
            RifleModel.lowDetail = false;
        });
        nodes.submitCustomGeometry(itemTransformSpace, EMISSIVE_TYPE, (poseRecord, vertexLightingCollector) -> {
            RifleModel.lowDetail = lowDetail;
            RifleModel.renderMechanism(poseRecord, vertexLightingCollector, packedOverlay, chargeFraction, fullyCharged, time, pulling);
            RifleModel.lowDetail = false;
        });
        // order(1) places the translucent pass after the order-0 cutout and emissive passes.
        nodes.order(1).submitCustomGeometry(itemTransformSpace, TRANSLUCENT_TYPE, (poseRecord, vertexLightingCollector) -> {
            RifleModel.lowDetail = lowDetail;
            RifleModel.renderRifleAnimated(poseRecord, vertexLightingCollector, packedLight, packedOverlay, chargeFraction, fullyCharged);
            RifleModel.lowDetail = false;
        });
        itemTransformSpace.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> spatialConsumer) {
        // The bounds come from the transform corners, not from the animated geometry.
        RifleTransforms.forEachCorner(spatialConsumer);
    }

    public record RenderArgument(int entityId, AnimState animation, ItemDisplayContext context) {
    }

    /**
     * Static, so it is shared by every baked instance. It must be set before extractArgument runs
     * and is never cleared here.
     */
    public static ItemOwner currentOwner;
    public static ItemDisplayContext context = ItemDisplayContext.NONE;

    public record Unbaked() implements SpecialModelRenderer.Unbaked<RenderArgument> {
        @Override
        public SpecialModelRenderer<RenderArgument> bake(SpecialModelRenderer.BakingContext context) {
            // Each bake creates a new renderer, but all renderer state is static and therefore
            // shared.
            return new BoltRifleModelRenderer();
        }

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }
    }
}
