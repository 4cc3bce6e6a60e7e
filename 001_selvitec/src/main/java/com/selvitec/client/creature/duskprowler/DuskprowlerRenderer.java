/*
 * Renders the duskprowler with GeckoLib, adding form switching, howler part overrides, head look,
 * a wall-cling arm pose, leg locomotion, tail physics and two overlay layers.
 * captureDefaultRenderState copies entity data into data tickets and a fresh Frame on each
 * capture, and the bone pass and layers then read only from the render state. Values that must
 * outlast a frame sit in one Kept record per entity: adjustModelBonesForRender writes the form and
 * overlay blends there, and getShadowRadius and TransformLayer read them back. Drool emitter
 * positions are written into the entity's own arrays, by bone listeners when rendered and by hand
 * in shouldRender when culled.
 */
package com.selvitec.client.creature.duskprowler;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.geo.CreatureGeoRenderer;
import com.selvitec.client.creature.geo.GeoTailChain;
import com.selvitec.creature.duskprowler.AbstractDuskprowler;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class DuskprowlerRenderer extends CreatureGeoRenderer<AbstractDuskprowler> {
    public DuskprowlerRenderer(final EntityRendererProvider.Context context) {
        super(context, new DuskprowlerModel());
        // Fallback radius, which getShadowRadius uses only while no Frame is attached to the
        // render state.
        this.shadowRadius = 0.9F;
        this.withRenderLayer(AutoGlowingGeoLayer::new);
        this.withRenderLayer(new TransformLayer(this));
        this.withRenderLayer(new HandMarkLayer(this));
    }

    // Per-entity state that outlives a single render call: the last form blend values and the tail chain.
    static final class Kept {
        /**
         * Built from the six TAIL bone names; there is one chain per entity, so its simulated
         * state carries over between frames.
         */
        final GeoTailChain tail = new GeoTailChain(TAIL, 0.1F, 0.04F, 2.0F, 0.25F, 10);
        float whichForm; // whichFormController value, 0 day .. 1 night
        float transformBlend; // transformTextureController value (transform overlay opacity)
    }

    private static final class TransformLayer extends GeoRenderLayer<AbstractDuskprowler, Void, EntityRenderState> {
        private final DuskprowlerRenderer owner;

        TransformLayer(final DuskprowlerRenderer owner) {
            super(owner);
            this.owner = owner;
        }

        public void submitRenderTask(final RenderPassInfo<EntityRenderState> renderPassInfo, final SubmitNodeCollector nodeCollector) {
            final Frame frame = renderPassInfo.getGeckolibData(DuskprowlerRenderer.FRAME);
            // No Frame means zero opacity, and clamping keeps the alpha byte within 0..255, e.g.
            // transformBlend 0.5 gives (int) 127.5 = 127 and colour 0x7FFFFFFF.
            final float opacity = frame == null ? 0f : Mth.clamp(frame.kept.transformBlend, 0f, 1f);
            if (opacity <= 0f) return;
            // White tint with the overlay opacity in the alpha channel
            DuskprowlerRenderer.submitTranslucentPass(this.owner, renderPassInfo, nodeCollector, TRANSFORM_TEXTURE,
                    ((int) (opacity * 255f)) << 24 | 0xffffff, true);
        }
    }

    // Hand mark: the mark texture follows the moon phase at the creature's position.
    private static final class HandMarkLayer extends GeoRenderLayer<AbstractDuskprowler, Void, EntityRenderState> {
        private final DuskprowlerRenderer owner;

        HandMarkLayer(final DuskprowlerRenderer owner) {
            super(owner);
            this.owner = owner;
        }

        public void submitRenderTask(final RenderPassInfo<EntityRenderState> renderPassInfo, final SubmitNodeCollector nodeCollector) {
            // A missing ticket reads as phase 0, which picks the full mark.
            final int moonPhase = renderPassInfo.getOrDefaultGeckolibData(DuskprowlerRenderer.MOON_PHASE, 0);
            // Phases pair symmetrically around 4, so phases equally far from it share a texture;
            // any value outside 0..7 also falls to the crescent.
            final Identifier mark = switch (moonPhase) {
                case 0 -> MARK_FULL;
                case 1, 7 -> MARK_GIBBOUS;
                case 2, 6 -> MARK_HALF;
                default -> MARK_CRESCENT; // 3..5
            };
            final int tint = -1; // untinted
            DuskprowlerRenderer.submitTranslucentPass(this.owner, renderPassInfo, nodeCollector, mark, tint, false);
        }
    }

    // Values captured once per frame for the bone pass: interpolated rotations, movement,
    // world position and body yaw.
    static final class Frame {
        AbstractDuskprowler creature;
        Kept kept;
        /**
         * time is ticks plus the partial tick, a continuous clock passed to the tail chain;
         * headYaw is stored relative to the body.
         */
        float partialTick, time, headYaw, headPitch, limbSwing, limbSwingAmount;
        double forward, backward, left, right;
        boolean onGround;
        Vec3 origin = Vec3.ZERO;
        float bodyYaw;
        /**
         * Same list object as the entity's droolPositions, so writes into its arrays reach the
         * entity.
         */
        List<Vec3[]> drool;
    }

    @Override
    public void captureDefaultRenderState(final AbstractDuskprowler animatable, final Void relatedObject, final EntityRenderState renderState, final float partialTick) {
        super.captureDefaultRenderState(animatable, relatedObject, renderState, partialTick);
        final GeoRenderState r = (GeoRenderState) renderState;
        // Created on the first capture for this entity and reused on every later capture.
        final Kept k = this.kept.computeIfAbsent(animatable, a -> new Kept());
        r.addGeckolibData(HOWLER, animatable.isHowler());
        r.addGeckolibData(NIGHT_FORM, animatable.getNightForm());
        r.addGeckolibData(CLING, animatable.getClingDirection());
        r.addGeckolibData(LEAPING, animatable.getActiveAbilityType() == AbstractDuskprowler.LEAP_ABILITY);
        r.addGeckolibData(WALL_TOP_MISSING, animatable.missingWallClingUpperBlock);
        r.addGeckolibData(MOON_PHASE, AbstractDuskprowler.moonPhase(animatable.level(), animatable.position()));
        // A new Frame on each capture keeps interpolated values from leaking between frames, while
        // the shared Kept carries persistent state.
        final Frame frame = new Frame();
        frame.creature = animatable;
        frame.kept = k;
        frame.partialTick = partialTick;
        frame.time = animatable.tickCount + partialTick;
        final float bodyYaw = Mth.rotLerp(partialTick, animatable.yBodyRotO, animatable.yBodyRot);
        final float headYaw = Mth.rotLerp(partialTick, animatable.yHeadRotO, animatable.yHeadRot);
        // rotLerp interpolates along the shorter arc; subtracting the body yaw and wrapping gives
        // a head turn in -180..180, e.g. body 170 and head -170 give -340, wrapped to 20.
        frame.headYaw = Mth.wrapDegrees(headYaw - bodyYaw);
        frame.headPitch = Mth.wrapDegrees(Mth.lerp(partialTick, animatable.xRotO, animatable.getXRot()));
        frame.limbSwing = animatable.walkAnimation.position(partialTick);
        frame.limbSwingAmount = animatable.limbSwingAmount(partialTick);
        // Each movement direction is blended from the previous tick's value to the current one by
        // partialTick, which smooths the locomotion inputs.
        frame.forward = Mth.lerp(partialTick, animatable.prevMoveDirForward, animatable.moveDirForward);
        frame.backward = Mth.lerp(partialTick, animatable.prevMoveDirBackward, animatable.moveDirBackward);
        frame.left = Mth.lerp(partialTick, animatable.prevMoveDirLeft, animatable.moveDirLeft);
        frame.right = Mth.lerp(partialTick, animatable.prevMoveDirRight, animatable.moveDirRight);
        frame.onGround = animatable.onGround();
        frame.origin = animatable.getPosition(partialTick);
        frame.bodyYaw = bodyYaw;
        frame.drool = animatable.droolPositions;
        r.addGeckolibData(FRAME, frame);
    }

    // Form shadow comes from the form (day 0.4, night 0.9), NOT from
    // animation-driven root-bone scale.
    protected float getShadowRadius(final EntityRenderState renderState) {
        final Frame f = ((GeoRenderState) renderState).getGeckolibData(FRAME);
        if (f == null) return this.shadowRadius;
        // w is written by adjustModelBonesForRender, so the shadow follows the most recent bone
        // pass.
        final float w = f.kept.whichForm;
        if (w <= 0.1f) // nearly day: size by the current form flag
            return Boolean.TRUE.equals(((GeoRenderState) renderState).getGeckolibData(NIGHT_FORM)) ? 0.9f : 0.4f;
        // e.g. w = 0.5 gives 0.4 + 0.5 × 0.5 = 0.65.
        return Mth.lerp(w, 0.4f, 0.9f); // eased between the two forms
    }

    /**
     * When the creature is culled, no bone listeners run, so the drool emitters are
     * placed by hand: in a ring around a point in front of the body centre.
     */
    @Override
    public boolean shouldRender(final AbstractDuskprowler creature, final Frustum frustum, final double camX, final double camY, final double camZ, final float partialTick) {
        // Culling is decided by the superclass; the manual placement below runs only when it
        // returns false.
        final boolean result = super.shouldRender(creature, frustum, camX, camY, camZ, partialTick);
        if (!result)
        {
            // index counts every slot, including skipped ones, so each emitter keeps its own angle
            // and offset.
            int index = 0;
            for (final Vec3[] slot : creature.droolPositions) {
                if (slot != null && slot.length > 0)
                {
                    // Starts at the bounding box centre at half height, then moves 0.72 out along
                    // a direction derived from the body yaw, giving pos0 as the ring's centre.
                    final Vec3 mouthPos = new Vec3(creature.getX(), creature.getY() + creature.getBbHeight() / 2, creature.getZ());
                    final Vec3 bodyLocalPos = new Vec3(0.72, 0, 0);
                    final Vec3 bodyWorldPos = bodyLocalPos.yRot((float) Math.toRadians(-creature.yBodyRot - 100));
                    final Vec3 pos0 = mouthPos.add(bodyWorldPos);

                    // The radius is 0.13 plus this emitter's offset, cycling through the seven
                    // offsets: index 0 gives 0.23 at angle 0, and index 2 gives 0.0, which puts
                    // that emitter at the ring centre.
                    final Vec3 localPos = new Vec3(0.13 + DROOL_OFFSETS[index % DROOL_OFFSETS.length], 0, 0);
                    // Angles are spaced evenly at 2π × index / size; the loop runs only with a
                    // non-empty list, so size is never zero here.
                    final Vec3 worldPos = localPos.yRot(2 * 3.141592653589793F * index / creature.droolPositions.size());
                    // Only the first element of each slot is written, the same element the bone
                    // listeners set when the creature is rendered.
                    slot[0] = pos0.add(worldPos);
                }
                ++index;
            }
        }
        return result;
    }

    // Each drool emitter follows the world position of its own droolPosN bone.
    @Override
    public void preRenderPass(final RenderPassInfo<EntityRenderState> renderPassInfo, final SubmitNodeCollector collector) {
        super.preRenderPass(renderPassInfo, collector);
        final Frame frame = renderPassInfo.getGeckolibData(FRAME);
        // No listeners are registered without a Frame or a drool list.
        if (frame == null || frame.drool == null) return;
        for (int i = 0; i < frame.drool.size(); i++) {
            final Vec3[] slot = frame.drool.get(i);
            // Slot i follows bone droolPos(i+1), so droolPos1 feeds slot 0; the listener writes
            // the reported position straight into the entity's array.
            renderPassInfo.addBonePositionListener("droolPos" + (i + 1),
                    (local, animatable, dispatcher) -> slot[0] = dispatcher);
        }
    }

    /**
     * Picks the visible form root, applies the howler part overrides, and runs head look,
     * the wall-cling arm pose, locomotion and the tail chain.
     */
    @Override
    public void adjustModelBonesForRender(final RenderPassInfo<EntityRenderState> renderPassInfo, final BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(renderPassInfo, snapshots);
        final Frame frame = renderPassInfo.getGeckolibData(FRAME);
        if (frame == null) return;
        final boolean howler = Boolean.TRUE.equals(renderPassInfo.getGeckolibData(HOWLER));
        final boolean night = Boolean.TRUE.equals(renderPassInfo.getGeckolibData(NIGHT_FORM));
        // A missing cling direction counts as DOWN, the value the leap pitch below treats as not
        // clinging.
        final Direction cling = renderPassInfo.getOrDefaultGeckolibData(CLING, Direction.DOWN);

        // The shared locomotion helper is bound to this pass's snapshots before any bone lookup.
        final DuskprowlerLocomotion pose = this.locomotion;
        pose.bind(snapshots);
        final var rootN = pose.bone("root");
        final var rootD = pose.bone("root_day");

        // whichFormController drives the form switch: 0 = day, 1 = night, eased in between.
        final float w = -controllerValue(snapshots, "whichFormController");
        frame.kept.whichForm = w; // lets getShadowRadius size the shadow to the form
        // Stored negated like the form value; TransformLayer clamps it to 0..1 and uses it as the
        // overlay opacity.
        frame.kept.transformBlend = -controllerValue(snapshots, "transformTextureController");
        // The 0.1 threshold matches getShadowRadius, so the shadow size and the visible root
        // switch together.
        if (w <= 0.1f) {
            // Only the current form is shown
            rootD.setHidden(night);
            rootN.setHidden(!night);
        } else if (w >= 1.0f) {
            rootD.setHidden(true);
            rootN.setHidden(false);
        } else { // mid transition: both forms shown
            rootD.setHidden(false);
            rootN.setHidden(false);
        }
        // The tail belongs to the night root
        final boolean tailVisible = !rootN.isHidden();

        // Howler: larger body, scythe and beard shown, tail tuft hidden.
        final var rootShared = pose.bone("root_shared");
        final var scythe = pose.bone("scythe");
        final var beard = pose.bone("beard");
        final var tuft = pose.bone("tailTuft");
        if (howler) {
            rootShared.multiplyScale(1.185F, 1.185F, 1.185F);
            // keeps the tail at the regular prowler's size
            pose.bone("tail1").multiplyScale(0.91561186F, 0.91561186F, 0.91561186F);
            for (final String tuftName : TUFTS) {
                final var ear = pose.bone(tuftName);
                // Only the Y scale grows, stretching each tuft 18% taller.
                ear.setScaleY(ear.getScaleY() * 1.18F);
            }
            scythe.setHidden(false);
            beard.setHidden(false);
            tuft.setHidden(true);
        } else {
            rootShared.multiplyScale(1.085F, 1.085F, 1.085F);
            scythe.setHidden(true);
            beard.setHidden(true);
            tuft.setHidden(false);
        }

        // While leaping through the air (not clinging), pitch the body with the head pitch.
        if (rootN.exists() && !frame.onGround && cling == Direction.DOWN && Boolean.TRUE.equals(renderPassInfo.getGeckolibData(LEAPING)))
            rootN.snapshot().setRotX((frame.headPitch * Mth.DEG_TO_RAD) * 0.2f);

        // Head look for both forms
        final var headLook = pose.bone("headLook");
        final var headLookDay = pose.bone("head_day");
        // The night head bone's existence gates both heads, and both receive the same pitch and
        // yaw converted to radians.
        if (headLook.exists()) {
            headLook.addRotX(frame.headPitch * Math.PI / 180D);
            headLook.addRotY(frame.headYaw * Math.PI / 180D);
            headLookDay.addRotX(frame.headPitch * Math.PI / 180D);
            headLookDay.addRotY(frame.headYaw * Math.PI / 180D);
        }

        // Wall cling with no block above: raise the right arm, weighted by the cling controller.
        final var rightArm = pose.bone("rightArm");
        final var rightHand = pose.bone("rightHand");
        final var rightArmDay = pose.bone("ArmR_Joint_day");
        final var rightHandDay = pose.bone("HandR_day");

        final float wallClingController = controllerValue(snapshots, "wallClingController");
        // As a 0 or 1 factor it zeroes every arm offset below when a block is above; e.g. with
        // controller 0.5 and no block above, rightArm gets X -0.375.
        final float upperClingMissing = Boolean.TRUE.equals(renderPassInfo.getGeckolibData(WALL_TOP_MISSING)) ? 1.0f : 0.0f;
        rightArm.addRotX(-0.75 * wallClingController * upperClingMissing);
        rightArm.addRotY(0.3 * wallClingController * upperClingMissing);
        rightHand.addRotZ(0.4 * wallClingController * upperClingMissing);
        rightHand.addRotX(-0.3 * wallClingController * upperClingMissing);

        // Day-form bones use their own angles for the same pose.
        rightArmDay.addRotX(-1f * wallClingController * upperClingMissing);
        rightArmDay.addRotY(-0.2 * wallClingController * upperClingMissing);
        rightHandDay.addRotX(-0.8 * wallClingController * upperClingMissing);
        rightHandDay.addRotY(-0.8 * wallClingController * upperClingMissing);


        // Locomotion: leg swing from the smoothed movement directions, blended by the
        // locomotion and walk/run controllers.
        float rawLimbSwingAmount = Math.min(0.7f, frame.limbSwingAmount * 2);
        final double rawAnimSpeed = controllerValue(snapshots, "locomotionAnimController");
        final double rawRunAmount = controllerValue(snapshots, "walkRunSwitchController");
        pose.apply(frame.forward, frame.backward, frame.left, frame.right, rawAnimSpeed, rawRunAmount, frame.limbSwing, rawLimbSwingAmount, 0.65f);

        // Tail chain physics, blended by 1 - tailPhysicsBlend.
        if (tailVisible) {
            // e.g. a controller value of 0.25 gives a tail blend of 0.75.
            final float tailBlend = 1f - controllerValue(snapshots, "tailPhysicsBlendController");
            // frozen while the game is paused
            frame.kept.tail.update(renderPassInfo.model(), snapshots, frame.origin.x, frame.origin.y,
                    frame.origin.z, frame.bodyYaw, tailBlend, frame.time,
                    !Minecraft.getInstance().isPaused());
        }
    }

    /**
     * Tickets carry per-capture values from captureDefaultRenderState to the model, the layers and
     * the bone pass; DuskprowlerModel also reads HOWLER for the texture.
     */
    static final DataTicket<Boolean> HOWLER = DataTicket.create("selvitec_duskprowler_howler", Boolean.class);
    static final DataTicket<Boolean> NIGHT_FORM = DataTicket.create("selvitec_duskprowler_night", Boolean.class);
    static final DataTicket<Direction> CLING = DataTicket.create("selvitec_duskprowler_cling", Direction.class);
    static final DataTicket<Boolean> LEAPING = DataTicket.create("selvitec_duskprowler_leaping", Boolean.class);
    static final DataTicket<Boolean> WALL_TOP_MISSING = DataTicket.create("selvitec_duskprowler_wall_top", Boolean.class);
    // Moon phase at the creature's position
    static final DataTicket<Integer> MOON_PHASE = DataTicket.create("selvitec_duskprowler_moon", Integer.class);
    static final DataTicket<Frame> FRAME = DataTicket.create("selvitec_duskprowler_frame", Frame.class);

    private static final Identifier TRANSFORM_TEXTURE = SelvitecMaxMod.id("textures/entity/creature/duskprowler_transforming.png");
    private static final Identifier MARK_FULL = SelvitecMaxMod.id("textures/entity/creature/duskprowler_mark_full.png");
    private static final Identifier MARK_GIBBOUS = SelvitecMaxMod.id("textures/entity/creature/duskprowler_mark_gibbous.png");
    private static final Identifier MARK_HALF = SelvitecMaxMod.id("textures/entity/creature/duskprowler_mark_half.png");
    private static final Identifier MARK_CRESCENT = SelvitecMaxMod.id("textures/entity/creature/duskprowler_mark_crescent.png");

    /**
     * Bone names handed to each Kept tail chain, in array order.
     */
    private static final String[] TAIL = {"tail1", "tail2", "tail3", "tail4", "tail5", "tail6"};
    private static final String[] TUFTS = {"tuft1","tuft2","tuft3","tuft4"};
    // Per-emitter radial offsets for the culled drool positions
    private static final float[] DROOL_OFFSETS = {0.100F, 0.000F, -0.130F, 0.040F, 0.082F, -0.023F, -0.068F};

    /**
     * Keys are held weakly, so a Kept record and its tail chain are dropped once their entity is
     * otherwise unreachable.
     */
    private final Map<AbstractDuskprowler, Kept> kept
            = new WeakHashMap<>();
    /**
     * One locomotion helper serves every entity; adjustModelBonesForRender rebinds it to each
     * pass's snapshots.
     */
    private final DuskprowlerLocomotion locomotion = new DuskprowlerLocomotion();
}
