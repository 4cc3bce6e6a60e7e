/*
 * Computes the pose-stack transforms that draw the rifle item in each display context, and the arm
 * angles for a player holding it. applyDisplayTransform moves to the block center and then
 * dispatches on the context. Fixed contexts apply precomputed Key placements. Third person builds
 * an item rotation from raise and tuning blends plus a shot-time tilt, and first person blends a
 * sway Key toward recoil and breathing Keys. computeHandPose derives the holding arm's Euler
 * angles from the same rest, raised and tuned angle pairs, and aims the other arm between grip and
 * foregrip. The static fields read one another in their initializers, so their declaration order
 * matters, and the per-hand smoothing arrays carry state from one call to the next.
 */
package com.selvitec.client.rifle.anim;

import com.selvitec.client.rifle.RifleMath;
import com.selvitec.client.rifle.fx.CameraController;
import com.selvitec.client.rifle.fx.RifleCasterPose;
import com.selvitec.client.rifle.item.RifleModel;
import com.selvitec.client.rifle.item.RifleGeometry;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class RifleTransforms {
    private static final float PIXEL_SIZE = 0.0625F;
    private static final float HALF_CIRCLE = (float) Math.PI;
    private static final float FULL_CIRCLE = (float) (Math.PI * 2.0);
    private static final float DEG_TO_RAD = 0.017453292F;

    /**
     * Midpoint of butt and muzzle. Every Key scales and rotates the model about this point, and
     * Key.apply moves it to the Key's position.
     */
    private static final Vector3fc ITEM_CENTER = new Vector3f(RifleGeometry.BUTT)
        .add(RifleGeometry.MUZZLE)
        .mul(0.5F);
    /**
     * Has the muzzle's x and y but the grip's depth. The lowered pose in buildRecoilKey rolls the
     * rifle about this point.
     */
    private static final Vector3fc GRIP_POINT = new Vector3f(
        RifleGeometry.MUZZLE.x(), RifleGeometry.MUZZLE.y(), RifleGeometry.GRIP.z()
    );
    /**
     * BOUNDS_MIN and BOUNDS_MAX span a model-space box around the rifle, with margins. Key.corner
     * picks its eight corners, which set the shelf height, the head lift and what forEachCorner
     * reports.
     */
    private static final Vector3fc BOUNDS_MIN = new Vector3f(
        RifleGeometry.SIDE_EDGE.x() - 0.9F, RifleGeometry.BUTT.y() - 2.5F, RifleGeometry.MUZZLE.z() - 0.2F
    );
    /**
     * The far x edge comes from the bolt position at charge 0, plus a margin.
     */
    private static final Vector3fc BOUNDS_MAX = new Vector3f(
        RifleModel.boltPosition(0.0F, new Vector3f()).x + 0.6F, RifleGeometry.SIGHT_REAR.y() + 1.0F,
        RifleGeometry.BUTT.z() + 0.2F
    );

    private static final float SWAY_AMPLITUDE = 6.0F;
    private static final float SWAY_FALLOFF = 3.0F;
    private static final float HALF_SWING = 10.0F;
    private static final float CHARGE_START = 28.0F;
    private static final float CHARGE_SPAN = 16.0F;
    private static final float RAISE_START = 25.0F;
    private static final float LOWER_START = 43.0F;
    private static final float LOWER_END = 44.0F;
    private static final float RAISE_SPAN = 8.0F;
    private static final float TILT_MAX = 0.56F;
    private static final float TILT_MIN = -0.52F;
    private static final float PULL_MIN = -0.72F;
    private static final float PULL_STEP = 0.05F;

    private static final Vector3fc HELD_OFFSET = new Vector3f(0.36F, -0.42F, -0.70F);
    private static final float AIM_START = 28.0F;
    private static final float AIM_SPAN = 16.0F;
    private static final float AIM_OFFSET_Y = -14.0F;
    private static final float BREATH_SCALE = 0.1F;
    private static final float RECOIL_SCALE = 0.0875F;

    /**
     * Unit vector from rear to front sight. buildAimKey needs it not parallel to the Y axis,
     * because it makes the Y axis perpendicular to this vector.
     */
    private static final Vector3fc AIM_DIRECTION =
        new Vector3f(RifleGeometry.SIGHT_FRONT).sub(RifleGeometry.SIGHT_REAR).normalize();
    /**
     * A point 0.1 model units behind the rear sight along the sight line. AIM_KEY puts it at the
     * origin, and the charge wobble turns about it.
     */
    private static final Vector3fc SIGHT_ANCHOR = new Vector3f(AIM_DIRECTION).mul(-0.1F).add(RifleGeometry.SIGHT_REAR);
    /**
     * Keeps the anchor's x and y but takes the butt's depth, so the shot swing pivots further back
     * along the rifle.
     */
    private static final Vector3fc SIGHT_OFFSET =
        new Vector3f(SIGHT_ANCHOR.x(), SIGHT_ANCHOR.y(), RifleGeometry.BUTT.z());

    private static final float SLIDE_SCALE = 0.04F;
    private static final float SLIDE_RANGE = 9.0F;
    private static final Vector3fc KICK_OFFSET = new Vector3f(0.015F, -0.03F, -0.11F);

    private static final float KICK_SCALE = 0.04F;
    private static final float KICK_FALLOFF = 0.012F;
    private static final float KICK_RANGE = 15.0F;
    private static final Vector3fc SCOPE_POSITION = new Vector3f(-0.09F, -0.055F, -1.0F);
    private static final float SCOPE_SCALE = 0.10375F;
    private static final float SCOPE_FOV = 88.0F;
    private static final float SCOPE_ZOOM = 4.0F;
    private static final float SCOPE_SHIFT = -5.0F;
    private static final float WIDE_ASPECT = 16.0F / 9.0F;

    /**
     * Rest placement for the first-person rifle, with the grip landing at HELD_OFFSET.
     * buildSwayKey animates copies of it and leaves this instance unchanged.
     */
    private static final Key SWAY_KEY = Key.create(
        RifleGeometry.GRIP,
        HELD_OFFSET,
        new Quaternionf().rotationY(0.4886922F).rotateX(0.27925268F).rotateZ(-0.2443461F),
        0.05F
    );

    /**
     * Static fields initialize in declaration order. This initializer reads AIM_DIRECTION and
     * SIGHT_ANCHOR, so if it moved above them those references would still be null.
     */
    private static final Key AIM_KEY = buildAimKey();

    /**
     * The pivot is ITEM_CENTER, so create leaves the position at SCOPE_POSITION. buildBreathKey
     * shrinks its x position and its scale for narrow windows.
     */
    private static final Key BREATH_KEY = Key.create(
        ITEM_CENTER,
        SCOPE_POSITION,
        new Quaternionf().rotationX(-0.08726646F).rotateZ(-0.06981317F).rotateY(1.5358897F),
        SCOPE_SCALE
    );

    /**
     * Index 0 serves the right hand and index 1 the left. NaN in smoothLastTime marks a slot that
     * has not been used yet, and both arrays persist between frames.
     */
    private static final float[] smoothValues = new float[2];
    private static final float[] smoothLastTime = new float[] { Float.NaN, Float.NaN };

    /**
     * Applied last in toScreenSpace, and undone first in buildRotation and by the conjugation in
     * applyThirdPersonTransform.
     */
    private static final Quaternionfc FLIP_ROTATION =
        new Quaternionf().rotationX(-HALF_CIRCLE / 2.0F).rotateY(HALF_CIRCLE);
    private static final Vector3fc PIVOT_BODY = new Vector3f(0.0625F, 0.125F, -0.625F);
    /**
     * PIVOT_HAND and PIVOT_SHOULDER sit 5 pixels to either side of zero, in block units.
     * computeAngles measures from the first, and computeHandPose measures the off-hand aim from
     * the second.
     */
    private static final Vector3fc PIVOT_HAND = new Vector3f(-5.0F, 2.0F, 0.0F).mul(PIXEL_SIZE);
    private static final Vector3fc PIVOT_SHOULDER = new Vector3f(5.0F, 2.0F, 0.0F).mul(PIXEL_SIZE);
    private static final float ARM_SCALE = 1.4F;

    private static final Vector3fc ARM_OFFSET = new Vector3f(0.0F, -2.0F, 0.6F).mul(PIXEL_SIZE);
    private static final Vector3fc LEFT_AXIS = new Vector3f(-1.0F, 8.0F, 0.0F);
    private static final Vector3fc RIGHT_AXIS = new Vector3f(1.0F, 8.0F, 0.0F);
    private static final Vector3fc TOP_SCREEN_POINT = new Vector3f(-1.0F, 9.4F, 0.0F);
    private static final Vector3fc SHOULDER_LOCAL = new Vector3f(-3.5F, 9.0F, -3.5F);
    private static final Vector3fc GRIP_LOCAL = new Vector3f(0.62F, -0.7F, -0.35F);
    private static final Vector3fc FORWARD = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Vector3fc BASE_OFFSET = new Vector3f(-3.6F, 0.0F, -2.3F);
    private static final Vector3fc TARGET_LOCAL = new Vector3f(-2.5F, 5.5F, -7.0F);
    private static final Vector3fc LOWER_LOCAL = new Vector3f(1.0F, -0.27F, -0.15F);
    private static final Vector3fc UP_LOCAL = new Vector3f(0.0F, -0.5F, 1.0F);
    private static final float GRIP_ANGLE = 0.34F;
    private static final float GRIP_DISTANCE = 10.0F;

    private static final Quaternionfc ARM_FLIP =
        new Quaternionf().rotationZ(HALF_CIRCLE);
    /**
     * The grip's offset from the butt turned half a turn about Z, plus BASE_OFFSET. Its angles
     * become the raised pose, SCOPE_ANGLES.
     */
    private static final Vector3fc ARM_ROOT =
        ARM_FLIP.transform(new Vector3f(RifleGeometry.GRIP).sub(RifleGeometry.BUTT))
            .add(BASE_OFFSET);
    /**
     * Each array holds {pitch, yaw} from computeAngles: SHOULDER for rest, SCOPE for raised and
     * TARGET for tuned. computeHandPose blends among them by raise and tuning.
     */
    private static final float[] SHOULDER_ANGLES = computeAngles(SHOULDER_LOCAL);
    private static final float[] SCOPE_ANGLES = computeAngles(ARM_ROOT);
    private static final float[] TARGET_ANGLES = computeAngles(TARGET_LOCAL);
    /**
     * AIM_BASE_ROTATION, AIM_ROTATION_END and TILT_BASE_ROTATION are item rotations for the same
     * three poses. Each cancels its arm rotation and FLIP_ROTATION before applying an item
     * orientation, and getBaseRotation slerps among them.
     */
    private static final Quaternionfc AIM_BASE_ROTATION =
        buildRotation(SHOULDER_ANGLES, rotationFromDirections(GRIP_LOCAL, FORWARD));

    private static final Quaternionfc AIM_ROTATION_END = buildRotation(SCOPE_ANGLES, ARM_FLIP);
    /**
     * The raised arm rotation alone. computeHandPose premultiplies the live pitch and yaw onto it.
     */
    private static final Quaternionfc AIM_BASE_ANGLES =
        new Quaternionf().rotationZYX(0.0F, SCOPE_ANGLES[1], SCOPE_ANGLES[0]);
    private static final Quaternionfc TILT_BASE_ROTATION =
        buildRotation(TARGET_ANGLES, rotationFromDirections(LOWER_LOCAL, UP_LOCAL));

    /**
     * Besides the ground pose, this Key sets the reference height for SHELF_KEY and the corners
     * that forEachCorner reports.
     */
    private static final Key GROUND_KEY = Key.create(
        ITEM_CENTER,
        new Vector3f(),
        new Quaternionf().rotationZ(-HALF_CIRCLE / 2.0F),
        0.03125F
    );
    private static final Key FIXED_KEY = Key.create(
        ITEM_CENTER,
        new Vector3f(0.0F, 0.0F, -0.1F),
        new Quaternionf().rotationZ(0.5235988F).rotateY(-HALF_CIRCLE / 2.0F),
        PIXEL_SIZE
    );
    private static final Key SHELF_KEY = buildSightKey();
    /**
     * A Y-only rotation keeps heights, so this offset puts the bottom of the bounding box exactly
     * 0.4 above the origin: the center sits (center.y − min.y) pixels above the bottom.
     */
    private static final Key HEAD_KEY = Key.create(
        ITEM_CENTER,
        new Vector3f(0.0F, 0.4F + (ITEM_CENTER.y() - BOUNDS_MIN.y()) * PIXEL_SIZE, 0.0F),
        new Quaternionf().rotationY(-HALF_CIRCLE / 2.0F),
        PIXEL_SIZE
    );
    private static final Key FALLBACK_KEY = Key.create(
        ITEM_CENTER,
        new Vector3f(),
        new Quaternionf().rotationY(HALF_CIRCLE / 2.0F),
        PIXEL_SIZE
    );

    private RifleTransforms() {
    }

    /**
     * A null anim becomes AnimState.NONE, so every path below gets a state. The first translate
     * moves to the block center, and forEachCorner adds the same 0.5 so its corners line up with
     * this frame.
     */
    public static void applyDisplayTransform(ItemDisplayContext ctx, PoseStack pose, AnimState anim) {
        AnimState state = anim == null ? AnimState.NONE : anim;
        pose.translate(0.5F, 0.5F, 0.5F);
        switch (ctx) {
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> applyFirstPersonArm(pose, state, ctx.leftHand());
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> applyThirdPersonTransform(pose, state, ctx.leftHand());
            case GROUND -> GROUND_KEY.apply(pose);
            case FIXED -> FIXED_KEY.apply(pose);
            case ON_SHELF -> SHELF_KEY.apply(pose);
            case HEAD -> HEAD_KEY.apply(pose);
            default -> FALLBACK_KEY.apply(pose);
        }
    }

    public static RifleCasterPose computeHandPose(AnimState anim, float inputPitch, float inputYaw) {
        // A false isRightHanded selects the left hand. That negates the yaw and returns the two arm
        // slots swapped, with Y and Z negated.
        boolean leftHand = !anim.isRightHanded();
        float pitch = inputPitch;
        float yaw = leftHand ? -inputYaw : inputYaw;
        float raise = getRaiseAmount(anim);
        // Tuning is clamped to 0..1 and weights the tuned pose, here and in getBaseRotation,
        // computeTiltRotation and buildArmKey.
        float tilt = clamp01(anim.getTuning());

        // The live pitch and yaw are composed onto the raised arm rotation, then turned back into
        // Euler angles chosen nearest the raised angles plus the input. A full-turn wrap therefore
        // cannot flip the arm.
        Quaternionf baseRotation = new Quaternionf().rotationZYX(0.0F, yaw, pitch).mul(AIM_BASE_ANGLES);
        float[] aimAngles = closestEulerAngles(baseRotation, SCOPE_ANGLES[0] + pitch, SCOPE_ANGLES[1] + yaw, 0.0F);
        // The angles go from rest to raised by raise, then toward the tuned angles by tilt. The
        // tuned yaw keeps only half of the input yaw.
        float bodyX = Mth.lerp(raise, SHOULDER_ANGLES[0], aimAngles[0]);
        float bodyY = Mth.lerp(raise, SHOULDER_ANGLES[1], aimAngles[1]);
        float bodyZ = Mth.lerp(raise, 0.0F, aimAngles[2]);
        bodyX = Mth.lerp(tilt, bodyX, TARGET_ANGLES[0]);
        bodyY = Mth.lerp(tilt, bodyY, TARGET_ANGLES[1] + yaw * 0.5F);
        bodyZ = Mth.lerp(tilt, bodyZ, 0.0F);
        // Recoil lifts the arm by up to GRIP_ANGLE as the shot swing peaks, and this fades out as
        // tilt reaches 1. The next line adds a 0.02 sway on the same 0.25-cycle wave that
        // buildSwayKey uses.
        bodyX -= GRIP_ANGLE * getSwingAmount(anim.getShotTime()) * (1.0F - tilt);
        bodyX += 0.02F * Mth.sin(anim.getTime() * FULL_CIRCLE * 0.25F);

        Quaternionf handRotation = new Quaternionf().rotationZYX(bodyZ, bodyY, bodyX);
        Quaternionf flipRotation = getBaseRotation(anim);
        Quaternionf animatedRotation = computeTiltRotation(anim, flipRotation);
        float mappedX = bodyX;
        float mappedY = bodyY;
        float mappedZ = bodyZ;
        // With a shot tilt, the arm angles are re-extracted from the arm rotation times that tilt
        // and kept near the unblended angles. Without one, the body angles pass through unchanged.
        if (animatedRotation != null) {
            float[] mapped = closestEulerAngles(
                new Quaternionf(handRotation).mul(animatedRotation),
                bodyX,
                bodyY,
                bodyZ
            );
            mappedX = mapped[0];
            mappedY = mapped[1];
            mappedZ = mapped[2];
        }

        // The off hand aims at the grip and foregrip as placed by the arm rotation and the item
        // base rotation, without the tilt.
        Vector3f gripPoint = projectPoint(RifleGeometry.GRIP, handRotation, flipRotation);
        Vector3f sidePoint = projectPoint(RifleGeometry.FOREGRIP, handRotation, flipRotation);
        float gripDistance = sidePoint.distance(PIVOT_SHOULDER) / PIXEL_SIZE;
        // Example: a foregrip 14 pixels from the shoulder gives 1 − 4/8 = 0.5, halfway between the
        // two points. At 10 pixels or less the blend is 1, fully at the foregrip, and beyond 15.6
        // the floor of 0.3 holds.
        float gripBlend = Math.max(0.3F, clamp01(1.0F - (gripDistance - GRIP_DISTANCE) / 8.0F));
        // lerp and the sub on the next line both change gripPoint in place, and aimPoint is that
        // same object.
        Vector3f aimPoint = gripPoint.lerp(sidePoint, gripBlend);
        float[] shoulderAngles = anglesBetween(RIGHT_AXIS, aimPoint.sub(PIVOT_SHOULDER));
        return leftHand
            ? new RifleCasterPose(shoulderAngles[0], -shoulderAngles[1], 0.0F, mappedX, -mappedY, -mappedZ, 1.0F)
            : new RifleCasterPose(mappedX, mappedY, mappedZ, shoulderAngles[0], shoulderAngles[1], 0.0F, 1.0F);
    }

    public static float getAimAmount(AnimState anim) {
        if (!anim.hasShotTime()) {
            return 0.0F;
        }

        float amount = (anim.getShotTime() - CHARGE_START) / CHARGE_SPAN;
        // The open interval makes the amount 0 at or after shot time 44, not 1. Example: shot time
        // 36 gives (36 - 28) / 16 = 0.5.
        return amount > 0.0F && amount < 1.0F ? amount : 0.0F;
    }

    /**
     * Reports the eight bounding-box corners as GROUND_KEY places them, in block space. corner
     * returns a new vector, so the add leaves GROUND_KEY unchanged.
     */
    public static void forEachCorner(Consumer<Vector3fc> consumer) {
        for (int corner = 0; corner < 8; corner++) {
            consumer.accept(GROUND_KEY.corner(corner).add(0.5F, 0.5F, 0.5F));
        }
    }

    /**
     * For the left hand, mirror flips the x offset. The camera rotation is applied only when
     * CameraController returns one, and the arm Key follows it, so the Key works in the rotated
     * frame.
     */
    private static void applyFirstPersonArm(PoseStack pose, AnimState anim, boolean leftHand) {
        float mirror = leftHand ? -1.0F : 1.0F;
        pose.translate(-0.56F * mirror, 0.52F, 0.72F);
        Quaternionf cameraRotation = CameraController.getCameraRotation();
        if (cameraRotation != null) {
            pose.rotate(cameraRotation);
        }

        buildArmKey(anim, leftHand).apply(pose);
    }

    /**
     * Starts from sway, mirrored for the left hand. It blends toward the recoil pose by the
     * smoothed raise, then toward the breathing pose by tuning. Each lerpTo returns a new Key, and
     * at tuning 1 the result is the breath pose whatever came before.
     */
    private static Key buildArmKey(AnimState anim, boolean leftHand) {
        float time = anim.getTime();
        int smoothIndex = leftHand ? 1 : 0;
        float targetRecoil = getRaiseAmount(anim);
        // smoothValue holds the peak raise for each hand. When raise drops suddenly, the recoil
        // blend decays over about 0.07 time units instead of snapping back.
        float smoothRecoil = smoothValue(smoothIndex, targetRecoil, time);

        Key armKey = buildSwayKey(time);
        if (leftHand) {
            // mirror changes this Key in place. It is the fresh copy from buildSwayKey, so
            // SWAY_KEY stays untouched.
            armKey.mirror();
        }

        if (smoothRecoil > 0.0F) {
            armKey = armKey.lerpTo(buildRecoilKey(anim, leftHand ? -1.0F : 1.0F), smoothRecoil);
        }

        float breathing = clamp01(anim.getTuning());
        if (breathing > 0.0F) {
            armKey = armKey.lerpTo(buildBreathKey(time), breathing);
        }

        return armKey;
    }

    /**
     * The pitch and the vertical bob share one 0.25-cycle wave, and the yaw follows a slower
     * 0.13-cycle one. translate and pivotBy change the Key they are called on, hence the copy. The
     * pivot keeps the translated grip in place while the rifle tilts.
     */
    private static Key buildSwayKey(float time) {
        float primaryWave = Mth.sin(time * FULL_CIRCLE * 0.25F);
        Quaternionf swayRotation = new Quaternionf()
            .rotationX(0.010471975F * primaryWave)
            .rotateY(DEG_TO_RAD * 0.5F * Mth.sin(time * FULL_CIRCLE * 0.13F));

        return SWAY_KEY.copy()
            .translate(0.0F, 0.006F * primaryWave, 0.0F)
            .pivotBy(RifleGeometry.GRIP, swayRotation);
    }

    /**
     * Works on a copy of AIM_KEY. While charging, only the wobble applies. Otherwise the shot-time
     * effects stack in order: swing, slide, lowering, then the aim rise and lock.
     */
    private static Key buildRecoilKey(AnimState anim, float mirror) {
        Key key = AIM_KEY.copy();
        float cycle = anim.getTime();

        if (anim.hasCharge()) {
            float charge = anim.getCharge();
            // Below full charge the wobble stays full until charge 195 and fades to none at 200. A
            // full charge gets no wobble, handshake or bump.
            float fade = anim.isFullyCharged() ? 0.0F : clamp01((RifleMath.CHARGE_THRESHOLD - charge) / 5.0F);
            int tier = Mth.clamp(anim.getTier(), 1, 5);
            // The tier is clamped to 1..5 and tiers are 40 apart, so bumpFrame counts from the
            // start of the last tier. Example: tier 3 and charge 85 give bumpFrame 5.
            float bumpFrame = charge - (tier - 1) * RifleMath.TIER_TICKS;
            // With tier 1 this is max(0, -(1 - s)) = 0.
            float extraBumps = Math.max(0.0F, tier - 1 - (1.0F - smoothStep(bumpFrame / 6.0F)));

            // Example: tier 3 with bumpFrame 5 gives smoothStep(0.833) ≈ 0.926, so extraBumps ≈
            // 1.926 and the wobble is about (0.04 + 0.023) × fade, or 0.063 × fade degrees.
            float wobble = (0.04F + 0.012F * extraBumps) * fade;
            float yawBreath = wobble * noise(cycle, 2.3F, 3.7F, 5.9F, 1.3F);
            float pitchBreath = wobble * noise(cycle, 2.9F, 4.3F, 5.3F, 0.7F);
            float handshake = Mth.sin(cycle * FULL_CIRCLE * 0.25F) * fade;
            // getBumpAmount peaks at 1 when bumpFrame is 1.5, and is 0 at bumpFrame 0 or below and
            // above 10.
            float singleShotBump = tier > 1 && !anim.isFullyCharged() ? getBumpAmount(bumpFrame) : 0.0F;

            // These rotations pivot about SIGHT_ANCHOR, the point AIM_KEY holds at the origin, so
            // the sight anchor stays put while the rifle turns.
            key.pivotBy(SIGHT_ANCHOR, new Quaternionf()
                .rotationY(DEG_TO_RAD * yawBreath)
                .rotateX(DEG_TO_RAD * (pitchBreath + 0.02F * handshake + 0.04F * singleShotBump)));
            // Returning here skips the shot branch entirely while charging.
            return key;
        }

        if (anim.hasShotTime()) {
            float shotTime = anim.getShotTime();
            float swing = getSwingAmount(shotTime);
            // Swing tips the rifle about SIGHT_OFFSET and rolls it in the direction mirror sets,
            // then pushes it back along z. Swing dips slightly below zero after tick 3 (see
            // getSwingAmount), so for a while these motions reverse.
            key.pivotBy(SIGHT_OFFSET, new Quaternionf()
                .rotationX(0.15707964F * swing)
                .rotateZ(-0.05235988F * swing * mirror));
            key.translate(0.0F, 0.0F, 0.04F * swing);

            // The slide starts at shot time 25 and is complete by 29.
            float slide = easeOutCubic((shotTime - 25.0F) / 4.0F);
            if (slide > 0.0F) {
                key.translate(KICK_OFFSET.x() * mirror * slide, KICK_OFFSET.y() * slide, KICK_OFFSET.z() * slide);
            }

            // Lowering rises from shot time 25 to 29 and falls from 43 to 49. It rolls the rifle
            // about GRIP_POINT and pitches it about the butt.
            float lowered = getLowerAmount(shotTime);
            if (lowered > 0.0F) {
                key.pivotBy(GRIP_POINT, new Quaternionf().rotationZ(0.2617994F * lowered));
                key.pivotBy(RifleGeometry.BUTT, new Quaternionf().rotationX(-0.08726646F * lowered));
            }

            // Unlike getAimAmount, this is not capped at 1. rise is 0 below aim 0.2, peaks at 1 at
            // aim 0.5 and is gone by 0.8. Example: shot time 36 gives aim 0.5 and rise 1.
            float aim = Math.max(0.0F, (shotTime - CHARGE_START) / CHARGE_SPAN);
            if (aim > 0.0F) {
                float rise = smoothStep((aim - 0.2F) / 0.3F)
                    * (1.0F - smoothStep((aim - 0.5F) / 0.3F));
                // The lock begins after aim 0.78 (shot time about 40.5), peaks at shot time about
                // 42 and ends near 50.5.
                float locked = getBumpAmount((aim - 0.78F) * CHARGE_SPAN);
                key.translate(0.0F, 0.0F, 0.015F * rise);
                key.pivotBy(RifleGeometry.BUTT, new Quaternionf().rotationX(-0.02094395F * locked));
            }
        }

        return key;
    }

    /**
     * The prepended rotation turns in the outer frame about the Key's position. pivotBy, by
     * contrast, turns in model space about a chosen pivot.
     */
    private static Key buildBreathKey(float time) {
        Quaternionf breathRotation = new Quaternionf()
            .rotationZ(0.0034906585F * Mth.sin(time * 1.4F))
            .rotateX(0.0026179939F * Mth.sin(time * 0.9F + 1.0F));
        // Narrow windows move the breath placement toward center and shrink it by the same factor.
        float aspectScale = getScreenAspectScale();
        Key responsiveKey = new Key(
            new Vector3f(BREATH_KEY.position).mul(aspectScale, 1.0F, 1.0F),
            BREATH_KEY.rotation,
            BREATH_KEY.scale * aspectScale
        );
        return responsiveKey.prependRotation(breathRotation)
            .translate(0.0F, 0.0025F * Mth.sin(time * 1.1F), 0.0F);
    }

    /**
     * Example: 1280×1024 gives aspect 1.25, and 1.25 / 1.778 ≈ 0.70. Anything 16:9 or wider gives
     * 1. The height floor of 1 avoids dividing by zero for a zero-height window.
     */
    private static float getScreenAspectScale() {
        Window window = Minecraft.getInstance().getWindow();
        int width = window.getWidth();
        int height = Math.max(1, window.getHeight());
        float aspect = (float) width / (float) height;
        return Math.min(1.0F, aspect / WIDE_ASPECT);
    }

    /**
     * Builds an orthonormal basis from the reversed sight direction, the Y axis made perpendicular
     * to it, and their cross product. The conjugate maps that basis onto the axes, so the sight
     * line points along −Z and the rifle's up maps to +Y. The sight anchor sits at the origin.
     */
    private static Key buildAimKey() {
        Vector3f forward = new Vector3f(AIM_DIRECTION).negate();
        Vector3f down = new Vector3f(0.0F, 1.0F, 0.0F).fma(-forward.y, forward).normalize();
        Vector3f right = new Vector3f(down).cross(forward);
        Matrix3f basis = new Matrix3f(right, down, forward);
        Quaternionf rotation = new Quaternionf().setFromNormalized(basis).conjugate();
        return Key.create(SIGHT_ANCHOR, new Vector3f(), rotation, RECOIL_SCALE);
    }

    // Holds the peak target and lets it decay exponentially over time.
    private static float smoothValue(int index, float target, float time) {
        // The first call for a slot uses delta 1, which decays the starting 0 value. A backward
        // time step clamps to 0 and holds the value, and gaps above 0.5 count as 0.5. Example:
        // value 1 and delta 0.07 leave 1 × e^−1 ≈ 0.37, unless target is higher.
        float delta = Float.isNaN(smoothLastTime[index])
            ? 1.0F
            : Mth.clamp(time - smoothLastTime[index], 0.0F, 0.5F);
        smoothLastTime[index] = time;
        smoothValues[index] = Math.max(
            target,
            smoothValues[index] * (float) Math.exp(-delta / 0.07F)
        );
        return smoothValues[index];
    }

    /**
     * For the left hand, the x flips at the start and end reflect the whole chain to the other
     * side. The two reflections cancel for the model, which keeps its handedness, so the
     * right-hand math serves both hands.
     */
    private static void applyThirdPersonTransform(PoseStack pose, AnimState anim, boolean leftHand) {
        if (leftHand) {
            pose.scale(-1.0F, 1.0F, 1.0F);
        }

        Quaternionf baseRotation = getBaseRotation(anim);
        Quaternionf animatedRotation = computeTiltRotation(anim, baseRotation);
        if (animatedRotation != null) {
            // The tilt is inverted and conjugated by FLIP_ROTATION, undoing the flip that
            // toScreenSpace applied when the tilt was measured. The translate-rotate-translate
            // turns about −PIVOT_BODY, the point toScreenSpace measures from when it adds
            // PIVOT_BODY.
            Quaternionf pivotRotation = new Quaternionf(FLIP_ROTATION)
                .conjugate()
                .mul(animatedRotation.conjugate())
                .mul(FLIP_ROTATION);
            pose.translate(-PIVOT_BODY.x(), -PIVOT_BODY.y(), -PIVOT_BODY.z());
            pose.rotate(pivotRotation);
            pose.translate(PIVOT_BODY.x(), PIVOT_BODY.y(), PIVOT_BODY.z());
        }

        // Places the model grip at ARM_OFFSET, rotated by the blended base rotation and scaled to
        // pixels. toScreenSpace repeats this chain for single points.
        pose.translate(ARM_OFFSET.x(), ARM_OFFSET.y(), ARM_OFFSET.z());
        pose.rotate(baseRotation);
        pose.scale(PIXEL_SIZE, PIXEL_SIZE, PIXEL_SIZE);
        pose.translate(-RifleGeometry.GRIP.x(), -RifleGeometry.GRIP.y(), -RifleGeometry.GRIP.z());

        if (leftHand) {
            pose.scale(-1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Slerps from rest to raised by the raise amount, then toward the tuned rotation by clamped
     * tuning. Tuning 1 therefore gives TILT_BASE_ROTATION whatever the raise.
     */
    private static Quaternionf getBaseRotation(AnimState anim) {
        float raise = getRaiseAmount(anim);
        return new Quaternionf(AIM_BASE_ROTATION)
            .slerp(AIM_ROTATION_END, raise)
            .slerp(TILT_BASE_ROTATION, clamp01(anim.getTuning()));
    }

    private static Quaternionf computeTiltRotation(AnimState anim, Quaternionfc baseRotation) {
        if (!anim.hasShotTime()) {
            return null;
        }

        float shotTime = anim.getShotTime();
        // Ramps in from shot time 25 to 28 and out from 44 to 48, and shrinks as tilt grows. A null
        // result means no extra rotation, and callers skip it.
        float blend = smoothStep((shotTime - RAISE_START) / 3.0F)
            * (1.0F - smoothStep((shotTime - LOWER_END) / 4.0F))
            * (1.0F - clamp01(anim.getTuning()));
        if (blend <= 0.001F) {
            return null;
        }

        // The bolt point follows the charge ramp from shot time 28 to 44. The tilt is the rotation
        // that takes LEFT_AXIS onto the bolt's direction seen from the pivot, slerped from
        // identity by blend.
        float chargeAmount = clamp01((shotTime - CHARGE_START) / CHARGE_SPAN);
        Vector3f boltPoint = RifleModel.boltPosition(chargeAmount, new Vector3f());
        Vector3f targetDirection = toScreenSpace(boltPoint, baseRotation).normalize();
        Quaternionf chargeRotation = new Quaternionf()
            .rotationTo(new Vector3f(LEFT_AXIS).normalize(), targetDirection);
        return new Quaternionf().slerp(chargeRotation, blend);
    }

    /**
     * Maps a model point through applyThirdPersonTransform's chain without the tilt, measured from
     * its pivot point, then rotates it by FLIP_ROTATION.
     */
    private static Vector3f toScreenSpace(Vector3fc point, Quaternionfc rotation) {
        Vector3f result = new Vector3f(point).sub(RifleGeometry.GRIP).mul(PIXEL_SIZE);
        rotation.transform(result);
        result.add(ARM_OFFSET).add(PIVOT_BODY);
        return FLIP_ROTATION.transform(result);
    }

    /**
     * Further rotates by an arm rotation and shifts by PIVOT_HAND, putting the point in the frame
     * where computeHandPose measures distances to PIVOT_SHOULDER.
     */
    private static Vector3f projectPoint(Vector3fc point, Quaternionfc rotation, Quaternionfc baseRotation) {
        return rotation.transform(toScreenSpace(point, baseRotation)).add(PIVOT_HAND);
    }

    /**
     * The inputs are in pixels. They are converted to block units and taken relative to
     * PIVOT_HAND, and the result is the {pitch, yaw} that anglesBetween gives from
     * TOP_SCREEN_POINT.
     */
    private static float[] computeAngles(Vector3fc point) {
        Vector3f targetDirection = new Vector3f(point)
            .mul(PIXEL_SIZE)
            .sub(PIVOT_HAND);
        return anglesBetween(TOP_SCREEN_POINT, targetDirection);
    }

    /**
     * Pitch is minus the arccosine of the ratio of the normalized y components, clamped to −1..1
     * with the denominator floored at 0.0001. Yaw is the heading difference, wrapped to −π..π via
     * atan2 of its sine and cosine.
     */
    private static float[] anglesBetween(Vector3fc fromDirection, Vector3fc toDirection) {
        Vector3f from = new Vector3f(fromDirection).normalize();
        Vector3f to = new Vector3f(toDirection).normalize();
        float pitch = -(float) Math.acos(Mth.clamp(
            to.y / Math.max(0.0001F, from.y),
            -1.0F,
            1.0F
        ));
        double yaw = Math.atan2(to.x, to.z) - Math.atan2(from.x, from.y * Math.sin(pitch));
        return new float[] { pitch, (float) Math.atan2(Math.sin(yaw), Math.cos(yaw)) };
    }

    /**
     * Each angle of the two triples (x, y, z) and (x+π, π−y, z+π) is wrapped near its reference.
     * The triple with the smaller summed squared distance wins, and a tie goes to the first. This
     * keeps the angles continuous from frame to frame instead of jumping by π or 2π.
     */
    private static float[] closestEulerAngles(
        Quaternionfc rotation,
        float refX,
        float refY,
        float refZ
    ) {
        Matrix3f matrix = new Matrix3f().set(rotation);
        float rawX = (float) Math.atan2(matrix.m12, matrix.m22);
        float rawY = (float) Math.asin(Mth.clamp(-matrix.m02, -1.0F, 1.0F));
        float rawZ = (float) Math.atan2(matrix.m01, matrix.m00);

        float[] first = {
            wrapAngleNear(rawX, refX),
            wrapAngleNear(rawY, refY),
            wrapAngleNear(rawZ, refZ)
        };
        float[] second = {
            wrapAngleNear(rawX + HALF_CIRCLE, refX),
            wrapAngleNear(HALF_CIRCLE - rawY, refY),
            wrapAngleNear(rawZ + HALF_CIRCLE, refZ)
        };

        float firstDistance = square(first[0] - refX) + square(first[1] - refY) + square(first[2] - refZ);
        float secondDistance = square(second[0] - refX) + square(second[1] - refY) + square(second[2] - refZ);
        return firstDistance <= secondDistance ? first : second;
    }

    /**
     * Example: angle 3.0 with reference −3.0 gives delta 6.0, wrapped to 6.0 − 2π ≈ −0.283, so the
     * result is about −3.283.
     */
    private static float wrapAngleNear(float angle, float reference) {
        double delta = angle - reference;
        return reference + (float) Math.atan2(Math.sin(delta), Math.cos(delta));
    }

    private static float square(float value) {
        return value * value;
    }

    /**
     * Makes toDirection perpendicular to fromDirection. The matrix columns are the negated target,
     * their cross product and the negated source, so +X maps to −to and +Z maps to −from. Parallel
     * inputs leave no perpendicular part.
     */
    private static Quaternionf rotationFromDirections(Vector3fc fromDirection, Vector3fc toDirection) {
        Vector3f from = new Vector3f(fromDirection).normalize();
        Vector3f to = new Vector3f(toDirection).fma(-from.dot(toDirection), from).normalize();
        Vector3f fromInverse = new Vector3f(from).negate();
        Vector3f toInverse = new Vector3f(to).negate();
        Vector3f cross = new Vector3f(fromInverse).cross(toInverse);
        return new Quaternionf().setFromNormalized(new Matrix3f(toInverse, cross, fromInverse));
    }

    /**
     * Returns FLIP⁻¹ · arm⁻¹ · rotation, where arm is the ZYX rotation from {pitch, yaw}.
     * Composing arm · FLIP_ROTATION in front of it gives back the given rotation.
     */
    private static Quaternionf buildRotation(float[] angles, Quaternionfc rotation) {
        Quaternionf aim = new Quaternionf().rotationZYX(0.0F, angles[1], angles[0]);
        return new Quaternionf(FLIP_ROTATION)
            .conjugate()
            .mul(aim.conjugate())
            .mul(rotation);
    }

    private static float getRaiseAmount(AnimState anim) {
        // Charge raise eases to full over 6 charge ticks. The shot hold is 1 for any shot time
        // up to 44 and eases to 0 at 52. The larger of the two wins.
        float chargeRaise = anim.hasCharge() ? easeOutCubic(anim.getCharge() / 6.0F) : 0.0F;
        float shotHold = anim.hasShotTime()
            ? 1.0F - smoothStep((anim.getShotTime() - LOWER_END) / RAISE_SPAN)
            : 0.0F;
        return Math.max(chargeRaise, shotHold);
    }

    /**
     * Negative ticks give 0. The value rises over the first 3 ticks (tick 1.5 gives 0.875), then
     * falls to 0 by tick 13. It dips slightly below zero on the way: tick 8 gives −0.05.
     */
    public static float getSwingAmount(float tick) {
        if (tick < 0.0F) {
            return 0.0F;
        }

        return tick < SWAY_FALLOFF
            ? easeOutCubic(tick / SWAY_FALLOFF)
            : 1.0F - easeOutBack((tick - SWAY_FALLOFF) / HALF_SWING);
    }

    /**
     * The rising ease times the falling smoothstep holds at 1 from shot time 29 to 43.
     */
    private static float getLowerAmount(float tick) {
        return tick < 0.0F
            ? 0.0F
            : easeOutCubic((tick - RAISE_START) / 4.0F)
                * (1.0F - smoothStep((tick - LOWER_START) / 6.0F));
    }

    /**
     * The curve n·e^(1−n), with n = tick/1.5, peaks at 1 at tick 1.5. Tick 3 gives 2/e ≈ 0.74.
     */
    private static float getBumpAmount(float tick) {
        if (tick <= 0.0F || tick > 10.0F) {
            return 0.0F;
        }

        float normalized = tick / 1.5F;
        return normalized * (float) Math.exp(1.0F - normalized);
    }

    /**
     * Weights 0.5, 0.3 and 0.2 sum to 1, so the result stays within −1..1. offset shifts each
     * layer's phase by a different multiple.
     */
    private static float noise(float phase, float slow, float mid, float fast, float offset) {
        return 0.5F * Mth.sin(phase * FULL_CIRCLE * slow + offset)
            + 0.3F * Mth.sin(phase * FULL_CIRCLE * mid + 2.1F * offset + 0.4F)
            + 0.2F * Mth.sin(phase * FULL_CIRCLE * fast + 3.3F * offset + 2.2F);
    }

    private static float clamp01(float value) {
        return Mth.clamp(value, 0.0F, 1.0F);
    }

    /**
     * The input is clamped, so the result stays within 0..1. Example: 0.5 gives 1 − 0.125 = 0.875.
     */
    private static float easeOutCubic(float value) {
        float remaining = 1.0F - clamp01(value);
        return 1.0F - remaining * remaining * remaining;
    }

    /**
     * The input is clamped, and the slope is zero at both ends; 0.5 maps to 0.5.
     */
    private static float smoothStep(float value) {
        float clamped = clamp01(value);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Gives 0 at 0 and 1 at 1, but overshoots to about 1.07 near 0.61. That is where
     * getSwingAmount dips below zero.
     */
    private static float easeOutBack(float value) {
        float normalized = clamp01(value) - 1.0F;
        return 1.0F + 2.4F * normalized * normalized * normalized + 1.4F * normalized * normalized;
    }

    /**
     * Shifts the Key vertically so its lowest box corner matches GROUND_KEY's lowest corner.
     * GROUND_KEY is declared above SHELF_KEY, so it is already built when this runs.
     */
    private static Key buildSightKey() {
        Key key = Key.create(ITEM_CENTER, new Vector3f(), new Quaternionf().rotationY(HALF_CIRCLE / 2.0F), 0.05625F);
        key.position.y += GROUND_KEY.lowestY() - key.lowestY();
        return key;
    }

    // Position, rotation and uniform scale applied around the item's center.
    private static final class Key {
        /**
         * Model point p lands at position + rotation·(scale·(p − ITEM_CENTER)); offsetFor and
         * corner compute this, and apply builds it on the pose stack. The final fields hold
         * mutable objects, which translate, pivotBy, mirror, prependRotation and buildSightKey
         * change in place.
         */
        private final Vector3f position;
        private final Quaternionf rotation;
        private final float scale;

        /**
         * Copies position and rotation, so a Key never shares its vector or quaternion with the
         * caller's constants.
         */
        private Key(Vector3fc position, Quaternionfc rotation, float scale) {
            this.position = new Vector3f(position);
            this.rotation = new Quaternionf(rotation);
            this.scale = scale;
        }

        /**
         * Subtracts the pivot's offset so that the pivot, not ITEM_CENTER, lands at the given
         * position. With ITEM_CENTER as pivot the offset is zero.
         */
        private static Key create(Vector3fc pivot, Vector3fc position, Quaternionfc rotation, float scale) {
            Key key = new Key(position, rotation, scale);
            key.position.sub(key.offsetFor(pivot));
            return key;
        }

        private Key copy() {
            return new Key(this.position, this.rotation, this.scale);
        }

        private Vector3f offsetFor(Vector3fc point) {
            return this.rotation.transform(new Vector3f(point).sub(ITEM_CENTER).mul(this.scale));
        }

        /**
         * Records where the pivot lands, post-multiplies delta so it turns in model space, then
         * moves position so the pivot lands at the same spot. Normalizing keeps repeated
         * multiplies at unit length.
         */
        private Key pivotBy(Vector3fc pivot, Quaternionfc delta) {
            Vector3f pivotPoint = new Vector3f(this.position).add(this.offsetFor(pivot));
            this.rotation.mul(delta).normalize();
            this.position.set(pivotPoint).sub(this.offsetFor(pivot));
            return this;
        }

        private Key prependRotation(Quaternionfc prefix) {
            this.rotation.premul(prefix).normalize();
            return this;
        }

        private Key translate(float x, float y, float z) {
            this.position.add(x, y, z);
            return this;
        }

        /**
         * Returns a new Key: position and scale are interpolated linearly and rotation by slerp.
         * Neither input changes.
         */
        private Key lerpTo(Key target, float amount) {
            return new Key(
                new Vector3f(this.position).lerp(target.position, amount),
                new Quaternionf(this.rotation).slerp(target.rotation, amount),
                Mth.lerp(amount, this.scale, target.scale)
            );
        }

        /**
         * Negating x of the position and the quaternion's y and z reflects the placement across
         * the YZ plane.
         */
        private void mirror() {
            this.position.x = -this.position.x;
            this.rotation.set(this.rotation.x, -this.rotation.y, -this.rotation.z, this.rotation.w);
        }

        /**
         * Bit 0 picks x, bit 1 picks y and bit 2 picks z, each between min and max. Example: index
         * 5 (binary 101) is (max x, min y, max z).
         */
        private Vector3f corner(int index) {
            Vector3f point = new Vector3f(
                (index & 1) == 0 ? BOUNDS_MIN.x() : BOUNDS_MAX.x(),
                (index & 2) == 0 ? BOUNDS_MIN.y() : BOUNDS_MAX.y(),
                (index & 4) == 0 ? BOUNDS_MIN.z() : BOUNDS_MAX.z()
            );
            return this.offsetFor(point).add(this.position);
        }

        private float lowestY() {
            float lowest = Float.MAX_VALUE;
            for (int corner = 0; corner < 8; corner++) {
                lowest = Math.min(lowest, this.corner(corner).y);
            }
            return lowest;
        }

        /**
         * The pose stack applies the last call to vertices first, so this order gives the mapping
         * described on the position field.
         */
        private void apply(PoseStack pose) {
            pose.translate(this.position.x, this.position.y, this.position.z);
            pose.rotate(this.rotation);
            pose.scale(this.scale, this.scale, this.scale);
            pose.translate(-ITEM_CENTER.x(), -ITEM_CENTER.y(), -ITEM_CENTER.z());
        }
    }
}
