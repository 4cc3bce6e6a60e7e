package com.selvitec.client.fx;

import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.cinematic.SevenStarsCutscenes;
import com.selvitec.client.cinematic.SevenStarsFilm;
import com.selvitec.client.cinematic.Subject;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.client.render.Uniforms;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.registry.SelvitecSounds;
import com.selvitec.star.Dipper;
import com.selvitec.star.SevenStarsSpell;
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
 * Client-side effects of the Seven Stars spell: particles, sounds, camera shake,
 * post passes, screen effects and the HUD. While the cutscene owns the camera,
 * sounds are played non-positional and tracked so they can be stopped early.
 */
public final class SevenStarsFx extends SpellFx implements SevenStarsFilm, FxManager.FilmHud {
  // --- timeline, in ticks ---
  static final int PRESS = 7;
  static final int MARK = 9;            // markers appear at every node
  static final int LAND = 290;          // end of the HUD countdown
  static final int LINK = 398;          // link sparks run between the nodes
  static final int FINALE = 440;        // finale burst
  static final int COUNTDOWN = 29;      // countdown sound (outside the film)
  static final int HUM = 470;
  static final int FALL = 16;           // length of the fall ramp before each landing
  static final int FINALE_LEAD = 6;     // the finale sound starts this many ticks early
  static final int LINGER = 1340;

  /**
   * Taken from the superclass because the overridden subject() returns this field, which is still
   * null while the field is being initialised.
   */
  private final Subject subject = super.subject();
  /** Whether the local player cast this spell. */
  public final boolean mine;

  /** Sounds played while in the film, stopped when the film is left or the effect ends. */
  private final List<SoundInstance> filmSounds = new ArrayList<>();

  /** Orientation of the asterism, the seven node positions, and whether each has landed. */
  private final double turn;
  private final Vec3[] node;
  private final boolean[] grounded;
  private boolean filmed;

  SevenStarsFx(SpellFxPayload p) {
    super(p);
    var mc = Minecraft.getInstance();
    // false when there is no local player.
    mine = mc.player != null && mc.player.getId() == p.casterId();
    turn = Dipper.turn(origin.x, origin.z, target.x, target.z);
    node = new Vec3[7];
    grounded = new boolean[7];
    for (int i = 0; i < 7; i++) {
      var h = Dipper.node(i, turn);
      // Nodes start at the target height and are moved onto the surface in onTick.
      node[i] = new Vec3(target.x + h[0], target.y, target.z + h[1]);
    }
  }

  public static void start(StarSkill skill, SpellFxPayload p) {
    var fx = new SevenStarsFx(p);
    FxManager.add(fx);
    // The cutscene only plays for the caster's own cast; others see the cast title.
    if (fx.mine && CutsceneDirector.automatic()) {
      // When automatic() is false the caster gets neither a cutscene nor a title.
      CutsceneDirector.play(SevenStarsCutscenes.sevenStars(fx.subject(), fx));
    } else if (!fx.mine) {
      CastTitles.show(skill, false, fx.focus());
    }
  }

  @Override protected int duration() { return LINGER; }

  @Override public Subject subject() { return subject; }
  @Override public double range() { return 2400.0; }

  /**
   * Stricter than the 0.001 weight used by the render and screen paths. Sounds switch mode only
   * once the cutscene is at least half blended in.
   */
  boolean inFilm() { return CutsceneDirector.weight(subject) > 0.5f; }

  /** The cutscene clock; NaN when no cutscene is running for this subject. */
  float filmTime(float partial) { return CutsceneDirector.time(subject, partial); }

  public Vec3 target() { return target; }
  public double turn() { return turn; }
  @Override public Vec3 node(int i) { return node[i]; }

  Vec3 nearestNode(Vec3 from) {
    var best = node[0];
    for (var n : node) {
      // Ties keep the earlier node.
      if (n.distanceToSqr(from) < best.distanceToSqr(from)) best = n;
    }
    return best;
  }

