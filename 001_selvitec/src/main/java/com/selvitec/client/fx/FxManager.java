package com.selvitec.client.fx;

import com.selvitec.client.render.FxRenderer;
import com.selvitec.client.render.NoFxRenderer;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.client.rifle.fx.RifleCasterPose;
import com.selvitec.client.star.gravitia.GravitiaFx;
import com.selvitec.client.star.gravitia.GravitiaScene;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

// Client-side registry of live spell effects: ticks them, collects their post passes and screen
// effects for the renderer backend, and drives camera shake, world silencing and floating labels.
public final class FxManager {
    private static final int MAX_ACTIVE = 24;
    private static final int LABEL_LIFE = 45;
    private static final List<SpellFx> ACTIVE = new ArrayList<>();
    private static final List<Label> LABELS = new ArrayList<>();
    private static final ScreenFx SCREEN = new ScreenFx();
    // Camera matrices captured for this frame's post chain.
    private static final org.joml.Matrix4f CAPTURED_VIEW = new org.joml.Matrix4f();
    private static final org.joml.Matrix4f CAPTURED_PROJECTION = new org.joml.Matrix4f();
    // View-projection used by project() and uv(), refreshed in render().
    private static final org.joml.Matrix4f LAST_VIEW_PROJECTION = new org.joml.Matrix4f();
    private static FxRenderer renderer = NoFxRenderer.INSTANCE;
    private static net.minecraft.world.phys.Vec3 lastCamera = net.minecraft.world.phys.Vec3.ZERO;
    private static float trauma;
    private static float rumble;
    private static boolean silenced;

    /**
     * age is a one-element array because record fields are final; tick() bumps age[0] in place, so
     * a label lives from 0 to LABEL_LIFE ticks.
     */
    private record Label(String text, net.minecraft.world.phys.Vec3 at, int color, int[] age) {}

    private FxManager() {}

    // === Renderer backend ===
    public static void setRenderer(FxRenderer value) {
        renderer = java.util.Objects.requireNonNull(value);
    }

    public static FxRenderer renderer() {
        return renderer;
    }

    // The network entry point: build the effect sequence for a cast.
    public static void start(com.selvitec.network.SpellFxPayload payload) {
        // Indices that are not star skills are ignored.
        if (!(com.selvitec.magic.SkillSet.byIndex(payload.spell()) instanceof com.selvitec.star.StarSkill star)) return;
        if (star == com.selvitec.star.StarSkill.GUNGNIR) GungnirFx.start(star, payload);
        else if (star == com.selvitec.star.StarSkill.SEVEN_STARS) SevenStarsFx.start(star, payload);
        else if (star == com.selvitec.star.StarSkill.TESSERACT) TesseractFx.start(star, payload);
        else if (star == com.selvitec.star.StarSkill.GRAVITIA) GravitiaFx.start(star, payload);
        else StarFx.start(star, payload);
    }

    public static void add(SpellFx fx) {
        // Hard cap on concurrent effects: the oldest ones are evicted.
        while (ACTIVE.size() >= MAX_ACTIVE) {
            SpellFx old = ACTIVE.remove(0);
            old.onRemoved();
        }
        ACTIVE.add(fx);
    }

