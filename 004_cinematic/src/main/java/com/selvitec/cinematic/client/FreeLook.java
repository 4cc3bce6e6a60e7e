package com.selvitec.cinematic.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * Looking round from behind while at work: held (or, with the setting, toggled) during the active
 * scene, the camera swings back over the player's shoulder and follows the cursor, the body shows
 * and the bars come partway back.
 */
public final class FreeLook {
    /** Left Alt by default, rebindable in Controls. */
    public static final KeyMapping LOOK = new KeyMapping(
            "key.selvitec.cinematic.look", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_LEFT_ALT,
            CinematicKeys.CATEGORY);

    /** How far behind the player the camera orbits, and its limits for the wheel. */
    private static final double DISTANCE = 2.4, NEAR = 1.2, FAR = 4.5;

    private static boolean looking;
    /** 0 at work, 1 fully looking round; eases with the frames. */
    private static double amount;
    private static double distance = DISTANCE;

    private FreeLook() {}

    public static double amount() {
        return amount;
    }

    /** Whether free look holds the input. Only while the scene is active. */
    public static boolean looking() {
        return looking && Scene.phase == Scene.Phase.ACTIVE;
    }

    /** Once the camera is mostly behind, the player's own body is drawn instead of the scene's hands. */
    public static boolean showsBody() {
        return amount > 0.5;
    }

    /** Swings the scene's pose round behind the player, toward the cursor, by {@link #amount}. */
    public static CameraRig.Pose apply(CameraRig.Pose pose) {
        if (amount < 1e-3) return pose;
        Minecraft mc = Minecraft.getInstance();
        Vec3 pivot = mc.player == null ? pose.pos() : mc.player.getEyePosition();
        double[] mouse = Picking.mouseNdc();
        float yaw = pose.yaw() + (float) (Mth.clamp(mouse[0], -1, 1) * 110);
        float pitch = (float) Mth.clamp(18 - Mth.clamp(mouse[1], -1, 1) * 40, -60, 80);
        Vec3 behind = Vec3.directionFromRotation(pitch, yaw).scale(-distance);
        CameraRig.Pose orbit = new CameraRig.Pose(pivot.add(behind), yaw, pitch, 0);
        double k = Anim.smoother(amount);
        return new CameraRig.Pose(Anim.lerp(pose.pos(), orbit.pos(), k),
                pose.yaw() + Mth.wrapDegrees(orbit.yaw() - pose.yaw()) * (float) k,
                Mth.lerp((float) k, pose.pitch(), orbit.pitch()), Mth.lerp((float) k, pose.roll(), 0));
    }

    /** Per frame: eases toward the wanted amount, and shows the body in third person once behind. */
    public static void frame(double dt) {
        if (Scene.phase != Scene.Phase.ACTIVE) looking = false;
        amount = Anim.approach(amount, looking() ? 1 : 0, 7, dt);
        if (amount < 1e-3 && !looking()) amount = 0;
        Minecraft mc = Minecraft.getInstance();
        if (showsBody() && mc.options.getCameraType().isFirstPerson()) mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    /** Back to work at once, as at the end of a scene. */
    public static void reset() {
        looking = false;
        amount = 0;
        distance = DISTANCE;
    }

    /** Stops looking round; the camera eases back. */
    public static void stop() {
        looking = false;
    }

    /** The wheel moves the camera nearer or farther. */
    public static void scroll(double delta) {
        distance = Mth.clamp(distance - delta * 0.3, NEAR, FAR);
    }

    public static boolean keyPressed(int key, int scan) {
        if (Scene.phase != Scene.Phase.ACTIVE || !LOOK.matches(new KeyEvent(key, scan, 0))) return false;
        looking = !Settings.lookToggles() || !looking;
        return true;
    }

    /** Letting go of the key ends a held look; a toggled look ignores it. */
    public static boolean keyReleased(int key, int scan) {
        if (!LOOK.matches(new KeyEvent(key, scan, 0))) return false;
        if (!Settings.lookToggles()) looking = false;
        return true;
    }

    public static Component hint() {
        return Component.translatable(Settings.lookToggles() ? "selvitec.cinematic.look.toggle" : "selvitec.cinematic.look.hold",
                LOOK.getTranslatedKeyMessage());
    }
}