  /** In the film the sound is non-positional and tracked; otherwise it is positional at {@code at}. */
  private SoundInstance sound(SoundEvent s, Vec3 at, float volume, float pitch, boolean film) {
    SoundInstance si;
    if (film) {
      // Non-positional film sounds are capped at full volume, so the louder outside-film values
      // have no effect here.
      si = new SimpleSoundInstance(s.location(), SoundSource.PLAYERS,
          Math.min(1f, volume), pitch, SoundInstance.createUnseededRandom(),
          false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
      filmSounds.add(si);
    } else {
      // Positional sounds get volume × 16, so the landing's 4.0 becomes 64.
      si = new SimpleSoundInstance(s.location(), SoundSource.PLAYERS,
          volume * 16f, pitch, SoundInstance.createUnseededRandom(),
          false, 0, SoundInstance.Attenuation.LINEAR,
          at.x, at.y, at.z, false);
    }
    Minecraft.getInstance().getSoundManager().play(si);
    return si;
  }

  private void stopFilmSounds() {
    for (var si : filmSounds) Minecraft.getInstance().getSoundManager().stop(si);
    filmSounds.clear();
  }

  @Override protected void onRemoved() { stopFilmSounds(); }

  /** Surface under (x, z); falls back to the target height where the column is empty. */
  private Vec3 ground(ClientLevel l, double x, double z) {
    int hy = l.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
        Mth.floor(x), Mth.floor(z));
    // A heightmap at or below the world bottom means the column is empty.
    return new Vec3(x, hy <= l.getMinY() ? target.y : hy, z);
  }

