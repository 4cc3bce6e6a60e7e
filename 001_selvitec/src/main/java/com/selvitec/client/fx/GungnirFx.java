package com.selvitec.client.fx;

import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.cinematic.GungnirCutscenes;
import com.selvitec.client.cinematic.GungnirFilm;
import com.selvitec.client.cinematic.Subject;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.client.render.Uniforms;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.registry.SelvitecSounds;
import com.selvitec.star.StarSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Gungnir: a marked target, a countdown, then an impact whose shockwave rolls out over the ground and
 * leaves a spire standing in the crater. The caster watches it as a cutscene; everyone else sees the
 * live effect.
 */
public final class GungnirFx extends SpellFx implements GungnirFilm, FxManager.FilmHud {
    /* Live ticks of the effect. */
    static final int PRESS = 7, MARK = 9;
    static final int ENTRY = 290;
    static final int IMPACT = 322;
    /** Start of the countdown, and the length of the incoming stretch before impact. */
    static final int COUNTDOWN = 29, INCOMING = 22;
    /** The held hum starts here. */
    static final int HUM = 372;
    private static final int EMBER = 0xFF5A1F;
    private static final int EMBER_HOT = 0xFFA060;

    public final double scale;
    private final double spireScale;
    /** Radius of the shockwave in blocks. */
    public final float R;
    /** Whether the local player cast this effect. */
    public final boolean mine;
    /** Sounds played for the cutscene; stopped when it is left early or at the entry tick. */
    private final List<SoundInstance> filmSounds = new ArrayList<>();
    /** Whether the cutscene was ever watched. */
    private boolean filmed;
    /** Tick at which the boom was heard; -1 before. */
    private int boomed = -1;
    /** Ticks after impact at which the boom is heard while the cutscene is watched. */
    static final int FILM_BOOM = 19;
    /** Length of one drawing at 12 fps, in seconds. */
    private static final float DRAWING = 0.083333336F;
    /** Drawing sequence for the silent stretch after impact. */
    private static final int[] SILENT = {17, 20, 15, 18, 19, 20, 16, 0, 18, 17, 20, 6, 15, 19};
    /** Drawing sequence for the boom. */
    private static final int[] RINGING = {20, 16, 18, 20, 15, 19, 17, 20, 1, 18, 15};
    static final int RELEASE_LEAD = 5;
    /**
     * Captured once, so every later subject() call returns this same instance for the cutscene's
     * weight and time lookups.
     */
    private final Subject subject = super.subject();

    GungnirFx(SpellFxPayload p) {
        super(p);
        var mc = Minecraft.getInstance();
        this.scale = 1.0;
        this.spireScale = 1.0;
        // With scale 1 this is 400 blocks.
        this.R = (float) (400.0 * scale);
        this.mine = mc.player != null && mc.player.getId() == p.casterId();
    }

    @Override
    public double scale() {
        return scale;
    }

    @Override
    public float radius() {
        return R;
    }

    /** Radius of the spire. */
    double spireR() {
        return 6.5 * spireScale;
    }

    /** Radius of the crater around the spire. */
    double craterR() {
        return 88.0 * scale;
    }

    /** The shockwave's radius at a tick: zero up to impact, then growing with the 0.6 power of time. */
    double front(double t) {
        // With R = 400 the front is 400 blocks at IMPACT + 36 and about 174 blocks at IMPACT + 9.
        // Its speed falls off over time.
        return t <= IMPACT ? 0.0 : R * Math.pow((t - IMPACT) / 36.0, 0.6);
    }

    /** The tick at which the shockwave reaches a distance; the inverse of {@link #front}. */
    private double reachedAt(double distance) {
        // Inverse of front: a distance of R gives IMPACT + 36. Negative distances clamp to 0 and
        // give IMPACT. The result is a fractional tick.
        return IMPACT + 36.0 * Math.pow(Math.max(distance, 0.0) / R, 1.0 / 0.6);
    }

    public static void start(StarSkill skill, SpellFxPayload p) {
        GungnirFx fx = new GungnirFx(p);
        FxManager.add(fx);
        // A caster whose cutscenes are not automatic gets neither the cutscene nor the cast
        // titles.
        if (fx.mine && CutsceneDirector.automatic()) {
            CutsceneDirector.play(GungnirCutscenes.gungnir(fx.subject(), fx));
        } else if (!fx.mine) {
            CastTitles.show(skill, false, fx.focus());
        }
    }

    @Override
    protected int duration() {
        // Matches the 1222 upper bound used by worldPass and the final fades.
        return 1222;
    }

    @Override
    public Subject subject() {
        return subject;
    }

    boolean inFilm() {
        // The effect counts as in the cutscene only while its weight is above one half.
        return CutsceneDirector.weight(subject) > 0.5f;
    }

