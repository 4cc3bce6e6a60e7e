package com.selvitec.client.fx;

import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.client.render.Uniforms;
import com.selvitec.client.star.gravitia.SpaceBodies;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.registry.SelvitecSounds;
import com.selvitec.star.OrbitalRailgunSpell;
import com.selvitec.star.StarSkill;

import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * SS-01, the railgun: a marked target and a countdown, then a beam of radius 200 that stands on the target from
 * impact until it collapses. The caster watches the shot from space: the climb out past the Moon and the planets
 * to the gun 58,000 light years out, its firing, and the return ({@link SpaceBodies}' film, on the spell's clock).
 */
public final class StarFx extends SpellFx {
    /* The spell's ticks. */
    static final int MARK = OrbitalRailgunSpell.MARK, FIRE = OrbitalRailgunSpell.FIRE;
    static final int IMPACT = OrbitalRailgunSpell.IMPACT, COLLAPSE = OrbitalRailgunSpell.COLLAPSE;
    static final int GONE = OrbitalRailgunSpell.GONE;
    static final int COUNTDOWN = 29, LOCK = 24;
    /** The film: it covers the screen from its ascent until the shot comes home just before impact. */
    static final float FILM_IN = 58f, FILM_FULL = 72f, FILM_OUT = 342f, FILM_GONE = 350f;
    /** The gun and its muzzle are in view over these ticks. */
    static final float GUN_IN = 238f, MUZZLE_IN = 290f;
    static final int LINGER = GONE + 200;
    private static final int RED = 0xFF3348, RED_HOT = 0xFFB0B8;

    /** Whether the local player cast this effect. */
    final boolean mine;

    StarFx(SpellFxPayload p) {
        super(p);
        final Minecraft mc = Minecraft.getInstance();
        this.mine = mc.player != null && mc.player.getId() == p.casterId();
    }

    public static void start(StarSkill skill, SpellFxPayload p) {
        final StarFx fx = new StarFx(p);
        FxManager.add(fx);
        if (!fx.mine) CastTitles.show(skill, false, fx.focus());
    }

    @Override
    protected int duration() {
        return LINGER;
    }

    @Override
    public double range() {
        return 2400.0;
    }

    /** How much of the caster's screen the film covers at tick t. */
    float cover(float t) {
        return this.mine ? window(t, FILM_IN, FILM_FULL, FILM_OUT, FILM_GONE) : 0f;
    }

    private void sound(SoundEvent event, Vec3 at, float volume, boolean film) {
        // The film's sounds play at the listener; the world's are positional, loud enough to carry far.
        final SoundInstance s = film
                ? new SimpleSoundInstance(event.location(), SoundSource.PLAYERS, Math.min(1f, volume), 1f,
                        SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true)
                : new SimpleSoundInstance(event.location(), SoundSource.PLAYERS, volume * 16f, 1f,
                        SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.LINEAR,
                        at.x, at.y, at.z, false);
        Minecraft.getInstance().getSoundManager().play(s);
    }

    @Override
    protected void onTick(Minecraft mc, ClientLevel level, int t) {
        final boolean film = this.cover(t) > 0.5f;
        final Vec3 caster = this.casterPos(level);
        if (t == 0) {
            if (this.mine) StarPath.SAMPLERS.values().forEach(FxManager::requestTexture);
            this.sound(SelvitecSounds.STAR_ARM, caster, 0.8f, this.mine);
        }
        if (t == OrbitalRailgunSpell.PRESS) this.sound(SelvitecSounds.STAR_PRESS, caster, 0.9f, this.mine);
        if (t == MARK) {
            for (int i = 0; i < 40; i++) {
                this.particle(level, dust(i % 3 == 0 ? RED_HOT : RED, 1f), this.target.add(this.gauss(1.0), 0.3, this.gauss(1.0)),
                        0, 0.1 + this.random.nextDouble() * 0.4, 0);
            }
        }
        if (t == LOCK) this.sound(SelvitecSounds.STAR_LOCK, this.target, 1f, film);
        if (t == COUNTDOWN && !film) this.sound(SelvitecSounds.STAR_COUNTDOWN, this.target, 1f, false);
        if (this.mine && t == (int) FILM_IN) this.sound(SelvitecSounds.STAR_ASCENT, this.target, 1f, true);
        if (film && t == (int) GUN_IN) this.sound(SelvitecSounds.STAR_GUN, this.target, 1f, true);
        if (t == FIRE) this.sound(SelvitecSounds.STAR_FIRE, this.target, 1f, film);
        if (t == IMPACT) {
            this.sound(SelvitecSounds.STAR_IMPACT, this.target, 4f, false);
            this.sound(SelvitecSounds.STAR_BEAM, this.target, 4f, false);
            FxManager.shake(this.target, 2.0f, 4000.0);
        }
        if (t == COLLAPSE) this.sound(SelvitecSounds.STAR_COLLAPSE, this.target, 3f, false);
        if (t == GONE) this.sound(SelvitecSounds.STAR_AFTER, this.target, 2f, false);
        // While the beam stands, embers are thrown off its wall.
        final double radius = OrbitalRailgunSpell.beamRadius(t);
        if (radius > 0) {
            for (int i = 0; i < 48; i++) {
                final double a = this.random.nextDouble() * Math.PI * 2;
                final Vec3 at = this.target.add(Math.cos(a) * radius, this.random.nextDouble() * 120.0, Math.sin(a) * radius);
                this.particle(level, dust(i % 2 == 0 ? RED_HOT : RED, 1.5f + this.random.nextFloat() * 2f), at,
                        Math.cos(a) * 0.6, 0.2 + this.random.nextDouble() * 0.8, Math.sin(a) * 0.6);
            }
        }
    }