  @Override
  protected void onTick(Minecraft mc, ClientLevel level, int t) {
    // Leaving the film early stops the sounds that were played for it.
    boolean film = inFilm();
    filmed |= film;
    // Once the film has been seen, leaving it before tick 272 stops its tracked sounds; from 272
    // on they are left to play out. 272 is also where filmScreen fires its closing flash.
    if (filmed && !film && !filmSounds.isEmpty() && t < 272f) stopFilmSounds();
    // Snap each node onto the real surface until its star lands.
    for (int i = 0; i < 7; i++) {
      // Re-snapping continues up to and including the landing tick. After that the node is frozen,
      // so later terrain changes under it do not move it.
      if (!grounded[i] && t <= SevenStarsSpell.landTick(i)) {
        var g = ground(level, node[i].x, node[i].z);
        // A surface at or just above the world bottom is ignored, so the node keeps its previous
        // position there.
        if (g.y > level.getMinY() + 1) node[i] = g;
      }
      if (t == SevenStarsSpell.landTick(i)) grounded[i] = true;
    }
    Vec3 caster = casterPos(level);
    Vec3 ear = nearestNode(FxManager.camera());
    boolean near = FxManager.camera().distanceTo(ear) < 5600.0;

    if (t == 0) {
      // Textures are requested only for the caster, the only one who can see the space pass.
      if (mine) StarPath.SAMPLERS.values().forEach(FxManager::requestTexture);
      sound(SelvitecSounds.STAR_ARM, caster, 0.8f, 1.0f, film);
    }
    if (t == 7) sound(SelvitecSounds.STAR_PRESS, caster, 0.9f, 1.0f, film);

    // ---- markers appear at every node ----
    if (t == MARK) {
      // In the film the position is unused because the sound is non-positional. Outside it, the
      // sound plays at the node nearest the camera.
      sound(SelvitecSounds.STARS_MARK, film ? target : ear,
          1f, 1f, film);
      for (var n : node) for (int i = 0; i < 20; i++)
        particle(level, dust(i % 3 == 0 ? VIOLET_HOT : VIOLET, 1.0f),
            n.add(gauss(1.0), 0.3, gauss(1.0)), 0, 0.1 + random.nextDouble() * 0.4, 0);
    }
    if (t == 24) {
      sound(SelvitecSounds.STARS_LOCK, film ? target : ear, 1f, 1f, film);
    }

    if (t == COUNTDOWN && !film) {
      sound(SelvitecSounds.STARS_COUNTDOWN, ear, 1f, 1f, false);
    }

    // ---- film-only cues ----
    if (film) {
      if (t == 56)  sound(SelvitecSounds.STARS_ASCENT, target, 1f, 1f, true);
      if (t == 130) sound(SelvitecSounds.STARS_ARRAY, target, 1f, 1f, true);
      if (t == 208) sound(SelvitecSounds.STARS_FIRE, target, 1f, 1f, true);
      if (t == 236) sound(SelvitecSounds.STARS_RETURN, target, 1f, 1f, true);
    }

    // ---- landings ----
    for (int i = 0; i < 7; i++) {
      int land = SevenStarsSpell.landTick(i);
      // each star is pitched a step lower than the previous one
      float lp = 1.15f - i * 0.05f;
      // The fall sound leads the landing by 18 ticks, two ticks before the FALL ramp starts.
      if (t == land - 18)
        sound(SelvitecSounds.STARS_FALL, film ? target : node[i],
            film ? 0.6f : 2.4f, lp, film);
      if (t == land) {
        sound(SelvitecSounds.STARS_LAND, film ? target : node[i],
            film ? 1.0f : 4.0f, lp, film);
        FxManager.shake(node[i], 1.1f, 3600);
        landing(level, i);
      }
      // Embers run for the 39 ticks after landing.
      if (t > land && t < land + 40) embers(level, i, t - land);
    }

    // ---- the links ----
    if (t == LINK) sound(SelvitecSounds.STARS_LINK, film ? target : ear, 1f, 1f, film);
    if (t >= LINK && t < FINALE) linkSparks(level, t);

    // ---- the finale ----
    if (t == FINALE - FINALE_LEAD)
      sound(SelvitecSounds.STARS_FINALE, film ? target : ear, 1f, 1f,
          film || near);
    if (t == FINALE) {
      FxManager.shake(target, 1.8f, 6400);
      // That is 7 × 120 = 840 particles on one tick.
      for (int i = 0; i < 7; i++) for (int j = 0; j < 120; j++) {
        double a = random.nextDouble() * Math.PI * 2;
        double up = 1.0 + random.nextDouble() * 5.0;
        particle(level, dust(j % 2 == 0 ? VIOLET_HOT : VIOLET, 2.0f + random.nextFloat() * 2.0f),
            node[i].add(gauss(8.0), random.nextDouble() * 10 * K, gauss(8.0)),
            Math.cos(a) * 1.4, up, Math.sin(a) * 1.4);
      }
    }

    if (t == HUM)
      sound(SelvitecSounds.STARS_HUM, film ? target : ear, 0.9f, 1f, film);
    // Rising motes above each crater after the finale, every third tick.
    if (t > FINALE && t < 1240 && t % 3 == 0) {
      for (int i = 0; i < 7; i++) {
        // Motes rise from 16 blocks above the crater floor.
        Vec3 core = node[i].add(0, -Dipper.craterDepth(i) + 16, 0);
        particle(level, dust(random.nextBoolean() ? VIOLET : VIOLET_HOT, 0.7f),
            core.add(gauss(12.0), random.nextDouble() * 12 * K, gauss(12.0)),
            gauss(0.03), 0.06 + random.nextDouble() * 0.10, gauss(0.03));
      }
    }
  }

  // ---- particle sculpture ----

  private static final int VIOLET = 0xB8A8FF, VIOLET_HOT = 0xE4DCFF;
  private static final double K = 4.0;
  /** Length of one drawing in the impact sequences, in seconds (12 per second). */
  private static final float DRAWING = 0.083333336f;
  private static final int[] LANDING = {23, 21, 26, 24, 22, 25};
  private static final int[] FINALE_BURST = {23, 21, 26, 24, 25, 22, 23, 1, 21, 26, 24, 6, 25, 22, 21, 26};