    /** Cutscene time for this effect. */
    float filmTime(float partial) {
        return CutsceneDirector.time(subject, partial);
    }

    Vec3 target() {
        return target;
    }

    /** The point on the shockwave's rim toward a position, raised by its height above the target up to
     *  80 blocks. */
    Vec3 edgeToward(Vec3 from) {
        Vec3 d = new Vec3(from.x - target.x, 0, from.z - target.z);
        double h = d.length();
        // Below 1e-3 blocks the camera counts as over the target, which avoids dividing by a zero
        // length. The horizontal reach is capped at R and the lift at 0..80 blocks.
        return h < 1e-3 ? target
                : target.add(d.scale(Math.min(h, R) / h)).add(0, Math.min(Math.max(from.y - target.y, 0), 80), 0);
    }

    /** The tick at which the boom reaches a ground distance: the shockwave's arrival within 1.3 radii,
     *  then 17 blocks per tick beyond that. */
    double boomTick(double distance) {
        double rim = R * 1.3;
        // With R = 400 the rim is 520 blocks and is reached about 55.7 ticks after impact, near
        // tick 377.7. Beyond it the boom moves at 17 blocks per tick, so 1000 blocks away it lands
        // near tick 377.7 + 480 / 17 ≈ 406.
        return distance <= rim ? reachedAt(distance) : reachedAt(rim) + (distance - rim) / 17.0;
    }

