/*
 * Drives the client-side rifle effects. Shot payloads become shot effects, kept in a list of at
 * most eight, which tick forward and are dropped once finished, while a shared impact value decays
 * each tick. Each frame, setMatrices copies projection and view, then render stores camera
 * position and partial tick, gathers post passes and screen effects from charge effects and
 * in-range shots, and hands them to the post renderer. Shake, impact, shot queries and screen
 * projections all read the state the last render stored.
 */
package com.selvitec.client.rifle.fx;

import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.client.rifle.anim.RifleTransforms;
import com.selvitec.client.rifle.lib.client.render.PostFxRenderer;
import com.selvitec.rifle.net.RifleShotPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class RifleFx {
    private static final int MAX_SHOTS = 8;
    private static final List<RifleShotEffect> shots = new ArrayList<>();
    private static final PostFxRenderer renderer = new PostFxRenderer("selvitec");
    private static final ScreenFx screenFx = new ScreenFx();
    private static final Matrix4f projection = new Matrix4f();
    private static final Matrix4f view = new Matrix4f();
    private static final Matrix4f viewProjection = new Matrix4f();
    private static Vec3 cameraPos = Vec3.ZERO;
    private static float impact;
    private static float shakeSnapshot;
    private static float partialTick;

    private RifleFx() {}

    public static void onShot(RifleShotPayload payload) {
        RifleShotEffect shot = new RifleShotEffect(payload);
        while (shots.size() >= MAX_SHOTS) shots.remove(0).reset();
        shots.add(shot);
        shot.startCutscene();
    }

    /**
     * Without a level, every shot, cutscene and aim sample is cleared instead. Impact falls by
     * 0.035 per tick, so a full 1.0 reaches zero after 29 ticks.
     */
    public static void tick(Minecraft client) {
        ClientLevel level = client.level;
        if (level == null) {
            reset();
            return;
        }
        Iterator<RifleShotEffect> iterator = shots.iterator();
        while (iterator.hasNext()) {
            var shot = iterator.next();
            shot.tick(client, level);
            if (shot.isFinished()) {
                iterator.remove();
                shot.reset();
            }
        }
        RifleChargeEffects.tick(client);
        impact = Math.max(0f, impact - 0.035f);
    }

    public static void reset() {
        CutsceneDirector.clear();
        // Iterates a snapshot, so a reset that changes the shots list cannot disturb this loop.
        for (var shot : List.copyOf(shots)) shot.reset();
        shots.clear();
        RifleChargeEffects.reset();
        AimTracker.clear();
        impact = 0f;
        shakeSnapshot = 0f;
    }

    public static boolean hasActiveShots() {
        return !shots.isEmpty();
    }

    public static RifleShotEffect latestShot() {
        return shots.isEmpty() ? null : shots.get(shots.size() - 1);
    }

    /**
     * Searches from newest to oldest, so the most recent shot by that shooter wins.
     */
    public static RifleShotEffect findShotBy(int id) {
        for (int i = shots.size() - 1; i >= 0; i--) {
            if (shots.get(i).payload.shooter() == id) return shots.get(i);
        }
        return null;
    }

    public static boolean isShotInView() {
        for (RifleShotEffect shot : shots) {
            if (shot.isInWindow(partialTick)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScopeAligned() {
        // Only the local player's own shots count here.
        for (RifleShotEffect s : shots) {
            float t = s.getStage(partialTick);
            // Only stage values in [0, 0.195) count; negative stages are excluded.
            if (s.ownShot && t >= 0f && t < 0.195f) return true;
        }
        return false;
    }

    public static void addImpact(Vec3 pos, float intensity, double radius) {
        // Falloff is linear from the camera position stored by render: intensity 0.5, radius 20
        // and distance 5 give base 0.75, raising impact by 0.375. At or beyond the radius nothing
        // is added, and the total is capped at 1.
        double dist = cameraPos.distanceTo(pos);
        float base = (float) Mth.clamp(1.0D - dist / radius, 0.0D, 1.0D);
        impact = Math.min(1f, impact + intensity * base);
    }

    /**
     * Must run before render each frame, because render builds viewProjection from these copies.
     * It also advances the AimTracker frame, so calling it twice a frame ages aim samples twice as
     * fast.
     */
    public static void setMatrices(Matrix4f proj, Matrix4f viewMat) {
        projection.set(proj);
        view.set(viewMat);
        AimTracker.updateFrame(viewMat);
    }

    public static void render(Vec3 cam, float tick) {
        Minecraft client = Minecraft.getInstance();
        cameraPos = cam;
        partialTick = tick;
        viewProjection.set(projection).mul(view);

        if (shots.isEmpty() && !RifleChargeEffects.isActive() && impact <= 0f && !CutsceneDirector.active()) {
            // Zeroing the snapshot leaves applyShake driven by impact alone.
            shakeSnapshot = 0f;
            return;
        }

        RenderContext context = new RenderContext(client, tick, cameraPos);
        List<PostPass> passes = new ArrayList<>();
        screenFx.reset();

        RifleChargeEffects.collectPostPasses(context, passes);
        RifleChargeEffects.applyScreenEffects(screenFx);

        for (RifleShotEffect shot : shots) {
            // Only shots whose target lies within their range drive the screen.
            if (shot.getTarget().distanceTo(cameraPos) > shot.getMaxRange()) continue;
            shot.addPostPasses(context, passes);
            shot.applyScreenFx(context, screenFx);
        }

        if (isShotInView()) {
            // While a shot is in view, drop every luminance effect and keep only the synthetic look.
            screenFx.bloom = 0f;
            screenFx.synthetic = 1.0f;
            screenFx.desaturate = 0f;
            screenFx.vignette = 0f;
            screenFx.grain = 0f;
            screenFx.zoomBlur = 0f;
            screenFx.impact = 0f;
            screenFx.contrast = 0f;
            screenFx.flash = 0f;
            screenFx.aberration = 0f;
        }

        // The raw shake is kept for applyShake, while the renderer gets a blend capped at 1: shake
        // 0.5 and impact 0.6 give 0.2 + 0.126 = 0.326.
        shakeSnapshot = screenFx.shake;
        screenFx.shake = Math.min(1f, (screenFx.shake * 0.4f) + (impact * impact * 0.35f));

        if (!passes.isEmpty() || !screenFx.idle()) {
            // Game time wraps at 24000 ticks and is divided by 20 ticks per second, so shader time
            // runs from 0 to 1200 seconds. With no level, only the partial tick counts.
            float time = ((client.level == null ? 0L : client.level.getGameTime() % 24000L) + tick) / 20.0F;
            renderer.render(passes, screenFx, view, projection, time);
        }
    }

    public static void applyShake(PoseStack pose, float partialTick) {
        applyRecoil(pose, partialTick);
        // Impact is squared, so small values shake little: impact 0.5 and snapshot 0.4 give 0.25 +
        // 0.1 = 0.35.
        float shake = (impact * impact) + (shakeSnapshot * 0.25f);
        if (shake <= 0.0001f) return;

        // Wall-clock seconds wrap every 100 seconds so the float keeps its precision. The summed
        // sines at unrelated frequencies give an irregular wobble, and yaw peaks at 2.6 degrees
        // times shake.
        float time = (System.nanoTime() % 100_000_000_000L) / 1_000_000_000.0F;
        float yaw = ((float) (Math.sin(time * 37.0D) * 0.6D + Math.sin(time * 61.0D) * 0.4D)) * 2.6f * shake;
        float pitch = ((float) (Math.sin(time * 43.0D + 1.3D) * 0.6D + Math.sin(time * 71.0D) * 0.4D)) * 2.2f * shake;
        float roll = ((float) Math.sin(time * 29.0D + 0.7D)) * 3.0f * shake;
        pose.rotate(Axis.ZP.rotationDegrees(roll));
        pose.rotate(Axis.XP.rotationDegrees(pitch));
        pose.rotate(Axis.YP.rotationDegrees(yaw));
    }

    private static void applyRecoil(PoseStack pose, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        // Recoil applies only in first person, outside cutscenes, to the local player's newest
        // shot, while its time lies between 0 and 30.
        if (client.player == null || CutsceneDirector.active() || !client.options.getCameraType().isFirstPerson()) return;
        RifleShotEffect shot = findShotBy(client.player.getId());
        if (shot == null) return;
        float time = shot.getTime(partialTick);
        if (time < 0f || time > 30f) return;
        float kick = -2.5f * RifleTransforms.getSwingAmount(time);
        pose.rotate(Axis.XP.rotationDegrees(kick));
    }

    /**
     * Projects into GUI pixels using the camera position and viewProjection from the last render,
     * flipping y so the top is 0; NDC (0, 0) lands at the centre. It returns null when clip w is
     * at most 0.05, that is, behind or right at the camera.
     */
    public static float[] toScreen(Vec3 world, GuiGraphicsExtractor gfx) {
        Vec3 rel = world.subtract(cameraPos);
        Vector4f clip = viewProjection.transform(new Vector4f((float) rel.x, (float) rel.y, (float) rel.z, 1f));
        if (clip.w <= 0.05f) return null;
        float ndcX = clip.x / clip.w;
        float ndcY = clip.y / clip.w;
        return new float[]{(ndcX * 0.5f + 0.5f) * gfx.guiWidth(), (1f - (ndcY * 0.5f + 0.5f)) * gfx.guiHeight()};
    }

    /**
     * Unlike toScreen, this gives normalized 0..1 coordinates with y unflipped. Off-screen points
     * are clamped to the edge, and points behind the camera return the centre.
     */
    public static float[] toScreenClamped(Vec3 world) {
        Vec3 rel = world.subtract(cameraPos);
        Vector4f clip = viewProjection.transform(new Vector4f((float) rel.x, (float) rel.y, (float) rel.z, 1f));
        if (clip.w <= 0.05f) return new float[]{0.5f, 0.5f};
        float ndcX = clip.x / clip.w;
        float ndcY = clip.y / clip.w;
        return new float[]{Mth.clamp(ndcX * 0.5f + 0.5f, 0f, 1f), Mth.clamp(ndcY * 0.5f + 0.5f, 0f, 1f)};
    }

    public static Vec3 getCameraPos() {
        return cameraPos;
    }

    /**
     * Returns the live matrix, so changing it alters what render and applyShake's callers see
     * until setMatrices copies over it.
     */
    public static Matrix4f getViewMatrix() {
        return view;
    }

    public static boolean isWarmed(String key) {
        return renderer.warm(key);
    }
}