  /** Landing burst: block debris from the ground around the crater and coloured dust. */
  private void landing(ClientLevel l, int i) {
    Vec3 n = node[i];
    double rr = Dipper.craterRadius(i);
    for (int j = 0; j < 360; j++) {
      double a = random.nextDouble() * Math.PI * 2, up = 0.8 + random.nextDouble() * 3.5;
      double out = 0.4 + random.nextDouble() * 2.2;
      Vec3 from = n.add(Math.cos(a) * rr * 0.40 * random.nextDouble(), 1 + random.nextDouble() * 4,
          Math.sin(a) * rr * 0.40 * random.nextDouble());
      // every third particle is debris of the block at the crater rim, if there is one
      BlockState ground = l.getBlockState(
          BlockPos.containing(from.x + Math.cos(a) * rr, n.y - 1, from.z + Math.sin(a) * rr));
      // Only every third particle can be debris, so at most 120 of the 360. When the rim block is
      // air that particle falls through to dust instead.
      if (j % 3 == 0 && !ground.isAir()) {
        particle(l, new BlockParticleOption(ParticleTypes.BLOCK, ground),
            from, Math.cos(a) * out, up, Math.sin(a) * out);
        continue;
      }
      // Colours cycle on j % 4, but indices divisible by 3 may already have been taken as debris.
      int col = j % 4 == 0 ? 0xFFFFFF : j % 4 == 1 ? VIOLET_HOT : j % 4 == 2 ? VIOLET : 0x6A5A8A;
      particle(l, dust(col, 1.6f + random.nextFloat() * 2.4f), from,
          Math.cos(a) * out * 0.7, up * 0.8, Math.sin(a) * out * 0.7);
    }
  }

  /** An expanding, fading ring of embers around a fresh crater. */
  private void embers(ClientLevel l, int i, int since) {
    // fade goes from 1 at landing to 0 at 40 ticks. Since 1 gives 23 embers, and since 39 gives 0
    // because 0.6 truncates.
    float fade = 1 - since / 40f;
    Vec3 n = node[i];
    double crater = Dipper.craterRadius(i);
    for (int j = 0; j < (int) (24 * fade); j++) {
      double a = random.nextDouble() * Math.PI * 2;
      // The ring spreads outward by 3·K = 12 blocks per tick beyond the crater edge.
      double r = crater * (0.9 + random.nextDouble() * 0.4) + since * 3.0 * K;
      Vec3 at = ground(l, n.x + Math.cos(a) * r, n.z + Math.sin(a) * r);
      particle(l, dust(random.nextBoolean() ? 0xA898C8 : 0x5A5070, 2.4f),
          at.add(0, 0.5, 0), Math.cos(a) * 0.6, 0.1 + random.nextDouble() * 0.25, Math.sin(a) * 0.6);
    }
  }

  /** Sparks travelling along each link, one link after another, following the ground. */
  private void linkSparks(ClientLevel l, int t) {
    // f is seconds since LINK. Link k starts 0.25 s (5 ticks) after link k-1 and is drawn for 0.5
    // s (10 ticks).
    float f = (t - LINK) / 20f;
    for (int k = 0; k < Dipper.LINKS.length; k++) {
      float lt = f - k * 0.25f;
      if (lt < 0 || lt > 0.5f) continue;
      Vec3 a = node[Dipper.LINKS[k][0]], b = node[Dipper.LINKS[k][1]];
      // The head reaches the far node at 0.4 s and rests there for the last 0.1 s.
      Vec3 head = a.lerp(b, Math.min(lt / 0.4f, 1f));
      Vec3 at = ground(l, head.x, head.z);
      for (int j = 0; j < 24; j++) {
        int c = j % 2 == 0 ? 0xFFFFFF : VIOLET_HOT;
        particle(l, dust(c, 1.0f + random.nextFloat()), at.add(gauss(8.0), 0.5, gauss(8.0)),
            gauss(0.4), 0.3 + random.nextDouble() * 1.2, gauss(0.4));
      }
    }
  }