    private SoundInstance sound(SoundEvent sfx, Vec3 at, float vol, boolean d) {
        SoundInstance s;
        if (d) {
            // Cutscene sounds play without attenuation and are kept so they can be stopped.
            s = new SimpleSoundInstance(sfx.location(), SoundSource.PLAYERS, Math.min(1f, vol), 1f,
                    SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
            filmSounds.add(s);
        } else {
            // Volume is multiplied by 16 because, with linear attenuation, volume above 1 widens
            // the audible range instead of making the sound louder.
            s = new SimpleSoundInstance(sfx.location(), SoundSource.PLAYERS, vol * 16f, 1f,
                    SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.LINEAR, at.x, at.y, at.z, false);
        }
        Minecraft.getInstance().getSoundManager().play(s);
        return s;
    }

    /** A sound heard at the listener without attenuation. */
    private void ears(SoundEvent sfx, float vol) {
        ears(sfx, vol, 1f);
    }

    /** {@link #ears} with a pitch. */
    private void ears(SoundEvent sfx, float vol, float pitch) {
        // Relative at the origin with no attenuation, so it plays at the listener. These sounds
        // are not kept in filmSounds, so stopFilmSounds never cuts them.
        SoundInstance s = new SimpleSoundInstance(sfx.location(), SoundSource.PLAYERS, Math.min(1f, vol), pitch,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        Minecraft.getInstance().getSoundManager().play(s);
    }

    private void stopFilmSounds() {
        for (SoundInstance s : filmSounds) Minecraft.getInstance().getSoundManager().stop(s);
        filmSounds.clear();
    }

    @Override
    protected void onRemoved() {
        stopFilmSounds();
    }

    private Vec3 ground(ClientLevel level, double x, double z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(x), Mth.floor(z));
        // An empty column falls back to the target's height.
        return new Vec3(x, y <= level.getMinY() ? target.y : y, z);
    }

    @Override
    protected void onTick(Minecraft mc, ClientLevel level, int t) {
        boolean d = inFilm();
        filmed |= d;
        // Leaving the cutscene before the entry tick stops its sounds.
        if (filmed && !d && !filmSounds.isEmpty() && t < ENTRY) stopFilmSounds();
        Vec3 casterPos = casterPos(level);
        Vec3 cam = FxManager.camera();
        Vec3 near = edgeToward(cam);
        double dist = Math.hypot(cam.x - target.x, cam.z - target.z);
        // True when the camera is within 2000 blocks of the target. It gates the hush and crack
        // sounds outside the cutscene.
        boolean far = dist < 2000.0;
        if (t == 0) {
            // Only the caster's client can start the cutscene in start, so only it loads the
            // cutscene's samplers.
            if (mine) GungnirPath.SAMPLERS.values().forEach(FxManager::requestTexture);
            sound(SelvitecSounds.STAR_ARM, casterPos, 0.8f, d);
        }
        if (t == PRESS) sound(SelvitecSounds.STAR_PRESS, casterPos, 0.9f, d);
        if (t == MARK) {
            sound(SelvitecSounds.GUNGNIR_MARK, d ? target : near, 1f, d);
            for (int i = 0; i < 50; i++) {
                particle(level, dust(i % 3 == 0 ? 0xFFD2B0 : EMBER, 1f),
                        target.add(0, 0.2, 0), gauss(0.3),
                        0.1 + random.nextDouble() * 0.5, gauss(0.3));
            }
        }
        if (t == COUNTDOWN && !d) {
            sound(SelvitecSounds.GUNGNIR_COUNTDOWN, near, 1f, false);
        }
        // Cutscene sound cues.
        if (d) {
            if (t == 44) sound(SelvitecSounds.GUNGNIR_ASCENT, target, 1f, true);
            if (t == 124) sound(SelvitecSounds.GUNGNIR_RING, target, 1f, true);
            if (t == 146) sound(SelvitecSounds.GUNGNIR_LOAD, target, 1f, true);
            if (t == 168) sound(SelvitecSounds.GUNGNIR_SPIN, target, 1f, true);
            if (t == 247) sound(SelvitecSounds.GUNGNIR_RELEASE, target, 1f, true);
            if (t == 256) sound(SelvitecSounds.GUNGNIR_FLIGHT, target, 1f, true);
        }

        if (t >= MARK && t < IMPACT) {
            // Dust rising from the mark.
            for (int i = 0; i < 3; i++) {
                particle(level, dust(i == 0 ? 0xFFE2C8 : EMBER, 0.6f + random.nextFloat() * 0.5f),
                        target.add(gauss(0.25), 0.1, gauss(0.25)),
                        gauss(0.08), 0.05 + random.nextDouble() * 0.25, gauss(0.08));
            }
        }

        if (t == ENTRY) {
            stopFilmSounds();
            if (d || far) ears(SelvitecSounds.GUNGNIR_HUSH, d ? 1f : (float) Mth.clamp(1.2 - dist / 2000.0, 0.3, 1.0));
        }
        if (t == ENTRY + 30) {
            CloudHoles.hole(target, level.getGameTime(), 2L, R * 1.6, seedF);
        }
        if (t > IMPACT - 40 && t < IMPACT) {
            // Dust lifting inside the radius, ramping up to the impact.
            float k = (t - IMPACT + 40) / 40f;
            // k goes from 0 to about 1 over the last 40 ticks. At IMPACT − 20 it is 0.5, giving 6
            // particles per tick.
            for (int i = 0; i < (int) (26 * k * k); i++) {
                // The square root of a uniform value spreads the points evenly over the disc's
                // area instead of bunching them at the centre.
                double a = random.nextDouble() * Math.PI * 2, d2 = Math.sqrt(random.nextDouble()) * R;
                Vec3 gp = ground(level, target.x + Math.cos(a) * d2, target.z + Math.sin(a) * d2);
                particle(level, dust(0xB8A8A0, 1.4f), gp.add(0, 0.4, 0), 0, 0.2 + random.nextDouble() * 0.4, 0);
            }
        }
        if (t == IMPACT) {
            if (d || far) ears(SelvitecSounds.GUNGNIR_CRACK, d ? 1f : 0.8f);
            for (int i = 0; i < 300; i++) {
                double a = random.nextDouble() * Math.PI * 2, up = 1 + random.nextDouble() * 4.0;
                double out = 0.5 + random.nextDouble() * 2.0;
                particle(level, dust(i % 3 == 0 ? 0xFFF0E0 : i % 3 == 1 ? EMBER_HOT : EMBER,
                                2f + random.nextFloat() * 2f),
                        target.add(gauss(3.0), random.nextDouble() * 8.0, gauss(3.0)),
                        Math.cos(a) * out, up, Math.sin(a) * out);
            }
        }

        if (t >= IMPACT && t < IMPACT + 56) {
            ringTick(level, t);
        }
        // In the cutscene the boom lands at a fixed tick; otherwise when the shockwave reaches the camera.
        double boomAt = d ? IMPACT + FILM_BOOM : boomTick(dist);
        // The boom fires once: boomed is set on the first qualifying tick, and nothing is heard or
        // shaken beyond 4000 blocks.
        if (boomed < 0 && t >= IMPACT && t >= boomAt && dist < 4000.0) {
            boomed = t;
            // Volume is full within 480 blocks, falls linearly, and has a floor of 0.35 from about
            // 1520 blocks. The camera shake scales with the same value.
            float v = (float) Mth.clamp(1.3 - dist / 1600.0, 0.35, 1.0);
            ears(SelvitecSounds.GUNGNIR_BOOM, d ? 1f : v);
            FxManager.shake(cam, 2.4f * v, 4000.0);
        }
        if (boomed >= 0 && t == boomed + 2) {
            // Wind follows the boom 2 ticks later. Its volume reaches the 0.2 floor at 900 blocks.
            ears(SelvitecSounds.GUNGNIR_WIND, d ? 1f : (float) Mth.clamp(1.2 - dist / 900.0, 0.2, 1.0));
        }
        if (t == HUM) {
            // The hum sits on the spire at the camera's height, clamped to 300 blocks above the target.
            Vec3 ear = new Vec3(target.x, Math.min(Math.max(cam.y, target.y), target.y + 300.0), target.z);
            sound(SelvitecSounds.GUNGNIR_HUM, d ? target : ear, d ? 1f : 0.9f, d);
        }

        if (t > IMPACT && t < IMPACT + 800) afterTick(level, t);
    }

    /** Debris and dust thrown up where the shockwave front passes, mostly on the side facing the camera. */
    private void ringTick(ClientLevel level, int t) {
        double r0 = front(t);
        if (r0 > R * 1.4) return;
        Vec3 cam = FxManager.camera();
        double seen = Math.atan2(cam.z - target.z, cam.x - target.x);
        for (int i = 0, n = t == IMPACT ? 60 : 90; i < n; i++) {
            // Two of every three debris angles are drawn around the camera's bearing from the
            // target, with a spread of about half a radian, so most of the front's debris faces
            // the viewer; the rest fall anywhere on the circle.
            double a = i % 3 == 0 ? random.nextDouble() * Math.PI * 2 : seen + gauss(0.5);
            double rr = r0 * (0.96 + random.nextDouble() * 0.06);
            Vec3 gp = ground(level, target.x + Math.cos(a) * rr, target.z + Math.sin(a) * rr);
            BlockState state = level.getBlockState(BlockPos.containing(gp.x, gp.y - 0.5, gp.z));
            double out = 0.8 + random.nextDouble() * 1.4;
            if (!state.isAir() && i % 2 == 0) {
                particle(level, new BlockParticleOption(ParticleTypes.BLOCK, state), gp.add(0, 0.4, 0),
                        Math.cos(a) * out, 0.3 + random.nextDouble() * 0.9, Math.sin(a) * out);
            }
            particle(level, dust(random.nextFloat() < 0.25f ? 0xD8C8B8 : 0x8A7E74, 2.2f + random.nextFloat() * 1.6f),
                    gp.add(0, random.nextDouble() * 4.0, 0),
                    Math.cos(a) * out * 0.7, 0.05 + random.nextDouble() * 0.25, Math.sin(a) * out * 0.7);
        }
    }

    private void afterTick(ClientLevel level, int t) {
        // Falls linearly from 1 at impact toward 0 at IMPACT + 800. At IMPACT + 60 it is 0.925,
        // giving 55 embers.
        float life = 1.0f - (t - IMPACT) / 800f;
        // Embers falling over the impact area.
        if (t < IMPACT + 120) {
            for (int j = 0; j < (int) (60 * life); j++) {
                double a = random.nextDouble() * Math.PI * 2;
                double rr = Math.sqrt(random.nextDouble()) * R * 0.6;
                Vec3 p = new Vec3(target.x + Math.cos(a) * rr, target.y + 40 + random.nextDouble() * 120,
                        target.z + Math.sin(a) * rr);
                particle(level, dust(random.nextBoolean() ? EMBER : EMBER_HOT, 0.6f + random.nextFloat() * 0.5f),
                        p, gauss(0.05), -0.2 - random.nextDouble() * 0.3, gauss(0.05));
            }
        }
        // Dust rising from the crater floor between the spire and the rim.
        for (int j = 0; j < (int) (10 * life) + 1; j++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Max(1, …) keeps the range positive if the crater is not wider than the spire plus 2.
            double rr = spireR() + 2 + random.nextDouble() * Math.max(1, craterR() - spireR() - 2);
            Vec3 gp = ground(level, target.x + Math.cos(a) * rr, target.z + Math.sin(a) * rr);
            particle(level, dust(0x5A504C, 2.6f + random.nextFloat() * 1.4f), gp.add(0, 0.5, 0),
                    gauss(0.02), 0.08 + random.nextDouble() * 0.12, gauss(0.02));
        }
        // Sparks off one of the spire's four corners at a random height, every third tick.
        if (t % 3 == 0) {
            double h = target.y + random.nextDouble() * 260;
            // Angles of 45°, 135°, 225° and 315°: the diagonals from the centre of the target
            // block.
            double a = random.nextInt(4) * Math.PI * 0.5 + Math.PI / 4;
            double rr = spireR() - 0.2;
            Vec3 s = new Vec3(Mth.floor(target.x) + 0.5 + Math.cos(a) * rr, h,
                    Mth.floor(target.z) + 0.5 + Math.sin(a) * rr);
            for (int i = 0; i < 6; i++) {
                particle(level, dust(i % 2 == 0 ? EMBER_HOT : EMBER, 0.5f), s,
                        Math.cos(a) * 0.15 + gauss(0.05), gauss(0.05), Math.sin(a) * 0.15 + gauss(0.05));
            }
        }
    }

    @Override
    public void passes(Frame frame, List<PostPass> out) {
        float t = ticks(frame);
        float ft = filmTime(frame.partial());
        float w = CutsceneDirector.weight(subject);
        // A NaN film time means the cutscene has no time for this subject, and the film effects
        // are skipped.
        boolean d = !Float.isNaN(ft) && w > 1e-3f;
        float cover = d ? GungnirPath.cover(ft) * w : 0.0f;
        // The world pass runs until the cutscene's space pass covers the screen fully.
        if (cover < 0.999f) worldPass(frame, out, t);
        if (cover > 0.001f) {
            float wt = seedF;
            out.add(new PostPass("gungnir_space",
                    u -> {
                        GungnirPath.SAMPLERS.forEach(u::texture);
                        GungnirPath.spaceUniforms(ft, cover, wt, sink(u));
                    }));
            if (GungnirPath.mech(ft)) {
                out.add(new PostPass("gungnir_mech", u -> GungnirPath.mechUniforms(ft, wt, sink(u))));
            }
        }
    }

    /** Bridges {@link GungnirPath}'s uniform sink to a uniform set, by the value's length. */
    private static BiConsumer<String, float[]> sink(Uniforms u) {
        return (name, v) -> {
            switch (v.length) {
                case 1 -> u.f1(name, v[0]);
                case 2 -> u.f2(name, v[0], v[1]);
                case 3 -> u.f3(name, v[0], v[1], v[2]);
                case 4 -> u.f4(name, v[0], v[1], v[2], v[3]);
                // Any length other than 1 to 4, including an empty array, goes to vec4s.
                default -> u.vec4s(name, v);
            }
        };
    }

    private void worldPass(Frame frame, List<PostPass> out, float t) {
        // Returns nothing before tick 8 and after tick 1222, the effect's duration.
        if (t < 8f || t > 1222f) return;
        ClientLevel level = frame.minecraft().level;
        float mark = window(t, MARK, MARK + 1.5f, IMPACT - 22f, IMPACT - 4f);
        // Goes from 0 to 1 over the INCOMING ticks before impact. At tick 311 it is 0.5.
        float zone = t >= IMPACT - INCOMING && t < IMPACT ? (t - (IMPACT - INCOMING)) / INCOMING : 0f;
        float seconds = t >= IMPACT ? (t - IMPACT) / 20f : -1f;
        float wave = (float) front(t);
        float canopy = window(t, IMPACT + 1, IMPACT + 6, IMPACT + 200, IMPACT + 320);
        float pulses = window(t, MARK, MARK + 12, ENTRY + 2f, ENTRY + 10f);
        float lock = (float) pulsePhase(t);
        // Eases in over 3 ticks, then decays with a 700-tick time constant.
        float mechHeat = t < IMPACT ? 0f : (float) Math.exp(-(t - IMPACT) / 700.0)
                * smooth((t - IMPACT) / 3f);
        float medallion = t < IMPACT + 3 ? 0f : window(t, IMPACT + 3, IMPACT + 30, 1142f, 1222f);
        float cometa = t < IMPACT ? 0f : smooth((t - IMPACT) / 4f) * (float) Math.exp(-(t - IMPACT) / 160.0);
        float obelisk = window(t, IMPACT + 2, IMPACT + 20, IMPACT + 500, IMPACT + 800);
        // Telemetry snaps in at impact and fades out over the last four seconds.
        float telemetry = t < IMPACT ? 0f : window(t, IMPACT, IMPACT + 0.5f, 1142f, 1222f);
        float shells = t < IMPACT ? 0f : window(t, IMPACT, IMPACT + 0.5f, IMPACT + 70, IMPACT + 110);
        float schem = t < IMPACT ? 0f : window(t, IMPACT + 0.4f, IMPACT + 1.6f, IMPACT + 16, IMPACT + 30);
        float focus = 0f;
        Vec3 spireView = frame.rel(target);
        double camY = frame.camera().y;
        float yTop = (float) ((level != null ? level.getMaxY() : 320) - camY);
        // A floor 108·scale blocks below the target block, minus one, relative to the camera.
        float yFloor = (float) (Mth.floor(target.y) - 1 - 108.0 * scale - camY);
        float wt = t / 20f;
        float wp = seedF;
        out.add(new PostPass("gungnir_world",
                u -> {
                    u.v3("Target", spireView);
                    u.f4("P0", wt, wp, mark, zone);
                    u.f4("P1", seconds, wave, R, canopy);
                    u.f4("P2", pulses, lock, (float) spireView.y, mechHeat);
                    u.f4("P3", medallion, cometa, focus, obelisk);
                    u.f4("P4", yTop, yFloor, (float) spireR(), 1f);
                    u.f4("P5", telemetry, shells, schem, (float) scale);
                }));
    }

    /** Phase of the countdown pulses: accelerating from the countdown start to the entry tick, with
     *  integer crossings as pulses. */
    static double pulsePhase(double t) {
        if (t < COUNTDOWN) return 0;
        double span = (ENTRY - COUNTDOWN) / 20.0;
        double s = Math.min(t - COUNTDOWN, ENTRY - COUNTDOWN) / 20.0;
        double k = s / span;
        // The pulse rate is the derivative, 0.6 + 3.4·k² per second, rising from 0.6 to 4.0. With
        // span = (290 − 29) / 20 = 13.05 s the phase ends at 0.6·13.05 + 3.4·13.05/3 ≈ 22.6, about
        // 22 pulses, and holds there after ENTRY because s is clamped.
        return 0.6 * s + 3.4 * span * k * k * k / 3.0;
    }

    static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        // Smoothstep on the clamped input: 0.5 maps to 0.5, and the slope is zero at both ends.
        return x * x * (3 - 2 * x);
    }

