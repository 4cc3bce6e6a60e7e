package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The player's two own arms as a procedural 3D model drawn into the scene pass. Each wrist is
 * spring-tracked toward the station's current hand goal, the shoulder is anchored to the camera, and
 * the arm is stretched along the shoulder→wrist axis, with the player's own skin and sleeve.
 */
public final class Hands {

    /** Hand-graphic scale. */
    static final float ARM_SCALE = 0.55f;

    /**
     * Per-hand wrist springs. They hold the tracked position across frames; intro and outro snap
     * them, ACTIVE drives them with stiffness.
     */
    private static final Anim.Spring3 RIGHT = new Anim.Spring3();
    private static final Anim.Spring3 LEFT = new Anim.Spring3();
    /** Where each hand was when the outro began. */
    private static Vec3 outroRight = Vec3.ZERO;
    private static Vec3 outroLeft = Vec3.ZERO;

    /** Hand positions when a transition began; {@code null} in a plain introduction. */
    private static Vec3 fromRight;
    /**
     * Null means no carried start, so arrive() starts from below the shoulder.
     */
    private static Vec3 fromLeft;
    /** Whether the left hand is the working one. */
    private static boolean leftWorks;
    /** Each arriving hand plays its touch sound once. */
    private static boolean rightLanded;
    private static boolean leftLanded;
    /**
     * A last tap far in the past keeps the 0.22 s dip window finished until tap() sets a real
     * time, as long as the clock is not negative.
     */
    private static double tapAt = -10;

    private Hands() {}

    // ---- phase entry ----

    static void begin() {
        // Clearing the transition origins makes a plain intro start every hand from hidden().
        fromLeft = null;
        fromRight = null;
        rightLanded = leftLanded = false;
        leftWorks = false;
        tapAt = -10;
    }

    /**
     * Jumps both springs onto their rests, where the intro left them, so following starts without
     * a catch-up.
     */
    static void enterActive() {
        ClientStation station = Scene.station;
        RIGHT.snap(station.rest(true));
        LEFT.snap(station.rest(false));
    }

    /**
     * Arms up for the change of hold: from wherever they are, so they are seen coming back rather
     * than teleported.
     */
    static void beginTransition() {
        // Captured before the intro overwrites the springs; arrive() blends from these.
        fromRight = RIGHT.pos();
        fromLeft = LEFT.pos();
        rightLanded = leftLanded = false;
        leftWorks = false;
        tapAt = -10;
    }

    static void beginOutro() {
        // Fixed at outro start so depart() lerps from a still point instead of chasing the moving
        // spring.
        outroRight = RIGHT.pos();
        outroLeft = LEFT.pos();
    }

    /** The work tap: the working hand dips for a moment. */
    static void tap() {
        tapAt = Scene.clock();
    }

    /** The shoulder anchor: camera plus a flat, yaw-only right vector, dropped out of view. */
    static Vec3 shoulder(boolean right, Vec3 camPos, float camYaw) {
        Vec3 yawForward = Scene.yawForward(camYaw);
        Vec3 side = new Vec3(-yawForward.z, 0, yawForward.x); // yaw-only, so the hands don't tilt
        double sideOffset = right ? 0.38 : -0.38;
        // Example: 0.38 blocks to the side, 0.46 below the camera and 0.08 ahead of it.
        return camPos.add(side.scale(sideOffset)).add(0, -0.46, 0).add(yawForward.scale(0.08));
    }

    /** Where entrances start: just below the shoulder, so the arm sweeps up into view. */
    static Vec3 hidden(boolean right, Vec3 camPos, float camYaw) {
        // 0.10 blocks further forward and 0.05 lower than the shoulder.
        return shoulder(right, camPos, camYaw).add(Scene.yawForward(camYaw).scale(0.10)).add(0, -0.05, 0);
    }

    // ---- per-frame tracking ----