  // ---- render passes ----

  @Override
  public void passes(Frame f, List<PostPass> out) {
    float t = ticks(f);
    // The space pass covers the world as the film's cover rises; the world pass
    // is skipped once the cover is complete.
    float ct = filmTime(f.partial());
    float co = CutsceneDirector.weight(subject);
    boolean film = !Float.isNaN(ct) && co > 0.001f;
    // Cover is scaled by the cutscene weight, so a fading cutscene also lowers the cover.
    float cv = film ? SevenStarsPath.cover(ct) * co : 0;
    // Between 0.001 and 0.999 both passes are added.
    if (cv < 0.999f) worldPass(f, out, t);
    if (cv > 0.001f) { final float u = ct;
      final float seed = seedF;
      final double tn = turn;
      out.add(new PostPass("stars_space", s -> {
        StarPath.SAMPLERS.forEach(s::texture);
        SevenStarsPath.spaceUniforms(u, cv, seed, tn, sink(s));
      }));
    }
  }

  /** Routes a uniform to the setter matching its component count. */
  private static BiConsumer<String, float[]> sink(Uniforms u) {
    // Lengths 1–4 use the scalar setters. Every other length, including an empty array, goes to
    // vec4s.
    return (n, v) -> { switch (v.length) {
      case 1 -> u.f1(n, v[0]);
      case 2 -> u.f2(n, v[0], v[1]);
      case 3 -> u.f3(n, v[0], v[1], v[2]);
      case 4 -> u.f4(n, v[0], v[1], v[2], v[3]);
      default -> u.vec4s(n, v);
    } };
  }

  /** Per-star fall progress 0..1 over the {@link #FALL} ticks before landing; 0 once landed. */
  static float fall(float t, int i) {
    int land = SevenStarsSpell.landTick(i);
    // With land = 100 and FALL = 16, tick 84 gives 0, tick 92 gives 0.5, tick 99 gives 0.94, and
    // tick 100 drops back to 0.
    return t >= land ? 0 : Mth.clamp((t - (land - FALL)) / FALL, 0, 1);
  }

  /** Per-star lock-on 0..1, each star four ticks after the previous one. */
  static float lock(float t, int i) {
    // Star 0 ramps over ticks 24–28, matching the lock sound, and star 6 over ticks 48–52.
    return smooth((t - (24 + i * 4)) / 4f);
  }

  private void worldPass(Frame f, List<PostPass> out, float t) {
    if (t < 8 || t > LINGER) return;
    // Node positions are passed relative to the camera.
    float[] pts = new float[64];
    for (int i = 0; i < 7; i++) {
      var r = f.rel(node[i]);
      pts[i * 4] = (float) r.x; pts[i * 4 + 1] = (float) r.y; pts[i * 4 + 2] = (float) r.z;
      // .w: seconds since landing, -1 before
      pts[i * 4 + 3] = t >= SevenStarsSpell.landTick(i) ? (t - SevenStarsSpell.landTick(i)) / 20f : -1;
      // second row: crater radius, crater depth, fall progress, lock
      pts[(7 + i) * 4] = (float) Dipper.craterRadius(i);
      pts[(7 + i) * 4 + 1] = (float) Dipper.craterDepth(i);
      pts[(7 + i) * 4 + 2] = fall(t, i);
      // Lock is forced to 0 after tick 1040.
      pts[(7 + i) * 4 + 3] = lock(t, i) * (t > 1040 ? 0 : 1);
    }
    float mark = window(t, MARK, MARK + 1.5f, LAND - 30, LAND);
    float night = window(t, 18, 38, 740, 940);
    float linkS = t >= LINK ? (t - LINK) / 20f : -1;
    float finale = t >= FINALE ? (t - FINALE) / 20f : -1;
    float br = smooth((t - MARK) / 14f);
    // nuc stays 0 before FINALE whatever the window returns.
    float nuc = t < FINALE ? 0 : window(t, 460, 500, 740, 940);
    Vec3 tgt = f.rel(target);
    float tt = t / 20f;
    float sd = seedF;
    out.add(new PostPass("stars_world", s -> {
      s.vec4s("Pts", pts);
      s.v3("Target", tgt);
      s.f4("P0", tt, sd, mark, night);
      s.f4("P1", linkS, finale, 3600, 0);
      s.f4("P2", br, (float) pulsePhase(t), (float) tgt.y, (float) K);
      s.f4("P3", 0, 0, nuc, 0);
    }));
  }