    @Override
    public void passes(Frame frame, List<PostPass> out) {
        final float t = this.ticks(frame);
        final float cover = this.cover(t);
        if (cover < 0.999f) this.worldPass(frame, out, t);
        if (cover <= 0.001f) return;
        final double aspect = (double) frame.minecraft().getWindow().getWidth() / Math.max(1, frame.minecraft().getWindow().getHeight());
        final float a = (float) aspect, seed = this.seedF;
        out.add(new PostPass("star_space", u -> {
            StarPath.SAMPLERS.forEach(u::texture);
            SpaceBodies.emitCamera(t, seed, a, sink(u));
            u.f1("Cover", cover);
        }));
        if (t >= GUN_IN) out.add(new PostPass("star_gun", u -> SpaceBodies.emitFilmCamera(t, a, sink(u))));
        if (t >= MUZZLE_IN) out.add(new PostPass("star_rays", u -> SpaceBodies.emitMuzzleCamera(t, sink(u))));
    }

    /** The mark on the ground, then the beam column, relative to the camera. */
    private void worldPass(Frame frame, List<PostPass> out, float t) {
        if (t < MARK - 1 || t > LINGER) return;
        final Vec3 tgt = frame.rel(this.target);
        final float mark = window(t, MARK, MARK + 1.5f, IMPACT - 4f, IMPACT);
        final float since = t >= IMPACT ? (t - IMPACT) / 20f : -1f;
        final float radius = (float) OrbitalRailgunSpell.beamRadius(t);
        final float after = window(t, IMPACT, IMPACT + 10f, GONE, LINGER);
        final float seconds = t / 20f, seed = this.seedF;
        out.add(new PostPass("star_beam", u -> {
            u.v3("Target", tgt);
            u.f4("P0", seconds, seed, mark, since);
            u.f4("P1", radius, (float) OrbitalRailgunSpell.RADIUS, after, 0f);
        }));
    }

    /** Routes a uniform to the setter matching its component count. */
    private static BiConsumer<String, float[]> sink(Uniforms u) {
        return (name, v) -> {
            switch (v.length) {
                case 1 -> u.f1(name, v[0]);
                case 2 -> u.f2(name, v[0], v[1]);
                case 3 -> u.f3(name, v[0], v[1], v[2]);
                case 4 -> u.f4(name, v[0], v[1], v[2], v[3]);
                default -> u.vec4s(name, v);
            }
        };
    }

    @Override
    public void screen(Frame frame, ScreenFx screen) {
        final float t = this.ticks(frame);
        final float cover = this.cover(t);
        screen.synthetic = Math.max(screen.synthetic, cover);
        // The shot leaves the gun: a white flash in the film.
        if (cover > 0.001f) screen.addFlash(0xFFFFFF, window(t, FIRE, FIRE + 0.5f, FIRE + 1f, FIRE + 6f) * cover);
        final float near = (float) Math.max(0.2, Math.min(1.0, 1.0 - frame.camera().distanceTo(this.target) / 4800.0));
        final float s = (t - IMPACT) / 20f;
        if (s >= 0 && s < 8) {
            screen.addFlash(0xFFE0E4, (float) Math.exp(-s * 3.0) * 3f * near);
            screen.shake = Math.max(screen.shake, window(s, 0, 0.02f, 1.5f, 5.5f) * 1.6f * near);
            screen.aberration = Math.max(screen.aberration, window(s, 0, 0.02f, 0.6f, 2f) * near);
            screen.bloom = Math.max(screen.bloom, 1.4f * window(s, 0, 0.1f, 4f, 8f));
        }
        screen.addVignette(0x200408, window(t, MARK + 15, MARK + 35, GONE, LINGER) * 0.3f);
    }

    @Override
    CasterPose casterPose(float partial) {
        final float t = this.age + partial;
        // The right arm rises to point at the sky while the shot is called, and falls after impact.
        return CasterPose.right(-2.7f, -0.12f, 0).withWeight(window(t, 0, 4, IMPACT, IMPACT + 10));
    }

    @Override
    boolean silencing(Vec3 camera) {
        // The world holds its breath for the last second before impact, near the target.
        return this.age >= IMPACT - 20 && this.age < IMPACT && camera.distanceTo(this.target) < 4000.0;
    }

    @Override
    public void hud(GuiGraphicsExtractor g, Frame frame) {
        final float t = this.ticks(frame);
        final Minecraft mc = frame.minecraft();
        if (mc.player == null || t < MARK || t >= IMPACT || this.cover(t) > 0.5f) return;
        if (mc.player.position().distanceTo(this.target) > 1200.0) return;
        final int w = Overlay.width(g);
        StarHud.bracketed(g, mc.font, Component.translatable("hud.selvitec.star.inbound").getString(), w / 2, 26, 0xFFFF3348, 1.5f);
        StarHud.centered(g, mc.font, String.format(Locale.ROOT, "T-%05.2f", (IMPACT - t) / 20f), w / 2, 44, -1, 1.25f);
    }
}