    @Override
    public void screen(Frame frame, ScreenFx fx) {
        float t = ticks(frame);
        float ft = filmTime(frame.partial());
        float w = CutsceneDirector.weight(subject);
        boolean d = !Float.isNaN(ft) && w > 1e-3f;
        if (d) filmScreen(fx, ft, w);
        // Once the cutscene mostly covers the screen, the live screen effects are skipped.
        if (d && GungnirPath.cover(ft) > 0.5f) return;
        // Live effects weaken with distance from the shockwave's rim.
        double far = frame.camera().distanceTo(edgeToward(frame.camera()));
        // At the rim the effects are full. They fade linearly to a floor of 0.2 at 960 blocks or
        // more.
        float farK = d ? 1f : (float) Mth.clamp(1.0 - far / 1200.0, 0.2, 1.0);
        // Tension before impact: vignette, aberration and zoom blur.
        if (t > IMPACT - INCOMING && t < IMPACT) {
            float k = smooth((t - IMPACT + 22) / 22f);
            fx.addVignette(0x0A0200, k * 0.55f * farK);
            fx.aberration = Math.max(fx.aberration, k * k * 0.35f * farK);
            fx.zoomBlur = Math.max(fx.zoomBlur, k * k * k * 0.25f * farK);
        }
        float since = (t - IMPACT) / 20f;
        if (since >= 0f && since < 6f) {
            // The silent stretch after impact, stepped at 12 fps.
            float lap = since - 0.05f;
            // SILENT lasts 14 drawings, about 1.17 s, starting 0.05 s after impact. Even drawings
            // pulse zoom blur and odd ones aberration, each fading over its drawing.
            if (lap >= 0f && lap < SILENT.length * DRAWING) {
                impactSequence(fx, lap, target.add(0, 10, 0), farK,
                        DRAWING, SILENT);
                // A lower step rate set by another effect is kept. Otherwise the rate becomes 12
                // fps.
                fx.stepFps = fx.stepFps > 0f ? Math.min(fx.stepFps, 12f) : 12f;
                int il = (int) (lap / DRAWING);
                float phA = lap / DRAWING - il;
                if (il % 2 == 0) fx.zoomBlur = Math.max(fx.zoomBlur, (1f - phA) * 0.9f * farK);
                else fx.aberration = Math.max(fx.aberration, (1f - phA) * 1.4f * farK);
            }
            float held = window(since, 0f, 0.02f, 0.4f, 1.4f);
            fx.zoomBlur = Math.max(fx.zoomBlur, held * 0.7f * farK);
            fx.aberration = Math.max(fx.aberration, window(since, 0f, 0.02f, 0.5f, 2f) * 1.0f * farK);
            fx.bloom = Math.max(fx.bloom, 1.2f * window(since, 0f, 0.1f, 2.0f, 5.0f));
            fx.bloomRadius = Math.max(fx.bloomRadius, 1f + 1.2f * window(since, 0f, 0.1f, 1.0f, 3.0f));
            // Applies only after the silent sequence ends and before the boom is heard.
            if (boomed < 0 && since > SILENT.length * DRAWING) {
                // The world stays stopped until the boom arrives.
                stoppedWorld(fx, window(since, 0.9f, 1.1f, 6.0f, 6.0f) * 0.6f * farK, 0);
            }
        }
        // The boom: a stepped sequence, then shake, aberration and a dusty vignette.
        if (boomed >= 0) {
            float hall = (t - boomed) / 20f;
            if (hall >= 0f && hall < 8f) {
                float spl = d ? 1f : farK;
                // RINGING lasts 11 drawings, about 0.92 s, counted from the tick the boom was
                // heard.
                if (hall < (float) RINGING.length * DRAWING) {
                    impactSequence(fx, hall, target.add(0, 10, 0), spl,
                            DRAWING, RINGING);
                    fx.stepFps = fx.stepFps > 0f ? Math.min(fx.stepFps, 12f) : 12f;
                    int il = (int) (hall / DRAWING);
                    fx.zoomBlur = Math.max(fx.zoomBlur, il % 2 == 0 ? 1.0f * spl : 0.3f * spl);
                }
                fx.shake = Math.max(fx.shake, window(hall, 0f, 0.02f, 0.8f, 3.5f) * 2.4f * spl);
                fx.aberration = Math.max(fx.aberration,
                        window(hall, 0f, 0.02f, 0.3f, 1.6f) * 1.3f * spl);
                fx.zoomBlur = Math.max(fx.zoomBlur, window(hall, 0f, 0.02f, 0.2f, 0.9f) * 0.6f * spl);
                float gel = window(hall, 0.2f, 1.0f, 4.0f, 8.0f);
                fx.addVignette(0x2A1A10, gel * 0.45f * spl);
                fx.grain = Math.max(fx.grain, 0.25f * gel * spl);
            }
        }
        // Lasting bloom after impact.
        if (since >= 0f) {
            float nova = window(since, 0.5f, 3f, 20f, 40f);
            fx.bloom = Math.max(fx.bloom, 0.8f * nova);
        }
    }