  /** Accelerating pulse phase: starts at the countdown and stops growing after 261 ticks. */
  static double pulsePhase(double t) {
    // s is seconds since tick 29, capped at 261 ticks (13.05 s, which equals span), so k runs 0..1
    // and growth stops at LAND. The rate is 0.6 + 3.4·k² cycles per second, rising from 0.6 to
    // 4.0. The phase at the cap is 7.83 + 14.79 = 22.62.
    if (t < 29) return 0;
    double span = 13.05;
    double s = Math.min(t - 29, 261) / 20;
    double k = s / span;
    return 0.6 * s + 3.4 * span * k * k * k / 3;
  }

  static float smooth(float x) {
    x = Mth.clamp(x, 0, 1);
    return x * x * (3 - 2 * x);
  }

  // ---- screen effects ----

  @Override
  public void screen(Frame fr, ScreenFx screen) {
    float t = ticks(fr);
    float ct = filmTime(fr.partial()), cw = CutsceneDirector.weight(subject);
    boolean film = !Float.isNaN(ct) && cw > 0.001f;
    if (film) filmScreen(screen, ct, cw);
    // once the film's cover is mostly up, the world effects below are hidden anyway
    if (film && SevenStarsPath.cover(ct) > 0.5f) return;
    Vec3 cam = fr.camera();

    float night = window(t, MARK + 15, MARK + 35, 640, 840);
    screen.addVignette(0x0A0620, night * 0.30f);

    // ---- per-landing effects, weaker with distance outside the film ----
    for (int i = 0; i < 7; i++) {
      // Outside the film, strength falls linearly with distance from the node. It bottoms out at
      // 0.2 from 3840 blocks on (1 − 3840/4800).
      float near = film ? 1f : (float) Mth.clamp(
          1.0 - cam.distanceTo(node[i]) / 4800.0, 0.2, 1.0);
      float f = fall(t, i);
      if (f > 0) {
        screen.aberration = Math.max(screen.aberration, f * f * 0.5f * near);
        screen.zoomBlur = Math.max(screen.zoomBlur, f * f * f * 0.35f * near);
      }
      float s = (t - SevenStarsSpell.landTick(i)) / 20f;
      // Per-landing effects last 2.5 s.
      if (s < 0 || s >= 2.5f) continue;
      if (s < 0.05f) {
        screen.addFlash(0xFFFFFF, 4.5f * near);
      } else if (s - 0.05f < LANDING.length * DRAWING) {
        // the landing sequence, rotated so each star starts on a different drawing
        int[] order = new int[LANDING.length];
        // Star i starts on drawing LANDING[i % 6], so star 6 opens on the same drawing as star 0.
        for (int j = 0; j < order.length; j++) order[j] = LANDING[(j + i) % LANDING.length];
        impactSequence(screen, s - 0.05f, node[i].add(0, 8, 0), near, DRAWING, order);
        int drawing = (int) ((s - 0.05f) / DRAWING);
        // A stepFps of 0 means unset; otherwise the lowest request wins.
        screen.stepFps = screen.stepFps > 0 ? Math.min(screen.stepFps, 12f) : 12f;
        // Zoom blur alternates strong and weak on even and odd drawings.
        screen.zoomBlur = Math.max(screen.zoomBlur, (drawing % 2 == 0 ? 0.9f : 0.25f) * near);
      }
      screen.addFlash(0xD8C8FF, (float) Math.exp(-s * 5.0) * 1.0f * near);
      screen.shake = Math.max(screen.shake, window(s, 0, 0.02f, 0.5f, 2.0f) * 1.1f * near);
      screen.aberration = Math.max(screen.aberration, window(s, 0, 0.02f, 0.4f, 1.5f) * 1.1f * near);
      screen.bloom = Math.max(screen.bloom, 1.1f * window(s, 0, 0.1f, 1.0f, 2.5f));
    }
    // ---- links ----
    float link = window(t, LINK, LINK + 4, FINALE - 4, FINALE);
    screen.shake = Math.max(screen.shake, link * 0.25f);
    screen.bloom = Math.max(screen.bloom, link * 0.55f);
    // ---- the world holds still just before the finale ----
    float breath = window(t, 432, 435, 439, 440);
    stoppedWorld(screen, breath * 0.6f, 0);
    // ---- finale ----
    float fs = (t - FINALE) / 20f;
    // Finale effects last 8 s (160 ticks).
    if (fs >= 0 && fs < 8) {
      if (fs < 0.06f) {
        screen.addFlash(0xFFFFFF, 6.0f);
      } else if (fs - 0.06f < FINALE_BURST.length * DRAWING) {
        impactSequence(screen, fs - 0.06f, target.add(0, 20, 0), 1f, DRAWING, FINALE_BURST);
        int drawing = (int) ((fs - 0.06f) / DRAWING);
        screen.stepFps = screen.stepFps > 0 ? Math.min(screen.stepFps, 12f) : 12f;
        screen.zoomBlur = Math.max(screen.zoomBlur, drawing % 2 == 0 ? 1.0f : 0.3f);
        screen.aberration = Math.max(screen.aberration, drawing % 2 == 0 ? 0.4f : 1.6f);
      }
      screen.addFlash(0xC8B8FF, (float) Math.exp(-fs * 2.5) * 1.4f);
      screen.shake = Math.max(screen.shake, window(fs, 0, 0.02f, 1.0f, 4.0f) * 1.8f);
      screen.bloom = Math.max(screen.bloom, 1.5f * window(fs, 0, 0.1f, 3.0f, 8.0f));
      screen.bloomRadius = Math.max(screen.bloomRadius, 1.0f + 1.2f * window(fs, 0, 0.1f, 2.0f, 6.0f));
      screen.grain = Math.max(screen.grain, 0.2f * window(fs, 0.5f, 1.0f, 3.0f, 6.0f));
    }
  }

