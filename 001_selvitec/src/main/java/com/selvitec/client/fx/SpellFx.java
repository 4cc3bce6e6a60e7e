package com.selvitec.client.fx;

import com.selvitec.client.cinematic.Subject;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.magic.Skill;
import com.selvitec.magic.SkillSet;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.spell.SpellUtil;

import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * One live spell effect on the client, built from the cast's {@link SpellFxPayload} and ticked by {@link FxManager}.
 * Subclasses script their particles and sounds in {@link #onTick}, and add post passes, screen effects and HUD per
 * frame; this base holds the cast's data and the easing and particle helpers they share.
 */
public abstract class SpellFx {
    /** The skill cast; {@link FxManager#latest} compares it by identity. */
    public final Skill skill;
    protected final Vec3 origin;
    protected final Vec3 target;
    protected final long seed;
    /** The seed folded into 0..1, for shaders. */
    protected final float seedF;
    /** Seeded by the cast, so every client scatters the same particles. */
    protected final Random random;
    /** Ticks since the effect started. */
    protected int age;
    private final int casterId;
    private final float yaw;

    protected SpellFx(SpellFxPayload payload) {
        this.skill = SkillSet.byIndex(payload.spell());
        this.casterId = payload.casterId();
        this.origin = new Vec3(payload.ox(), payload.oy(), payload.oz());
        this.target = new Vec3(payload.tx(), payload.ty(), payload.tz());
        this.yaw = payload.yaw();
        this.seed = payload.seed();
        this.seedF = (this.seed >>> 40) / (float) (1L << 24);
        this.random = new Random(this.seed);
    }

    /** Runs one tick of the script, then ages the effect. */
    void tick(Minecraft minecraft, ClientLevel level) {
        this.onTick(minecraft, level, this.age);
        this.age++;
    }

    protected abstract void onTick(Minecraft minecraft, ClientLevel level, int age);

    /** Ticks the effect lives: the skill's duration unless a subclass lingers longer. */
    protected int duration() {
        return this.skill.duration();
    }

    public boolean finished() {
        return this.age > this.duration();
    }

    /** Called once when the effect leaves the manager: stop what it started. */
    protected void onRemoved() {
    }

    public int casterId() {
        return this.casterId;
    }

    public int age() {
        return this.age;
    }

    /** The caster's raised arms for this frame, or null to leave them alone. */
    CasterPose casterPose(float partial) {
        return null;
    }

    /** Whether world sound is hushed for a listener at this camera position. */
    boolean silencing(Vec3 camera) {
        return false;
    }

    /** Where the effect is centred, for its range gate. */
    public Vec3 focus() {
        return this.target;
    }

    /** Beyond this distance from the camera the effect adds no passes or screen effects. */
    public double range() {
        return 1024.0;
    }

    public void passes(Frame frame, List<PostPass> out) {
    }

    public void screen(Frame frame, ScreenFx screen) {
    }

    public void hud(GuiGraphicsExtractor graphics, Frame frame) {
    }

    /** A cutscene subject for this cast: the caster's live feet, the target, and the direction the caster faced. */
    public Subject subject() {
        // Minecraft's yaw: 0 faces +Z and 90 faces -X.
        final double radians = Math.toRadians(this.yaw);
        final Vec3 forward = new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
        final Vec3 aim = this.target;
        return new Subject() {
            @Override
            public Vec3 feet(float partialTick) {
                final Entity caster = caster(Minecraft.getInstance().level);
                return caster != null ? caster.getPosition(partialTick) : SpellFx.this.origin;
            }

            @Override
            public Vec3 target() {
                return aim;
            }

            @Override
            public Vec3 forward() {
                return forward;
            }
        };
    }

    /** Age plus the frame's partial tick. */
    protected float ticks(Frame frame) {
        return this.age + frame.partial();
    }

    /** Rises smoothly over a..b, holds, and falls over c..d; a zero-length edge is a step. */
    protected static float window(float t, float a, float b, float c, float d) {
        return StarPath.window(t, a, b, c, d);
    }

    protected static ParticleOptions dust(int rgb, float size) {
        return SpellUtil.dust(rgb, size);
    }

    /** A normally distributed offset with this spread. */
    protected double gauss(double spread) {
        return this.random.nextGaussian() * spread;
    }

    /** A particle that shows however far the camera is, as these effects are seen from far away. */
    protected void particle(ClientLevel level, ParticleOptions options, Vec3 at, double vx, double vy, double vz) {
        level.addAlwaysVisibleParticle(options, true, at.x, at.y, at.z, vx, vy, vz);
    }

    /** The caster's position, or the cast origin when the caster is not in this level. */
    protected Vec3 casterPos(ClientLevel level) {
        final Entity caster = caster(level);
        return caster != null ? caster.position() : this.origin;
    }

    private Entity caster(ClientLevel level) {
        return level == null ? null : level.getEntity(this.casterId);
    }

    /**
     * Plays a hand-drawn impact sequence: one drawing of {@code frames} every {@code drawing} seconds from
     * {@code t = 0}, anchored on the screen where {@code at} is seen.
     */
    protected static void impactSequence(ScreenFx screen, float t, Vec3 at, float strength, float drawing, int[] frames) {
        final int index = (int) (t / drawing);
        if (t < 0f || index >= frames.length) return;
        final float[] uv = FxManager.uv(at);
        screen.addImpact(strength, frames[index], uv[0], uv[1]);
    }

    /** The world stops: colour drains and contrast rises with {@code strength}; {@code hold} folds in the held image. */
    protected static void stoppedWorld(ScreenFx screen, float strength, float hold) {
        if (strength <= 0f) return;
        screen.desaturate = Math.max(screen.desaturate, strength);
        screen.contrast = Math.max(screen.contrast, strength * 0.5f);
        screen.afterimage = Math.max(screen.afterimage, hold);
    }
}