    static void update(Vec3 camPos, float camYaw) {
        ClientStation station = Scene.station;
        if (station == null) return;
        double dt = Scene.frameDt;

        switch (Scene.phase) {
            case INTRO -> {
                double u = Scene.introProgress();
                // Hands carried over from a transition start moving early; plain introductions later.
                boolean carrying = fromRight != null && Scene.transition;
                // Right leads the left by a few hundredths of u. A carried intro moves over
                // 0.08–0.90, a plain one over 0.42–0.98.
                double rightWindow = carrying ? Anim.window(u, 0.08, 0.85) : Anim.window(u, 0.42, 0.93);
                double leftWindow = carrying ? Anim.window(u, 0.12, 0.90) : Anim.window(u, 0.47, 0.98);
                RIGHT.snap(arrive(station, true, rightWindow, camPos, camYaw));
                LEFT.snap(arrive(station, false, leftWindow, camPos, camYaw));
                // Each hand touches the station once on landing.
                if (!rightLanded && rightWindow >= 0.97) {
                    rightLanded = true;
                    Scene.sound(station.touchSound(), 0.45f, 0.82f);
                }
                if (!leftLanded && leftWindow >= 0.97) {
                    leftLanded = true;
                    Scene.sound(station.touchSound(), 0.38f, 0.74f);
                }
            }
            case ACTIVE -> follow(station, camPos, camYaw, dt);
            case OUTRO -> {
                // Departure spans 1.05 units of Scene.time. The left hand runs 0.05 of u behind
                // the right.
                double u = Scene.time / Scene.OUTRO_LENGTH;
                RIGHT.snap(depart(outroRight, true, u, camPos, camYaw));
                LEFT.snap(depart(outroLeft, false, u - 0.05, camPos, camYaw));
            }
            default -> {}
        }
    }

    /**
     * One hand's arrival at its rest with a small hover that fades out before landing. During a
     * transition it starts from the previous hand position, otherwise from below the shoulder.
     */
    private static Vec3 arrive(ClientStation station, boolean right, double progress,
                               Vec3 camPos, float camYaw) {
        Vec3 hidden = hidden(right, camPos, camYaw);
        Vec3 origin = right ? fromRight : fromLeft;
        if (origin != null && Scene.transition) {
            // The start point slides from the previous hand position toward below the shoulder as
            // Scene.released() grows.
            hidden = Anim.lerp(origin, hidden, Scene.released());
        }
        Vec3 rest = station.rest(right);
        double rise = Anim.outCubic(progress);
        // Hover peaks at 0.11 blocks. The 1.15 factor makes the hump finish at progress ≈ 0.87,
        // and the last factor fades it to zero over 0.75–1, so the hand lands exactly on rest.
        double hover = 0.11 * Anim.hump(Math.min(1, progress * 1.15)) * (1 - Anim.window(progress, 0.75, 1));
        return Anim.lerp(hidden, rest, rise).add(0, hover, 0);
    }

    /** The outro retreat: a small lift, then back below the shoulder; staggered by the caller. */
    private static Vec3 depart(Vec3 from, boolean right, double u, Vec3 camPos, float camYaw) {
        // Lift of up to 0.07 blocks over the first 30% of u. The retreat starts at 0.18 and
        // overlaps it, ending at 0.72.
        double crest = 0.07 * Anim.outCubic(Anim.window(u, 0, 0.30));
        double away = Anim.inCubic(Anim.window(u, 0.18, 0.72));
        return Anim.lerp(from.add(0, crest, 0), hidden(right, camPos, camYaw), away);
    }