  /** Screen effects driven by the cutscene clock, scaled by the cutscene weight. */
  private void filmScreen(ScreenFx screen, float ct, float weight) {
    float cover = SevenStarsPath.cover(ct) * weight;
    screen.synthetic = Math.max(screen.synthetic, cover);
    if (cover > 0.001f) screen.bloom = Math.max(screen.bloom, 0.6f);
    for (float jump : new float[]{96f, 130f}) {
      float k = window(ct, jump - 1, jump, jump + 1, jump + 5);
      screen.aberration = Math.max(screen.aberration, k * 0.9f);
      screen.addFlash(0xD8CCFF, k * 0.25f);
    }
    for (int i = 0; i < 7; i++) {
      float at = 150f + i * 6f;
      float k = window(ct, at, at + 0.5f, at + 1f, at + 4f);
      screen.shake = Math.max(screen.shake, k * 0.35f);
      screen.aberration = Math.max(screen.aberration, k * 0.6f);
      float f = 208f + i * 4f;
      float kf = window(ct, f, f + 0.3f, f + 0.6f, f + 3f);
      // Later stars flash harder, from 0.6 for star 0 to 1.8 for star 6.
      screen.addFlash(0xF0EAFF, kf * (0.6f + 0.2f * i));
      screen.shake = Math.max(screen.shake, kf * (0.4f + 0.1f * i));
      screen.zoomBlur = Math.max(screen.zoomBlur, kf * 0.5f);
    }
    float ride = window(ct, 236f, 238f, 270f, 272f);
    screen.zoomBlur = Math.max(screen.zoomBlur, ride * 0.4f);
    float back = window(ct, 272f, 272.2f, 272.6f, 275f);
    screen.addFlash(0xFFFFFF, back * 1.2f);
  }