    /** Screen effects timed to the cutscene. */
    private void filmScreen(ScreenFx fx, float t, float weight) {
        float cover = GungnirPath.cover(t) * weight;
        fx.synthetic = Math.max(fx.synthetic, cover);
        if (cover > 1e-3f) fx.bloom = Math.max(fx.bloom, 0.55f);
        // Flash and aberration on the two jumps.
        for (float ib : new float[]{84f, 110f}) {
            float rim = window(t, ib - 1f, ib, ib + 1f, ib + 5f);
            fx.aberration = Math.max(fx.aberration, rim * 0.9f);
            fx.addFlash(0xFFC9A0, rim * 0.22f);
        }
        float load = window(t, 124, 128, 140, 146);
        fx.aberration = Math.max(fx.aberration, load * 0.2f);
        float push = window(t, 141, 145, 146, 147);
        fx.zoomBlur = Math.max(fx.zoomBlur, push * 0.5f);
        // A decaying jolt from the lock at 160.
        float lock = t - 160f;
        if (lock >= 0f && lock < 12f) {
            fx.shake = Math.max(fx.shake, (float) Math.exp(-lock * 0.5f) * 0.9f);
            fx.aberration = Math.max(fx.aberration, (float) Math.exp(-lock * 0.4f) * 0.7f);
            fx.addFlash(0xFFE6C8, (float) Math.exp(-lock * 1.2f) * 0.6f);
        }
        // Spin (168..252): shake and aberration grow with the spin, with a hit on each lap.
        if (t >= GungnirPath.SPIN && t < GungnirPath.RELEASE) {
            float sp = (t - GungnirPath.SPIN) / 84f;
            fx.shake = Math.max(fx.shake, 0.05f + 0.35f * sp * sp);
            fx.aberration = Math.max(fx.aberration, 0.1f + 0.6f * sp * sp);
            boolean frozen = t < 202f || t >= 226f;
            if (frozen) fx.zoomBlur = Math.max(fx.zoomBlur, 0.55f * sp * sp);
            for (int i = 1; i < 7; i++) {
                float at = (float) GungnirPath.lapTime(i);
                float l = window(t, at - 0.5f, at, at + 0.5f, at + 3f);
                fx.shake = Math.max(fx.shake, l * (0.3f + 0.1f * i));
                fx.aberration = Math.max(fx.aberration, l * 0.8f);
                fx.addFlash(0xFFD8B0, l * 0.15f * i / 6f);
            }
        }
        // Release at 252: a white flash with decaying shake, aberration and blur.
        float hit = t - GungnirPath.RELEASE;
        if (hit >= 0f && hit < 10f) {
            // The flash holds at 3.6 for the first tick, then decays.
            fx.addFlash(0xFFFFFF, hit < 1f ? 3.6f : 3.6f * (float) Math.exp(-(hit - 1f) * 1.4f));
            fx.shake = Math.max(fx.shake, (float) Math.exp(-hit * 0.45f) * 1.3f);
            fx.aberration = Math.max(fx.aberration, (float) Math.exp(-hit * 0.35f) * 1.4f);
            fx.zoomBlur = Math.max(fx.zoomBlur, (float) Math.exp(-hit * 0.5f) * 0.8f);
        }
        // Flight (256..290): constant motion blur with a few timed accents.
        if (t >= GungnirPath.FLIGHT && t < ENTRY) {
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.3f);
            float rack = window(t, 262f, 263f, 264f, 265f);
            fx.aberration = Math.max(fx.aberration, rack * 0.9f);
            fx.zoomBlur = Math.max(fx.zoomBlur, rack * 0.5f);
            float claw = window(t, GungnirPath.BELT_IN, 268f, 275f, GungnirPath.BELT_OUT);
            fx.shake = Math.max(fx.shake, claw * 0.4f);
            float cut = window(t, 284f, 285f, 285.5f, 287f);
            fx.shake = Math.max(fx.shake, cut * 0.5f);
            fx.aberration = Math.max(fx.aberration, cut * 0.6f);
        }
        // Descent (288..300): shake, aberration, vignette, grain and bloom build up.
        if (t >= 288f && t < GungnirPath.BACK) {
            // Reaches 1 at tick 294, six ticks after the descent starts.
            float k = smooth((t - ENTRY + 2f) / 6f);
            fx.shake = Math.max(fx.shake, k * 0.8f);
            fx.aberration = Math.max(fx.aberration, k * 0.8f);
            fx.addVignette(0x4A1400, k * 0.4f);
            fx.grain = Math.max(fx.grain, k * 0.3f);
            fx.bloom = Math.max(fx.bloom, 0.9f * k);
        }
        // White flash on returning to the world.
        float back = window(t, 300f, 300.2f, 300.6f, 303f);
        fx.addFlash(0xFFFFFF, back * 1.4f);
    }

    /** The caster's right arm, raised through the cast and lowered afterwards. */
    @Override
    CasterPose casterPose(float partial) {
        float t = age + partial;
        float[][] keys = {{0f, -0.35f}, {4f, -1.4f}, {9f, -1.4f}, {16f, -2.6f},
                {60f, -2.6f}, {80f, -1.3f}, {402f, -1.3f}, {432f, -0.35f}};
        // Past the last key the arm holds its final angle. Key ticks must ascend for the search to
        // find a span.
        float x = keys[keys.length - 1][1];
        for (int i = 0; i < keys.length - 1; i++) {
            if (t >= keys[i][0] && t < keys[i + 1][0]) {
                x = Mth.lerp(smooth((t - keys[i][0]) / (keys[i + 1][0] - keys[i][0])),
                        keys[i][1], keys[i + 1][1]);
                break;
            }
        }
        return CasterPose.right(x, -0.12f, 0f)
                // Blend the pose in and out instead of snapping the arm.
                .withWeight(window(t, 0f, 3f, 428f, 436f));
    }

    @Override
    boolean silencing(Vec3 cam) {
        // Silent from the entry tick until the boom is heard, within 2000 blocks.
        return age >= ENTRY && boomed < 0 && age < IMPACT + 200
                && Math.hypot(cam.x - target.x, cam.z - target.z) < 2000.0;
    }

    @Override
    public void hud(GuiGraphicsExtractor g, Frame frame) {
        float t = ticks(frame);
        Minecraft mc = frame.minecraft();
        if (mc.player == null || t < MARK || t >= IMPACT) return;
        Vec3 me = mc.player.position();
        double dist = Math.hypot(me.x - target.x, me.z - target.z);
        // No HUD for players more than 150 blocks outside the radius. Inside R the title reads
        // "inside", otherwise "inbound".
        if (dist > R + 150.0) return;
        Font f = mc.font;
        int sw = Overlay.width(g);
        if (t >= ENTRY) {
            // Blinking brace warning just before impact.
            boolean blink = ((int) (t / 2f)) % 2 == 0;
            String text = Component.translatable("hud.selvitec.gungnir.brace").getString();
            StarHud.bracketed(g, f, text, sw / 2, 26, ((blink ? 0xFF : 120) << 24) | 0xFF5A1F, 1.5f);
        } else {
            // Title pulsing with the countdown, and the seconds left to impact.
            float phase = (float) pulsePhase(t) % 1f;
            // Alpha is 255 at each pulse and fades to about 140 just before the next one.
            int a = (int) (255 * (0.55f + 0.45f * (1f - phase)));
            String key = dist < R ? "hud.selvitec.gungnir.inside" : "hud.selvitec.gungnir.inbound";
            String title = Component.translatable(key).getString();
            // Seconds to impact with two decimals. At tick 9 this shows "T-15.65"; 20 ticks before
            // impact it shows "T-01.00".
            String mm = String.format(Locale.ROOT, "T-%05.2f", Math.max(0f, (IMPACT - t) / 20f));
            StarHud.bracketed(g, f, title, sw / 2, 26, (a << 24) | 0xFF5A1F, 1.5f);
            StarHud.centered(g, f, mm, sw / 2, 44, 0xFFFFFFFF, 1.25f);
        }
    }

    @Override
    public void filmHud(GuiGraphicsExtractor g, Frame frame) {
        float ft = filmTime(frame.partial());
        if (!Float.isNaN(ft)) GungnirHud.render(g, frame, this, ft, CutsceneDirector.weight(subject));
    }

    int boomed() {
        return boomed;
    }
}