    private static void follow(ClientStation station, Vec3 camPos, float camYaw, double dt) {
        Vec3[] handsOverride = station.handsOverride();
        // Index 0 is the right hand, 1 the left. The override bypasses working-hand choice and
        // hysteresis.
        if (handsOverride != null) {
            double stiffness = station.handsStiffness();
            RIGHT.update(handsOverride[0], stiffness, dt);
            LEFT.update(handsOverride[1], stiffness, dt);
            return;
        }

        // The working hand follows the aim's side, with hysteresis.
        Vec3 aim = station.aim;
        if (aim != null) {
            double side = station.lateral(aim);
            // Switch to the left below -0.13 and back above -0.07. The 0.06 band stops flicker
            // near the boundary. Without an aim, the last choice is kept.
            if (!leftWorks && side < -0.13) {
                leftWorks = true;
            } else if (leftWorks && side > -0.07) {
                leftWorks = false;
            }
        }

        boolean carrying = !carried().isEmpty();
        // The work tap: a fast dip and back, driven by the clock.
        double tapT = Scene.clock() - tapAt;
        // The dip rises and falls within 0.22 clock units after tap().
        double dip = Anim.hump(Anim.window(tapT, 0, 0.22));

        // The working side's shoulder: the right one unless the left works.
        Vec3 workShoulder = shoulder(!leftWorks, camPos, camYaw);
        Vec3 workTarget = aim != null
                ? station.handTarget(aim, workShoulder, carrying, dip)
                : station.rest(!leftWorks).add(0, (carrying ? 0.05 : 0) - 0.02 * dip, 0);
        Vec3 delta = workTarget.subtract(workShoulder);
        // Example: a target 1.0 from the shoulder with maxReach 0.8 is pulled in to 0.8 along the
        // same direction.
        if (delta.length() > station.maxReach()) {
            workTarget = workShoulder.add(delta.normalize().scale(station.maxReach()));
        }
        double clock = Scene.clock();
        // Resting hands breathe a hair so the idle hand never looks stapled on.
        Vec3 restR = station.rest(true).add(0, 0.003 * Math.sin(clock * 1.7), 0);
        Vec3 restL = station.rest(false).add(0, 0.003 * Math.sin(clock * 1.5 + 2.0), 0);

        // The working hand uses stiffness 17 and the resting one 12, so the working hand settles
        // faster.
        RIGHT.update(leftWorks ? restR : workTarget, leftWorks ? 12 : 17, dt);
        LEFT.update(leftWorks ? workTarget : restL, leftWorks ? 17 : 12, dt);
    }

    // ---- accessors ----

    /** Tracked world position of a hand. */
    static Vec3 position(boolean right) {
        return (right ? RIGHT : LEFT).pos();
    }

    /** Where the station holds the carried item at the working hand. */
    static Vec3 heldPoint() {
        // Uses the live camera rather than a passed camPos; it must give the same shoulder as
        // render() for the item to line up.
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        return Scene.station.heldItemPoint(leftWorks ? LEFT.pos() : RIGHT.pos(),
                shoulder(!leftWorks, camera.position(), camera.yRot()));
    }