  /** The caster's raised right arm, eased between keyframes of (tick, pitch). */
  @Override
  CasterPose casterPose(float partial) {
    float t = age + partial;
    float[][] zk = {{0, -0.35f}, {4, -1.4f}, {9, -1.4f},
        {16, -2.7f}, {60, -2.7f}, {80, -1.3f}, {500, -1.3f}, {530, -0.35f}};
    // This value holds past the last key and before the first.
    float x = zk[zk.length - 1][1];
    // The keys must be in increasing tick order for exactly one segment to match.
    for (int i = 0; i < zk.length - 1; i++) if (t >= zk[i][0] && t < zk[i + 1][0]) {
      x = Mth.lerp(smooth((t - zk[i][0]) / (zk[i + 1][0] - zk[i][0])), zk[i][1], zk[i + 1][1]);
      break;
    }
    CasterPose pose = CasterPose.right(x, -0.12f, 0);
    return pose.withWeight(window(t, 0, 3, 526, 534));
  }

  /** Other sounds are silenced during the finale lead-in for listeners near a node. */
  @Override boolean silencing(Vec3 camera) {
    // This covers ticks 434–439, the same span in which the finale sound plays non-positionally
    // for nearby listeners.
    return age >= FINALE - FINALE_LEAD && age < FINALE
        && camera.distanceTo(nearestNode(camera)) < 5600.0;
  }

  @Override
  public void hud(GuiGraphicsExtractor g, Frame fr) {
    float t = ticks(fr);
    var mc = fr.minecraft();
    // The HUD shows from MARK until tick 480.
    if (mc.player == null || t < MARK || t >= 480) return;
    Vec3 me = mc.player.position();
    // The HUD shows only within 1200 blocks of a node.
    if (me.distanceTo(nearestNode(me)) > 1200.0) return;
    Font f = mc.font;
    int w = Overlay.width(g);
    if (t < LAND) {
      // blinking "inbound" title and a countdown
      float phase = ((float) pulsePhase(t)) % 1f;
      // Alpha falls from 255 at phase 0 towards 140 as phase nears 1.
      int alpha = (int) (255 * (0.55f + 0.45f * (1 - phase)));
      StarHud.bracketed(g, f, Component.translatable("hud.selvitec.stars.inbound").getString(),
          w / 2, 26, (alpha << 24) | 0xb8a8ff, 1.5f);
      // At tick 9 this reads "T-14.05". %05.2f pads to five characters, so values under ten show a
      // leading zero.
      StarHud.centered(g, f, String.format(Locale.ROOT, "T-%05.2f",
          (LAND - t) / 20f), w / 2, 44, -1, 1.25f);
    } else {
      int landed = 0;
      for (int i = 0; i < 7; i++) if (t >= SevenStarsSpell.landTick(i)) landed++;
      String line = landed < 7
          ? Component.translatable("hud.selvitec.stars.star",
              Integer.toString(landed), Dipper.NAMES[Math.max(landed - 1, 0)]).getString()
          : Component.translatable(t < FINALE ? "hud.selvitec.stars.linking" : "hud.selvitec.stars.burned").getString();
      StarHud.bracketed(g, f, line, w / 2, 26, 0xFFB8A8FF, 1.5f);
    }
  }

  @Override
  public void filmHud(GuiGraphicsExtractor g, Frame fr) {
    float t = filmTime(fr.partial());
    if (!Float.isNaN(t)) SevenStarsHud.render(g, fr, this, t, CutsceneDirector.weight(subject));
  }
}