    public static void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        // With no level, every effect, label and shake is dropped, and the world sound is
        // restored.
        if (level == null) { clear(); return; }
        Iterator<SpellFx> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            SpellFx fx = iterator.next();
            fx.tick(minecraft, level);
            if (fx.finished()) {
                // The effect is unlinked before onRemoved, so the callback never sees itself in
                // ACTIVE.
                iterator.remove();
                fx.onRemoved();
            }
        }
        LABELS.removeIf(label -> ++label.age[0] > LABEL_LIFE);
        // Silence the world sound while any live effect asks for it.
        boolean hush = false;
        // This uses the camera from the last rendered frame.
        for (SpellFx fx : ACTIVE) hush |= fx.silencing(lastCamera);
        silence(hush);
        // 0.035 per tick takes full trauma of 1.0 back to zero in about 29 ticks.
        trauma = Math.max(0f, trauma - 0.035f); // shake decays every tick, effect or not
        CastTitles.tick();
    }

    public static void clear() {
        com.selvitec.client.cinematic.CutsceneDirector.clear();
        // The snapshot lets onRemoved callbacks touch ACTIVE without breaking this loop.
        for (SpellFx fx : List.copyOf(ACTIVE)) fx.onRemoved();
        ACTIVE.clear();
        LABELS.clear();
        CloudHoles.clear();
        silence(false);
        trauma = 0f;
        rumble = 0f;
    }

    private static void silence(boolean on) {
        // The master volume is refreshed only when the state flips, not on every tick.
        if (on != silenced) {
            silenced = on;
            Minecraft.getInstance().getSoundManager()
                    .refreshCategoryVolume(net.minecraft.sounds.SoundSource.MASTER);
        }
    }

    public static boolean silenced() {
        return silenced;
    }

    // The pose from the newest live effect cast by this entity that drives it, or null.
    public static CasterPose casterPose(int entityId, float partial) {
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            SpellFx fx = ACTIVE.get(i);
            if (fx.casterId() == entityId) {
                // A null pose falls through to older effects from the same caster.
                CasterPose pose = fx.casterPose(partial);
                if (pose != null) return pose;
            }
        }
        return null;
    }

    // The pose of an avatar's arms: its newest spell's, or else the one its held rifle left on the
    // render state.
    public static CasterPose casterPose(AvatarRenderState avatar, float partial) {
        CasterPose pose = casterPose(avatar.id, partial);
        RifleCasterPose rifle = avatar.getData(RifleCasterPose.CASTER_POSE);
        if (pose != null || rifle == null) return pose;
        return new CasterPose(rifle.getRightX(), rifle.getRightY(), rifle.getRightZ(),
                rifle.getLeftX(), rifle.getLeftY(), rifle.getLeftZ(), rifle.getWeight());
    }

    // Is any effect in flight?
    public static boolean active() {
        return !ACTIVE.isEmpty();
    }

    // The newest live effect of a skill, or null.
    public static SpellFx latest(com.selvitec.magic.Skill skill) {
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            if (ACTIVE.get(i).skill == skill) return ACTIVE.get(i);
        }
        return null;
    }

    // Kick the screen from a world-space source - amount scales 0..1, falls off with distance.
    public static void shake(net.minecraft.world.phys.Vec3 source, float amount, double range) {
        double distance = lastCamera.distanceTo(source);
        // Linear falloff: with range 10, a source 5 blocks away applies half the amount, and
        // anything at or past range applies none. Trauma is capped at 1.
        float falloff = (float) net.minecraft.util.Mth.clamp(1.0 - distance / range, 0.0, 1.0);
        trauma = Math.min(1.0f, trauma + amount * falloff);
    }

    public static void label(String text, net.minecraft.world.phys.Vec3 at, int color) {
        LABELS.add(new Label(text, at, color, new int[] {0}));
    }

    // Called once per frame with the view and projection matrices of this frame's post chain.
    public static void capture(org.joml.Matrix4f view, org.joml.Matrix4f projection) {
        com.selvitec.client.rifle.lib.client.render.PostFx.capture(view, projection);
        com.selvitec.client.star.gravitia.GravitiaScene.setMatrices(view, projection);
        CAPTURED_VIEW.set(view);
        CAPTURED_PROJECTION.set(projection);
        // Kept depth is dropped every frame. beforePostChain decides again whether to keep it.
        renderer.forgetKeptDepth();
    }

    // Called once per frame before the post chain: keeps the scene depth when improved transparency
    // is on and anything will need post-processing this frame.
    public static void beforePostChain() {
        if (Minecraft.getInstance().gameRenderer.useImprovedTransparency()
                && (com.selvitec.client.star.gravitia.GravitiaWorldPass.dataFor(Minecraft.getInstance()) != null
                || !ACTIVE.isEmpty() || trauma > 0f
                || com.selvitec.client.cinematic.CutsceneDirector.active()
                || com.selvitec.client.rifle.lib.client.render.PostFx.live()))
            renderer.keepSceneDepth();
    }

    // Post passes queued by live effects this frame, plus the world pass.
    public static void render(net.minecraft.world.phys.Vec3 camera, float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        lastCamera = camera;
        // project() and uv() only see matrices captured before the last render() call. Until then
        // they use the previous frame's basis.
        LAST_VIEW_PROJECTION.set(CAPTURED_PROJECTION).mul(CAPTURED_VIEW);
        com.selvitec.client.rifle.lib.client.render.PostFx.render(camera, partial);
        // The world pass is enlisted from world state, not from ACTIVE.
        float worldTime = ((minecraft.level == null ? 0L : minecraft.level.getGameTime() % 24000L)
                + partial) / 20f;
        com.selvitec.client.render.PostPass worldPass =
                com.selvitec.client.star.gravitia.GravitiaWorldPass.passFor(minecraft, lastCamera, worldTime);
        // Nothing in flight, no shake, no cutscene and no world pass: skip the post chain.
        if (ACTIVE.isEmpty() && trauma <= 0f && !com.selvitec.client.cinematic.CutsceneDirector.active()
                && worldPass == null) {
            // rumble is reset so applyShake does not keep shaking from a previous frame's effects.
            rumble = 0f;
            com.selvitec.client.star.gravitia.GravitiaScene.update(partial);
            return;
        }
        Frame frame = new Frame(minecraft, partial, lastCamera);
        List<PostPass> passes = new ArrayList<>();
        if (worldPass != null) passes.add(worldPass);
        SCREEN.reset();
        for (SpellFx fx : ACTIVE) {
            // Skip effects whose focus is out of their range from the camera.
            if (fx.focus().distanceTo(lastCamera) > fx.range()) continue;
            fx.passes(frame, passes);
            fx.screen(frame, SCREEN);
        }
        // rumble keeps the effects' raw shake for applyShake before SCREEN.shake is mixed with
        // trauma. Shake 1 and trauma 1 give min(1, 0.4 + 0.35) = 0.75.
        rumble = SCREEN.shake;
        SCREEN.shake = Math.min(1f, SCREEN.shake * 0.4f + trauma * trauma * 0.35f);
        if (!passes.isEmpty() || !SCREEN.idle()) {
            float time = ((minecraft.level == null ? 0L : minecraft.level.getGameTime() % 24000L)
                    + partial) / 20f;
            renderer.render(passes, SCREEN, CAPTURED_PROJECTION, CAPTURED_VIEW, time);
        }
        com.selvitec.client.star.gravitia.GravitiaScene.update(partial);
    }

    // Rotates the pose by the cutscene roll and the current screen shake.
    public static void applyShake(PoseStack poseStack, float partial) {
        float roll = com.selvitec.client.cinematic.CutsceneDirector.roll();
        if (Math.abs(roll) > 1.0e-3f) poseStack.rotateDegrees(Axis.ZP, roll);
        // trauma is squared, so small kicks stay gentle: trauma 0.5 with rumble 0.4 gives 0.25 +
        // 0.1 = 0.35.
        float strength = trauma * trauma + rumble * 0.25f; // trauma punches harder than the quiet rumble
        if (strength <= 1.0e-4f) return;
        // nanoTime is wrapped to a 100-second window so the float keeps enough precision for the
        // sine phases. The shake phase jumps once per wrap.
        float time = (System.nanoTime() % 100_000_000_000L) / 1.0e9f;
        // summed sines keep the shake from looking mechanical
        float yaw = (float) (Math.sin(time * 37.0) * 0.6 + Math.sin(time * 61.0) * 0.4) * 2.6f * strength;
        float pitch = (float) (Math.sin(time * 43.0 + 1.3) * 0.6 + Math.sin(time * 71.0) * 0.4) * 2.2f * strength;
        float trauRoll = (float) Math.sin(time * 29.0 + 0.7) * 3.0f * strength;
        poseStack.rotateDegrees(Axis.ZP, trauRoll);
        poseStack.rotateDegrees(Axis.XP, pitch);
        poseStack.rotateDegrees(Axis.YP, yaw);
    }

    // Effects that draw into the film HUD layer.
    public interface FilmHud {
        void filmHud(GuiGraphicsExtractor graphics, Frame frame);
    }

    // Film HUD layer: drawn by effects implementing FilmHud; use hud() for the regular layer.
    public static void renderFilmHud(GuiGraphicsExtractor graphics, float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        Frame frame = new Frame(minecraft, partial, lastCamera);
        GravitiaScene.drawFlash(graphics);
        Overlay.begin(graphics);
        for (SpellFx fx : ACTIVE) if (fx instanceof FilmHud film) film.filmHud(graphics, frame);
        Overlay.end(graphics);
    }

    public static void renderHud(GuiGraphicsExtractor graphics, float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        Frame frame = new Frame(minecraft, partial, lastCamera);
        GravitiaScene.drawFlash(graphics);
        Overlay.begin(graphics);
        for (SpellFx fx : ACTIVE) fx.hud(graphics, frame);
        Overlay.end(graphics); // one overlay frame for every effect's HUD
        for (Label label : LABELS) {
            // Labels drift up 0.03 blocks per tick, about 1.35 blocks over a full life.
            float[] screen = project(label.at.add(0, label.age[0] * 0.03, 0), graphics);
            if (screen == null) continue;
            // Labels stay opaque until age 25, then fade linearly to zero at 45: age 35 gives
            // alpha 127. Below 8 the text is skipped.
            int alpha = (int) (255 * net.minecraft.util.Mth.clamp(1.0 - (label.age[0] - 25) / 20.0, 0.0, 1.0));
            if (alpha < 8) continue;
            int width = minecraft.font.width(label.text);
            graphics.text(minecraft.font, label.text, (int) screen[0] - width / 2, (int) screen[1],
                    (alpha << 24) | (label.color & 0xffffff), true);
        }
    }

    // Project a world point to screen GUI coordinates with the last known camera basis - for HUD elements
    // that must sit on moving 3D objects. null when behind the camera.
    public static float[] project(net.minecraft.world.phys.Vec3 world, GuiGraphicsExtractor graphics) {
        // The captured matrices are applied to the point relative to the camera, not to its
        // absolute world position.
        net.minecraft.world.phys.Vec3 rel = world.subtract(lastCamera);
        org.joml.Vector4f clip = LAST_VIEW_PROJECTION.transform(
                new org.joml.Vector4f((float) rel.x, (float) rel.y, (float) rel.z, 1f));
        // A w at or below 0.05 means the point is behind or almost on the camera plane. Dividing
        // by it would flip or blow up the coordinates.
        if (clip.w <= 0.05f) return null;
        float x = (clip.x / clip.w * 0.5f + 0.5f) * Overlay.width(graphics);
        // GUI y grows downward, so the normalised y is flipped. uv() leaves y unflipped.
        float y = (1f - (clip.y / clip.w * 0.5f + 0.5f)) * Overlay.height(graphics);
        return new float[] {x, y};
    }

    // Project a world point to [0,1] screen UV with the last known camera basis, clamped to the
    // screen; points behind the camera map to the centre.
    public static float[] uv(net.minecraft.world.phys.Vec3 world) {
        net.minecraft.world.phys.Vec3 rel = world.subtract(lastCamera);
        org.joml.Vector4f clip = LAST_VIEW_PROJECTION.transform(
                new org.joml.Vector4f((float) rel.x, (float) rel.y, (float) rel.z, 1f));
        if (clip.w <= 0.05f) return new float[] {0.5f, 0.5f};
        return new float[] {
                net.minecraft.util.Mth.clamp(clip.x / clip.w * 0.5f + 0.5f, 0f, 1f),
                net.minecraft.util.Mth.clamp(clip.y / clip.w * 0.5f + 0.5f, 0f, 1f)};
    }

    public static net.minecraft.world.phys.Vec3 camera() {
        return lastCamera;
    }

    // A copy of the last captured view-projection (projection * view).
    public static org.joml.Matrix4f viewProjection() {
        // A fresh matrix each call, so callers cannot alter the captured ones.
        return new org.joml.Matrix4f(CAPTURED_PROJECTION).mul(CAPTURED_VIEW);
    }

    // === Shader management ===
    public static boolean warmShader(String name) {
        return renderer.warm(name);
    }

    public static void reloadShaders() {
        renderer.clearPrograms();
        GravitiaScene.reload();
    }

    public static void requestTexture(String spec) {
        renderer.requestTexture(spec);
    }

}