    static ItemStack carried() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? ItemStack.EMPTY : player.containerMenu.getCarried();
    }

    // ---- rendering ----

    /**
     * True while the carried item is drawn in these hands: the scene is active, the station has an
     * aim and no hands override.
     */
    public static boolean itemInHand() {
        ClientStation station = Scene.station;
        return Scene.phase == Scene.Phase.ACTIVE && station != null && station.aim != null
                && station.handsOverride() == null;
    }

    /** Draws both arms and, while it is in hand, the carried item. */
    static void render(PoseStack pose, MultiBufferSource buffers, Vec3 camPos, float camYaw, int light) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientStation station = Scene.station;
        // Nothing is drawn outside a phase or without a station.
        if (player == null || station == null || Scene.phase == Scene.Phase.NONE) return;

        Vec3 rightWrist = RIGHT.pos();
        Vec3 leftWrist = LEFT.pos();
        drawArm(pose, buffers, camPos, rightWrist, shoulder(true, camPos, camYaw), true, light, station.forward());
        drawArm(pose, buffers, camPos, leftWrist, shoulder(false, camPos, camYaw), false, light, station.forward());

        // The carried item in the working hand.
        ItemStack stack = carried();
        if (!stack.isEmpty() && itemInHand()) {
            boolean free = leftWorks;
            Vec3 wrist = free ? leftWrist : rightWrist;
            Vec3 shoulder = shoulder(!free, camPos, camYaw);
            Vec3 itemPos = station.heldItemPoint(wrist, shoulder);
            // Only the non-table path picks a per-station held scale; the fallback is 1.
            if (station instanceof TableStation) {
                // Fixed seed so the carried item's look stays stable.
                TableLayouts.current().renderItem(pose, buffers, camPos, stack, itemPos,
                        station.sideDirection(), 77L, 1f, station.heldItemTilt(), light, 1f, true);
            } else {
                ItemPlacer.renderOne(pose, buffers, camPos, stack, itemPos, station.sideDirection(),
                        77L,
                        station instanceof FurnaceStation furnace ? furnace.heldItemScale()
                        : station instanceof SurfaceStation<?> surface ? surface.heldItemScale()
                        : station instanceof SpatialTarget spatial ? spatial.layoutHeldScale() : 1f,
                        station.heldItemTilt(), light);
            }
        }
    }

    /** Draws one arm from shoulder to wrist, stretched to meet the goal, with the player's own skin and sleeve. */
    static void drawArm(PoseStack pose, MultiBufferSource buffers, Vec3 camPos, Vec3 wrist, Vec3 shoulder,
                        boolean right, int light, Vec3 forward) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        PlayerSkin skin = player.getSkin();
        drawArm(pose, buffers, camPos, skin.body().texturePath(),
                skin.model() == PlayerModelType.SLIM,
                player.isModelPartShown(right ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE),
                wrist, shoulder, right, light, forward);
    }

    /**
     * The arm builder, taking the skin explicitly. {@code texture} is the skin body texture (the arm
     * cubes UV into it).
     */
    private static void drawArm(PoseStack pose, MultiBufferSource buffers, Vec3 camPos, Identifier texture,
                                boolean slim, boolean sleeve, Vec3 wrist, Vec3 shoulder, boolean right,
                                int light, Vec3 forward) {
        // The arm runs shoulder→wrist, stretched a little past the wrist.
        Vec3 toWrist = wrist.subtract(shoulder);
        // The arm runs 0.18 blocks past the wrist.
        double dist = toWrist.length() + 0.18;
        Vec3 dir = toWrist.normalize();

        // The arm's "up" is the world-up component perpendicular to the arm, falling back to the
        // station's facing for arms pointing straight up. Z = cross(X, Y) keeps the rotation
        // right-handed and orthonormal.
        Vec3 worldUp = new Vec3(0, 1, 0);
        // Removes the part of world-up that lies along the arm, leaving a vector perpendicular to
        // it.
        Vec3 ref = worldUp.subtract(dir.scale(worldUp.dot(dir)));
        // A squared length under 1e-6 means a perpendicular part shorter than 0.001.
        if (ref.lengthSqr() < 1e-6) {
            ref = forward;
        }
        ref = ref.normalize();
        // The x axis is mirrored for the right arm.
        Vec3 xAxis = right ? ref.scale(-1) : ref;
        Vec3 zAxis = xAxis.cross(dir);
        // JOML takes these vectors as columns, so model Y maps onto the shoulder→wrist direction.
        Quaternionf rotation = new Matrix3f(
            new Vector3f((float) xAxis.x, (float) xAxis.y, (float) xAxis.z),
            new Vector3f((float) dir.x, (float) dir.y, (float) dir.z),
            new Vector3f((float) zAxis.x, (float) zAxis.y, (float) zAxis.z))
            .getNormalizedRotation(new Quaternionf());

        // The stretch converts the arm length from blocks to model pixels by the arm scale.
        float stretch = (float) Math.max(0.6, (dist * 16 / ARM_SCALE - 4) / 8);
        // Horizontal offset of the arm's center in model pixels, mirrored for the two sides.
        float centerX = slim ? (right ? -0.5f : 0.5f) : (right ? -1f : 1f);

        // Pin the model back from the wrist along the arm direction, then scale (model px → blocks).
        Vec3 pin = wrist.subtract(dir.scale(10 / 16.0 * ARM_SCALE));
        pose.pushPose();
        // Camera-relative translation; the pose stack is in camera space.
        pose.translate(pin.x - camPos.x, pin.y - camPos.y, pin.z - camPos.z);
        pose.rotate(rotation);
        pose.scale(ARM_SCALE, ARM_SCALE, ARM_SCALE);
        // Applied after the scale, so centerX is in model pixels (divided by 16).
        pose.translate(-centerX / 16f, 0, 0);
        // The arm goes in the solid pass.
        ArmMesh.arm(right, slim).render(pose, buffers.getBuffer(RenderTypes.entitySolid(texture)),
            light, OverlayTexture.NO_OVERLAY, stretch);
        // The sleeve rides the same transform in the translucent pass.
        if (sleeve) {
            ArmMesh.sleeve(right, slim).render(pose, buffers.getBuffer(RenderTypes.entityTranslucent(texture)),
                light, OverlayTexture.NO_OVERLAY, stretch);
        }
        // Must pair with pushPose above, or later draws inherit this arm's transform.
        pose.popPose();
    }

}
