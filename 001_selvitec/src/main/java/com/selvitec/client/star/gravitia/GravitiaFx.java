/*
 * Runs the client side of the Gravitia skill. start builds a GravitiaFx, registers it with
 * FxManager, and picks how its cutscene runs. FxManager then ticks it and asks it each frame for
 * post passes, screen effects and an arm pose, and GravitiaScene pulls poses from updatePose
 * through the beat that start registers and onRemoved clears. Every stage reads one timeline: the
 * cutscene time for this subject while a cutscene runs for it, otherwise the effect's age in
 * ticks. The sound log, the opening sound, the mesh-failure flag and the mesh textures are static,
 * so all Gravitia effects share them.
 */
package com.selvitec.client.star.gravitia;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.cinematic.Subject;
import com.selvitec.client.fx.CastTitles;
import com.selvitec.client.fx.CasterPose;
import com.selvitec.client.fx.Frame;
import com.selvitec.client.fx.FxManager;
import com.selvitec.client.fx.OutsideSpellFx;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.registry.SelvitecSounds;
import com.selvitec.star.StarSkill;
import com.selvitec.star.gravitia.GravitiaDriver;
import com.selvitec.star.gravitia.GravitiaReadyPayload;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Gravitia's client effect: the cutscene handoff, its sounds, the world,
 * space and gold post passes, the screen effects and the caster's arm pose.
 */
public final class GravitiaFx extends OutsideSpellFx {

    /**
     * Read through super.subject() in the initializer, so it holds the base class's subject rather
     * than calling the override below. Every CutsceneDirector lookup in this class uses this one
     * handle.
     */
    private final Subject subjectHandle = super.subject();
    /**
     * True only when a client player exists and its id equals the payload's caster id.
     */
    private boolean isLocalCaster;

    /** Set when a newer cast of the same skill replaces this effect. */
    private boolean superseded;
    private final boolean unskippable;
    private final boolean shortVariant;
    /**
     * Guards the GravitiaReadyPayload in onTick so each effect sends it at most once.
     */
    private boolean readySent;
    /** Ground point for the drop, fixed once the scene reaches tick 634. */
    private Vec3 dropAnchor;
    /**
     * Held in a field so that start and onRemoved pass the same object to setBeat and clearBeat.
     * Each evaluation of a method reference may create a new, unequal object.
     */
    private final GravitiaScene.Beat beat = this::updatePose;
    /** Scene time from which the landing may show; NaN until then. */
    private float lockTick = Float.NaN;
    /** Every sound played since the last cast, as tick:path. */
    private static final StringBuilder soundLog = new StringBuilder();
    /** The opening sound, kept so {@link #isRiseSoundPlaying()} can check it. */
    private static net.minecraft.client.resources.sounds.SoundInstance riseSound;

    /** Set once a mesh pass throws; no further mesh passes are tried. */
    private static boolean meshFailed;
    /**
     * Shared by renderFilmMesh and renderSkyMachine.
     */
    private static final MeshTextures MESH = new MeshTextures();

    /**
     * Each row is start tick, final radius, radius time constant in seconds, and peak strength. At
     * scene tick 674, row 0 gives k = 1.0, radius 1100·(1−e^(−1/0.9)) ≈ 738 and strength
     * e^(−1/1.6) ≈ 0.54.
     */
    private static float[][] BURSTS = {
            {654.0f, 1100.0f, 0.90f, 1.0f},
            {673.0f, 800.0f, 1.1f, 0.6f},
            {688.0f, 650.0f, 1.3f, 0.42f},
    };

    /**
     * Impact frame indices, played one per 1/12 s by addImpactSequence: the short one at tick 288
     * and the long one at 430.
     */
    private static final int[] SEQ_SHORT = {36, 37, 40, 38};
    private static final int[] SEQ_LONG = {1, 36, 41, 37, 40, 38};

    /** Flash colours cycled through during the uncut impact. */
    private static final int[] TRAJ_COLORS = {
            0xFFFFFF, 0xD6ECFF, 0x7CC4FF, 0x2F86FF, 0x1E50E8, 0x5FB8FF, 0xBFE6FF,
    };


    private GravitiaFx(SpellFxPayload payload) {
        super(payload);
        Minecraft minecraft = Minecraft.getInstance();
        // No local player means this client is never treated as the caster.
        this.isLocalCaster = minecraft.player != null && minecraft.player.getId() == payload.casterId();
        // Flag bit 0x10 makes the cutscene unskippable and bit 0x20 selects the short variant;
        // start reads bit 8 separately.
        this.unskippable = (payload.flags() & 0x10) != 0;
        this.shortVariant = (payload.flags() & 0x20) != 0;
    }

    /**
     * Creates and registers the effect, then chooses one presentation. An unskippable cast runs
     * its cutscene on the effect's own clock. Otherwise CutsceneDirector.films decides whether a
     * skippable film plays, and a viewer who is not the caster sees cast titles instead. A caster
     * who gets no film gets neither.
     */
    public static void start(StarSkill skill, SpellFxPayload payload) {
        GravitiaFx f = new GravitiaFx(payload);
        // A previous Gravitia is ended only once it is older than 802 ticks; a younger one keeps
        // running alongside the new one.
        if (FxManager.latest(skill) instanceof GravitiaFx prev && prev.age() > 802) {
            prev.superseded = true;
        }
        // Clears the shared log so it only holds sounds from this cast onward.
        soundLog.setLength(0);
        FxManager.add(f);
        // From here GravitiaScene reads poses from the newest effect.
        GravitiaScene.setBeat(f.beat);

        if (f.unskippable) f.playCutscene();
        else if (CutsceneDirector.films(f.isLocalCaster, (payload.flags() & 8) != 0))
            CutsceneDirector.play(GravitiaCutscene.buildCutscene(f.subjectHandle, false));
        else if (!f.isLocalCaster) CastTitles.show(skill, false, f.focus());
    }

    @Override
    protected final int duration() {
        // Lifetime in ticks: 648 for the short variant, 2118 for the long one.
        return shortVariant ? 648 : 2118;
    }

    @Override
    protected final void onRemoved() {
        // Passes the same beat object that start registered.
        GravitiaScene.clearBeat(beat);
    }

    @Override
    public final boolean finished() {
        // A superseded effect ends on its next check, whatever its age.
        return superseded || super.finished();
    }

    @Override
    public final Subject subject() {
        return subjectHandle;
    }

    @Override
    public final double range() {
        // The same 60,000,000 figure is passed as the shake range in onTick.
        return 60_000_000D;
    }

    /** Cutscene time for this subject, or NaN when none plays; a set
     *  {@link #timeOverride} replaces a running time. */
    private float sceneTime(float partial) {
        // When no cutscene runs for the subject, live is NaN and NaN is returned. The override
        // only takes effect while a cutscene clock exists.
        float live = CutsceneDirector.time(subjectHandle, partial);
        return Float.isNaN(live) || Float.isNaN(timeOverride) ? live : timeOverride;
    }

    /** Fixed scene time used in place of the cutscene clock when set. */
    private static float timeOverride = Float.NaN;

    /** Effect age as the cutscene clock. */
    private float clockTicks(float partialTick) {
        // Fractional age; playCutscene hands this to the cutscene as its clock.
        return age + partialTick;
    }

    /** Starts the unskippable cutscene on the effect's own clock; also restarts it once it stopped. */
    private void playCutscene() {
        // Called from start and again from onTick whenever the director reports no time for the
        // subject.
        CutsceneDirector.play(GravitiaCutscene.buildCutscene(subjectHandle, shortVariant)
                .unskippable().clock(this::clockTicks));
    }

    @Override
    protected final void onTick(Minecraft minecraft, ClientLevel level, int age) {
        // On the first tick, requests every path texture plus the four film textures so they can
        // load before the passes use them.
        if (age == 0) {
            GravitiaPath.texturePaths.values().forEach(FxManager::requestTexture);
            for (String filmTexture : new String[]{
                    "gravitia/rock_pale.png",
                    "gravitia/spark.png",
                    "gravitia/soft.png",
                    "gravitia/fire_raw.png",
            }) FxManager.requestTexture(filmTexture);
        }
        // Restart window: while the cutscene is expected to run, a check every 5 ticks restarts it
        // if the director has dropped it. For the long variant that means ages 5, 10, … 630, since
        // the check needs age < 632.
        int endTick = shortVariant ? 610 : 634;
        if (unskippable && age > 2 && age < endTick - 2 && age % 5 == 0
                && Float.isNaN(CutsceneDirector.time(subjectHandle, 0.0f))) {
            playCutscene();
        }

        float sceneT = sceneTime(0.0f);
        // Long variant only: the ready packet goes out once scene time, or age without a cutscene,
        // reaches 61.
        if (!readySent && !shortVariant && (Float.isNaN(sceneT) ? age : sceneT) >= 61.0f) {
            readySent = true;
            ClientPlayNetworking.send(new GravitiaReadyPayload());
        }

        // The short variant plays no sounds and starts no shakes from age 596 on, so the cues at
        // 620 and later only sound in the long variant.
        if (shortVariant && age >= 596) {
            return;
        }

        // Each cue plays once, on its tick.
        if (age == 4) riseSound = playSound(SelvitecSounds.GRAVITIA_REWORK, 1.0f, age);
        playAtTick(age, 9, SelvitecSounds.GRAVITIA_MARK);
        playAtTick(age, 9, SelvitecSounds.GRAVITIA_COUNTDOWN);
        playAtTick(age, 36, SelvitecSounds.GRAVITIA_ASCENT);
        playAtTick(age, 60, SelvitecSounds.GRAVITIA_SPACE);
        playAtTick(age, 104, SelvitecSounds.GRAVITIA_ASSEMBLE);
        playAtTick(age, 160, SelvitecSounds.GRAVITIA_TITLE);
        playAtTick(age, 224, SelvitecSounds.GRAVITIA_LOCKED);
        playAtTick(age, 232, SelvitecSounds.GRAVITIA_SPIN);
        playAtTick(age, 288, SelvitecSounds.GRAVITIA_FIRE);
        playAtTick(age, 288, SelvitecSounds.GRAVITIA_PUSH);
        playAtTick(age, 360, SelvitecSounds.GRAVITIA_HOLD);
        playAtTick(age, 400, SelvitecSounds.GRAVITIA_DIVE);
        playAtTick(age, 430, SelvitecSounds.GRAVITIA_BURST);
        playAtTick(age, 474, SelvitecSounds.GRAVITIA_REJOIN);
        playAtTick(age, 508, SelvitecSounds.GRAVITIA_LINE);
        playAtTick(age, 534, SelvitecSounds.GRAVITIA_FLIGHT);
        playAtTick(age, 620, SelvitecSounds.GRAVITIA_REFORM);
        playAtTick(age, 640, SelvitecSounds.GRAVITIA_CHARGE);
        playAtTick(age, 654, SelvitecSounds.GRAVITIA_DROP);
        playAtTick(age, 658, SelvitecSounds.GRAVITIA_AFTER);

        // One lock sound per machine part placed this tick, quieter near the title at 160
        if (age > 74 && age < 224) {
            // Visits the parts that MachineAssembly orders into the interval from the previous
            // tick to this one, between ages 75 and 223.
            MachineAssembly.forEachOrderedPartIn(age - 1, age, part -> {
                // Kind 0 uses the small sounds, kind 2 the large ones, and any other kind the
                // medium ones.
                var klang = switch (MachineAssembly.getPartKind(part)) {
                    case 0 -> SelvitecSounds.GRAVITIA_LOCK_SMALL;
                    case 2 -> SelvitecSounds.GRAVITIA_LOCK_LARGE;
                    default -> SelvitecSounds.GRAVITIA_LOCK_MEDIUM;
                };
                // Within 2 ticks of tick 160 (158 to 162) the volume drops to 0.5·0.05 = 0.025;
                // elsewhere it is 0.8·0.05 = 0.04.
                float vol = Math.abs(age - 160) < 3 ? 0.50f : 0.80f;
                // Picks a variant from part and age: part 3 at age 100 with four sounds gives (21
                // + 100) mod 4 = 1.
                playSound(klang[Math.floorMod(part * 7 + age, klang.length)], vol * 0.05f, age);
            });
        }
        // Camera shakes at ticks 430 and 504, in step with the burst and close cues.
        if (age == 430) {
            FxManager.shake(focus(), 1.0f, 60_000_000D);
        }
        if (age == 504) {
            FxManager.shake(focus(), 0.6f, 60_000_000D);
        }
    }

    private void playAtTick(int age, int tick, SoundEvent sound) {
        // The exact match on the integer age makes each cue fire on a single tick.
        if (age == tick) playSound(sound, 0.05f, age);
    }

    private SoundInstance playSound(SoundEvent sound, float volume, int age) {
        // The volume is capped at 1. Attenuation NONE with a relative position of 0,0,0 plays the
        // sound at the same loudness wherever the listener is.
        SoundInstance instance = new SimpleSoundInstance(
                sound.location(), SoundSource.PLAYERS, Math.min(1.0f, volume), 1.0f,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE,
                0.0, 0.0, 0.0, true);
        // Entries are "age:path", separated by single spaces.
        soundLog.append(soundLog.isEmpty() ? "" : " ").append(age).append(':')
                .append(sound.location().getPath());
        Minecraft.getInstance().getSoundManager().play(instance);
        return instance;
    }


    @Override
    public final void passes(Frame frame, List<PostPass> out) {
        // The space pass's weight comes from the director's weight for this subject. It is scaled
        // by windowWeight(sceneT), except that the short variant keeps full weight before tick
        // 546. With no clock it is 0.
        float age = ticks(frame);
        float sceneT = sceneTime(frame.partial());
        float gate = CutsceneDirector.weight(subjectHandle);
        boolean clocked = !Float.isNaN(sceneT) && gate > 0.001f;
        gate = clocked ? (shortVariant && sceneT < 546.0f
                ? 1.0f : GravitiaPath.windowWeight(sceneT)) * gate : 0.0f;

        Minecraft minecraft = frame.minecraft();
        boolean inBlackDimension = minecraft.level != null
                && minecraft.level.dimension() == GravitiaDriver.BLACK;
        // Scene time when clocked, otherwise fractional age.
        float scenePath = clocked ? sceneT : age;
        // No world pass between ticks 546 and 614.
        boolean inHandoff = scenePath >= 546.0f && scenePath < 614.0f;

        // The world pass is built only while the space pass is not fully opaque, outside the black
        // dimension, in the long variant, and outside the 546–614 handoff.
        if (gate < 0.999f && !inBlackDimension && !shortVariant && !inHandoff) {
            // The sky machine only renders while the space pass is off.
            boolean meshRan = gate <= 0.001f && renderSkyMachine(frame, scenePath);
            float intro = window(scenePath, 9.0f, 13.0f, 60.0f, 66.0f);
            // The impact only shows when no cutscene clock runs.
            float impactW = clocked ? 0.0f : window(scenePath, 288.0f, 294.0f, 430.0f, 440.0f);
            // Seconds since tick 288.
            float impactAge = Math.max(0.0f, scenePath - 288.0f) / 20.0f;
            float spaceW = meshRan ? SkyMachine.nightFade(scenePath) : 0.0f;
            // From tick 596, the galaxy weight is dropped once GravitiaWorldPass has a box for the
            // client.
            float galaxyW = scenePath >= 596.0f && GravitiaWorldPass.boxFor(minecraft) != null
                    ? 0.0f : SkyMachine.twilightFactor(scenePath);
            float postDawn = SkyMachine.postDawnFalloff(scenePath);
            float transition = SkyMachine.transitionBump(scenePath);
            // Per burst: expanding radius, then a decaying strength
            float[] waves = new float[6];
            for (int i = 0; i < BURSTS.length; i++) {
                float k = (scenePath - BURSTS[i][0]) / 20.0f;
                if (k <= 0.0f) continue;
                waves[i << 1] = BURSTS[i][1] * (1.0f - (float) Math.exp(-k / BURSTS[i][2]));
                waves[(i << 1) + 1] = BURSTS[i][3] * (float) Math.exp(-k / 1.6f) * Math.min(1.0f, k / 0.03f);
            }

            // The pass is skipped when every weight, including the summed burst strengths, is
            // below 0.001.
            if (intro > 0.001f || impactW > 0.001f || spaceW > 0.001f || galaxyW > 0.001f
                    || postDawn > 0.001f || waves[1] + waves[3] + waves[5] > 0.001f) {
                // Computed now, so the lambda below only reads captured values.
                Vec3 target = frame.rel(origin);
                // The drop lands at the cast origin when the camera is within 600 blocks of it,
                // otherwise below the camera.
                if (dropAnchor == null && scenePath >= 634.0f) {
                    Vec3 camera = frame.camera();
                    double dx = frame.camera().x - origin.x, dz = camera.z - origin.z;
                    dropAnchor = dx * dx + dz * dz < 600.0 * 600.0 ? origin : new Vec3(camera.x, origin.y, camera.z);
                }
                Vec3 dropRel = frame.rel(dropAnchor != null ? dropAnchor : origin);
                Vec3 fwd = subjectHandle.forward();
                float[][] basis = SkyMachine.getSkyBasis(fwd.x, fwd.z);
                // Scene, mark and drop times are all converted from ticks to seconds.
                float sceneTC = scenePath / 20.0f;
                float markAge = Math.max(0.0f, scenePath - 9.0f) / 20.0f;
                float impactAgeC = Math.max(0.0f, scenePath - 654.0f) / 20.0f;
                // Render distance in chunks times 16, giving blocks.
                float mcView = minecraft.options.getEffectiveRenderDistance() * 16.0f;
                out.add(new PostPass("grav_world", u -> {
                    u.v3("Target", target);
                    u.f4("P0", intro, markAge, sceneTC, seedF);
                    u.f4("P1", impactW, impactAge, mcView, 0.0f);
                    u.f4("S0", spaceW, galaxyW, 0.0f, postDawn);
                    u.f4("S1", transition, 0.0f, 0.0f, impactAgeC);
                    u.f4("W0", waves[0], waves[1], waves[2], waves[3]);
                    u.f4("W1", waves[4], waves[5], 0.0f, 0.0f);
                    u.f3("SkyDir", basis[0][0], basis[0][1], basis[0][2]);
                    u.f3("SkyX", basis[1][0], basis[1][1], basis[1][2]);
                    u.f3("SkyY", basis[2][0], basis[2][1], basis[2][2]);
                    u.v3("DropAt", dropRel);

                    u.texture("MilkyWay", GravitiaPath.texturePaths.get("MilkyWay"));
                    u.texture("Nebula", GravitiaPath.texturePaths.get("Nebula"));
                    // The mesh views are bound only when the sky machine rendered this frame.
                    if (meshRan) {
                        u.view("MeshColor", GravitiaMesh.colorView());
                        u.view("MeshDist", GravitiaMesh.distView());
                    }
                }));
            }
        }

        // Builds the space pass from its weight, plus a gold pass while the film mesh rendered and
        // the gold rocks are in their window.
        if (gate > 0.001f) {
            boolean mesh = renderFilmMesh(frame, sceneT);
            // Effectively final copies for the lambdas.
            float capT = sceneT, capGate = gate, capSeed = seedF;
            out.add(new PostPass("grav_space", u -> {
                GravitiaPath.texturePaths.forEach(u::texture);
                GravitiaPath.fillUniforms(capT, capGate, capSeed, (n, v) -> {
                    // Each uniform is sent by its length; arrays longer than 4 go as vec4 arrays.
                    switch (v.length) {
                        case 1 -> u.f1(n, v[0]);
                        case 2 -> u.f2(n, v[0], v[1]);
                        case 3 -> u.f3(n, v[0], v[1], v[2]);
                        case 4 -> u.f4(n, v[0], v[1], v[2], v[3]);
                        default -> u.vec4s(n, v);
                    }
                });
                if (mesh) {
                    u.view("MeshColor", GravitiaMesh.colorView());
                    u.view("MeshDist", GravitiaMesh.distView());
                    u.view("GoldColor", GravitiaMesh.goldView());
                }
                // V3 packs the mesh flag, the threshold step, and the late fade, which applies
                // only while phaseWithin430 is non-negative.
                u.f4("V3", mesh ? 1.0f : 0.0f,
                        GravitiaPath.thresholdStep(capT),
                        GravitiaPath.phaseWithin430(capT) >= 0.0f
                                ? GravitiaPath.lateFade(capT) : 0.0f,
                        0.0f);
            }));
            // Gold title rocks, only over a rendered film mesh
            if (mesh && GoldTitleRocks.isInWindow(capT)) {
                // Filled before the pass is queued; LinkedHashMap keeps the uniforms in the order
                // GoldTitleRocks produced them.
                LinkedHashMap<String, float[]> goldU = new LinkedHashMap<>();
                GoldTitleRocks.fillUniforms(capT, GravitiaPath.poseAt(capT), goldU::put);
                out.add(new PostPass("grav_gold", u -> {
                    u.view("MeshDist", GravitiaMesh.distView());
                    u.view("GoldColor", GravitiaMesh.goldView());
                    goldU.forEach((n, v) -> {
                        switch (v.length) {
                            case 1 -> u.f1(n, v[0]);
                            case 2 -> u.f2(n, v[0], v[1]);
                            case 3 -> u.f3(n, v[0], v[1], v[2]);
                            case 4 -> u.f4(n, v[0], v[1], v[2], v[3]);
                            default -> u.vec4s(n, v);
                        }
                    });
                }));
            }
        }
    }

    /** Renders the film's machine mesh; false when it failed now or before. */
    public static boolean renderFilmMesh(Frame frame, float sceneT) {
        // meshFailed is static and never cleared here, so after one failure no Gravitia effect
        // tries the film or sky mesh again.
        if (meshFailed) {
            return false;
        }
        RenderTarget target = frame.minecraft().gameRenderer.mainRenderTarget();
        try {
            // Math.max(1, height) keeps a zero-height target from dividing by zero.
            GravitiaMesh.Vec meshFrame = FilmMeshFrame.buildFrame(sceneT, (float) target.width / Math.max(1, target.height));
            return GravitiaMesh.render(MESH, meshFrame, target.width, target.height);
        } catch (RuntimeException e) {
            meshFailed = true;
            SelvitecMaxMod.LOGGER.error("Gravitia's mesh pass failed, the film goes on without its machine", e);
            return false;
        }
    }

    /** Renders the machine in the sky; false when it is not visible or failed. */
    private boolean renderSkyMachine(Frame frame, float scenePath) {
        ClientLevel level = frame.minecraft().level;
        // Returns false without rendering when there is no level or the night fade is at most
        // 0.001.
        if (!meshFailed && level != null && SkyMachine.nightFade(scenePath) > 0.001f) {
            RenderTarget target = frame.minecraft().gameRenderer.mainRenderTarget();
            Vec3 fwd = subjectHandle.forward();
            try {
                GravitiaMesh.Vec meshFrame = SkyMachine.updateSkyState(scenePath, fwd.x, fwd.z,
                        SkyMachine.sunDirectionAt(level.getDefaultClockTime()), FxManager.viewProjection());
                return GravitiaMesh.render(MESH, meshFrame, target.width, target.height);
            } catch (RuntimeException e) {
                meshFailed = true;
                SelvitecMaxMod.LOGGER.error("Gravitia's machine in the sky failed, the rest goes on without it", e);
                return false;
            }
        }
        return false;
    }

    /** Whether the opening sound is still playing inside one of the sound windows. */
    public static boolean isRiseSoundPlaying() {
        // Needs an opening sound to exist, the latest effect to be inside a sound window, and the
        // sound manager to still report it as active.
        return riseSound != null
                && isInSoundWindow()
                && Minecraft.getInstance().getSoundManager().isActive(riseSound);
    }

    /** Whether the latest Gravitia effect is at ticks 56-408 or 590-676. */
    public static boolean isInSoundWindow() {
        // Reads only the latest Gravitia effect registered with FxManager.
        return FxManager.latest(StarSkill.GRAVITIA) instanceof GravitiaFx g
                && (g.age() >= 56 && g.age() <= 408 || g.age() >= 590 && g.age() <= 676);
    }

    /** Plays one impact frame of {@code seq} per 1/12 s of {@code age}. */
    public static void addImpactSequence(ScreenFx screen, float age, float[] uv, int... seq) {
        // Age is in seconds. At 0.2 s, 0.2/0.0833 = 2.4, so frame 2 shows. Negative ages and ages
        // past the last frame add nothing.
        int frame = (int) (age / 0.083333336f);
        if (age < 0.0f || frame >= seq.length) return;
        screen.addImpact(1.0f, seq[frame], uv[0], uv[1]);
    }

    /** Hermite smoothstep on [0, 1]. */
    public static float smoothStep(float x) {
        // The input is clamped first. 0.25 maps to 0.0625·2.5 ≈ 0.156 and 0.5 maps to 0.5.
        x = Mth.clamp(x, 0.0f, 1.0f);
        return x * x * (3.0f - 2.0f * x);
    }

    @Override
    public final void screen(Frame frame, ScreenFx screen) {
        float age = ticks(frame);
        // The short variant shows no screen effects from age 596.
        if (shortVariant && age >= 596.0f) {
            return;
        }

        // Uses the same clocked test as passes, so both switch between scene time and age
        // together.
        float sceneT = sceneTime(frame.partial());
        float gate = CutsceneDirector.weight(subjectHandle);
        boolean clocked = !Float.isNaN(sceneT) && gate > 0.001f;
        if (clocked) {
            float ascent = GravitiaPath.windowWeight(sceneT) * gate;
            // Each value is combined with Math.max, so this effect never lowers what another one
            // set.
            screen.synthetic = Math.max(screen.synthetic, ascent);
            if (ascent > 0.001f) {
                screen.bloom = Math.max(screen.bloom, (sceneT >= 288.0f ? 0.45f : 0.55f) * ascent);
            }

            // Screen position of the path origin, for the impact sequences
            SpaceBodies.Pose pose = GravitiaPath.poseAt(sceneT);
            // Negating the eye gives the vector from the camera to the path origin. Its forward
            // component is clamped to 0.0001 so the perspective divide stays finite.
            SpaceBodies.Vec tv = pose.eye.scale(-1.0);
            double dist = Math.max(tv.dot(pose.camFwd), 0.0001);
            double tanHalf = Math.tan(Math.toRadians(pose.fov) * 0.5);
            Minecraft mcFx = Minecraft.getInstance();
            double aspect = (double) mcFx.getWindow().getWidth() / Math.max(1, mcFx.getWindow().getHeight());
            // The right and up components are divided by distance·tan(fov/2), the horizontal one
            // also by the aspect ratio. The result is mapped from [−1, 1] to [0, 1] and clamped to
            // the screen.
            float tu = (float) (tv.dot(pose.camRight) / (dist * tanHalf) / aspect * 0.5 + 0.5);
            float tv2 = (float) (tv.dot(pose.camUp) / (dist * tanHalf) * 0.5 + 0.5);
            float[] traj = {Mth.clamp(tu, 0.0f, 1.0f), Mth.clamp(tv2, 0.0f, 1.0f)};

            if (sceneT >= 104.0f && sceneT < 228.0f) {
                screen.shake = Math.max(screen.shake, 0.06f);
            }

            // A 0.6 s flash from tick 224: two ticks in, 0.5·e^(−0.9) ≈ 0.20.
            float ring = (sceneT - 224.0f) / 20.0f;
            if (ring >= 0.0f && ring < 0.6f) {
                screen.addFlash(0xe4eeff, (float) Math.exp(-ring * 9.0f) * 0.5f);
            }

            if (sceneT >= 232.0f && sceneT < 288.0f) {
                // Shake and aberration grow with the square of an eased 0–1 ramp from tick 232 to
                // 288.
                float rise = smoothStep((sceneT - 232.0f) / 56.0f);
                screen.shake = Math.max(screen.shake, rise * rise * 0.35f);
                screen.aberration = Math.max(screen.aberration, rise * rise * 0.4f);
                screen.addVignette(0x04080f, rise * 0.4f);
            }

            // Three seconds of impact from tick 288, led by the SEQ_SHORT frames at the projected
            // origin.
            float impact = (sceneT - 288.0f) / 20.0f;
            if (impact >= 0.0f && impact < 3.0f) {
                addImpactSequence(screen, impact, traj, SEQ_SHORT);
                screen.addFlash(0xe6f0ff, (float) Math.exp(-impact * 10.0f) * 0.9f);
                screen.shake = Math.max(screen.shake, (float) Math.exp(-impact * 1.6f) * 0.9f);
                screen.aberration = Math.max(screen.aberration, (float) Math.exp(-impact * 2.0f));
                screen.zoomBlur = Math.max(screen.zoomBlur, (float) Math.exp(-impact * 4.0f) * 0.35f);
            }

            if (sceneT >= 400.0f && sceneT < 430.0f) {
                float dive = smoothStep((sceneT - 400.0f) / 30.0f);
                screen.shake = Math.max(screen.shake, dive * 0.45f);
            }

            // The second impact, from tick 430, uses SEQ_LONG and slower decays.
            float relT = (sceneT - 430.0f) / 20.0f;
            if (relT >= 0.0f && relT < 3.0f) {
                addImpactSequence(screen, relT, traj, SEQ_LONG);
                screen.addFlash(0xe6f0ff, (float) Math.exp(-relT * 7.0f));
                screen.shake = Math.max(screen.shake, (float) Math.exp(-relT * 0.9f));
                screen.aberration = Math.max(screen.aberration, (float) Math.exp(-relT * 1.4f) * 0.9f);
            }

            float closeRel = (sceneT - 504.0f) / 20.0f;
            if (closeRel >= 0.0f && closeRel < 1.5f) {
                screen.addFlash(0xe6f0ff, (float) Math.exp(-closeRel * 9.0f) * 0.6f);
                screen.shake = Math.max(screen.shake, (float) Math.exp(-closeRel * 1.5f) * 0.6f);
            }

            if (sceneT >= 504.0f && sceneT < 534.0f) {
                // The swell follows GravitiaPath's eased time rather than raw scene time, and
                // cutToPhysical removes it by tick 510.
                float swell = smoothStep((GravitiaPath.easedTime(sceneT) - 504.0f) / 20.0f);
                // Cut away within 6 ticks of 504
                float cutToPhysical = 1.0f - smoothStep((sceneT - 504.0f) / 6.0f);
                screen.shake = Math.max(screen.shake, swell * swell * 0.55f * cutToPhysical);
                screen.aberration = Math.max(screen.aberration, swell * swell * 0.8f * cutToPhysical);
                screen.zoomBlur = Math.max(screen.zoomBlur, swell * swell * 0.1f * cutToPhysical);
            }
            if (sceneT >= 504.0f && sceneT < 546.0f) {
                // Rises over 30 ticks, fades out from 534 over 12 ticks
                float bell = smoothStep((sceneT - 504.0f) / 30.0f);
                float fadeOut = 1.0f - smoothStep((sceneT - 534.0f) / 12.0f);
                screen.shake = Math.max(screen.shake, bell * bell * 0.45f * fadeOut);
                screen.aberration = Math.max(screen.aberration, bell * bell * 0.7f * fadeOut);
                screen.zoomBlur = Math.max(screen.zoomBlur, bell * bell * 0.08f * fadeOut);
            }
        } else {
            // Without a cutscene clock, the effects are driven by age: a vignette and shake hold
            // between 288 and 430.
            if (age >= 288.0f && age < 430.0f) {
                float locked = window(age, 288.0f, 292.0f, 410.0f, 430.0f);
                screen.shake = Math.max(screen.shake, 0.25f * locked);
                screen.addVignette(0x040a18, 0.45f * locked);
            }

            if (age >= 430.0f && age < 550.0f) {
                float impact = (age - 430.0f) / 20.0f;
                // Full white for the first 0.4 s, then decaying.
                screen.addFlash(0xffffff, (float) Math.exp(-Math.max(0.0f, impact - 0.4f) * 1.2f));
                screen.shake = Math.max(screen.shake, (float) Math.exp(-impact * 0.8f) * 0.9f);

                float[] trajectory = SkyMachine.getSkyBasis(subjectHandle.forward().x,
                        subjectHandle.forward().z)[0];
                // A point 10,000 blocks from the camera along the sky direction, projected to
                // screen coordinates, anchors the impact frames.
                float[] strike = FxManager.uv(FxManager.camera().add(trajectory[0] * 10000.0, trajectory[1] * 10000.0, trajectory[2] * 10000.0));

                if (impact >= 0.0f && impact < 2.5f) {
                    if (impact < 0.05f) {
                        screen.addFlash(0xffffff, 0.0f);
                    } else if (impact - 0.05f < SEQ_LONG.length * (1.0f / 12.0f)) {
                        int drawing = (int) ((impact - 0.05f) / (1.0f / 12.0f));
                        screen.addImpact(1.0f, SEQ_LONG[drawing], strike[0], strike[1]);
                        // Caps any existing step rate at 12 fps, or sets it to 12 when none is
                        // set.
                        screen.stepFps = screen.stepFps > 0.0f ? Math.min(screen.stepFps, 12.0f) : 12.0f;
                        screen.zoomBlur = Math.max(screen.zoomBlur, drawing % 2 == 0 ? 0.25f : 0.08f);
                        screen.aberration = Math.max(screen.aberration, drawing % 2 == 0 ? 0.5f : 1.8f);
                    }

                    // Steps through the colours nine times a second: at 1.0 s, 9 mod 7 = 2.
                    int trajFlash = TRAJ_COLORS[(int) (impact * 9.0f) % TRAJ_COLORS.length];
                    screen.addFlash(trajFlash, (float) Math.exp(-impact * 5.0) * 0.8f);
                    screen.shake = Math.max(screen.shake, window(impact, 0.0f, 0.02f, 0.5f, 2.0f) * 1.2f);
                    screen.bloom = Math.max(screen.bloom, 0.75f * window(impact, 0.0f, 0.1f, 1.0f, 2.5f));
                }
            }
        }

        // Frame 44 shows at the screen centre for the first 1/12 s after tick 614, about 1.7
        // ticks.
        float handoff = ((clocked ? sceneT : age) - 614.0f) / 20.0f;
        if (handoff >= 0.0f && handoff < 1.0f / 12.0f) {
            screen.addImpact(1.0f, 44, 0.5f, 0.5f);
        }

        float globalT = clocked ? sceneT : age;
        // Everything below applies only from tick 620 on.
        if (globalT < 620.0f) return;

        // Short flashes on each of the sky machine's ramp ticks
        if (globalT >= 620.0f && globalT < 640.0f) {
            for (float echo : SkyMachine.spectralRamp) {
                float echoAge = globalT - echo;
                // Each ramp tick of the sky machine adds a faint flash lasting 4 ticks.
                if (echoAge >= 0.0f && echoAge < 4.0f) {
                    screen.addFlash(0xbfe6ff, 0.14f * (float) Math.exp(-echoAge / 0.8f));
                }
            }
        }

        // Build-up before the drop at 654
        if (globalT >= 640.0f && globalT < 654.0f) {
            // Linear 0–1 ramp across ticks 640–654, driving the vignette and bloom.
            float pt = (globalT - 640.0f) / 14.0f;
            screen.addVignette(0x02081a, 0.5f * pt);
            screen.bloom = Math.max(screen.bloom, 0.4f * pt);
            if (globalT >= 651.0f) {
                // From tick 651, stoppedWorld is added for the last 3 ticks before the drop.
                stoppedWorld(screen, 0.8f, 12.0f);
            }
        }

        // The drop: flash, then bloom and grain over up to 8 seconds
        float escalation = (globalT - 654.0f) / 20.0f;
        if (escalation >= 0.0f && escalation < 8.0f) {
            screen.addFlash(0xffffff, (float) Math.exp(-escalation * 6.0f) * 0.8f);

            screen.bloom = Math.max(screen.bloom, 1.10f * window(escalation, 0.0f, 0.1f, 3.0f, 8.0f));
            screen.bloomRadius = Math.max(screen.bloomRadius, 1.0f + 1.2f * window(escalation, 0.0f, 0.1f, 2.0f, 6.0f));

            screen.grain = Math.max(screen.grain, 0.20f * window(escalation, 0.5f, 1.0f, 3.0f, 6.0f));
        }
    }

    /** Fills the scene pose between ticks 504 and 678; false when nothing of it shows. */
    private boolean updatePose(float partial, GravitiaScene.Pose pose) {
        // Falls back to fractional age when no cutscene clock runs.
        float sceneT = sceneTime(partial);
        float t = Float.isNaN(sceneT) ? age() + partial : sceneT;
        if (t < 504.0f || t > 678.0f) {
            return false;
        }
        // From 614 the landing may show once the camera's chunk is loaded; from 634 in any case.
        if (Float.isNaN(lockTick) && t >= 614.0f) {
            Minecraft minecraft = Minecraft.getInstance();
            boolean ready;
            if (shortVariant) {
                ready = true;
            } else if (minecraft.level != null && minecraft.level.dimension() != GravitiaDriver.BLACK
                    && minecraft.player != null) {
                BlockPos cameraPos = BlockPos.containing(FxManager.camera());
                // Shifting by 4 turns block coordinates into chunk coordinates.
                ready = minecraft.level.hasChunk(cameraPos.getX() >> 4, cameraPos.getZ() >> 4);
            } else {
                ready = false;
            }
            if (ready || t >= 634.0f) {
                lockTick = t;
            }
        }
        pose.time = GravitiaPath.rampFromMark(t);
        pose.impactMode = GravitiaPath.smoothPulse(t);
        pose.impactX = GravitiaPath.easeOutBoost(t);
        pose.impact = GravitiaPath.lateStep(t);
        SpaceBodies.Pose camera = GravitiaPath.poseAt(t);
        pose.vignetteR = (float) Math.sqrt(camera.eye.dot(camera.eye));
        pose.vignetteG = (float) Math.tan(Math.toRadians(camera.fov) * 0.5);
        // Before the lock, Float.MAX_VALUE is passed as the lock tick.
        pose.flashStrength = GravitiaPath.fadeOutAt(t, Float.isNaN(lockTick) ? Float.MAX_VALUE : lockTick);
        // True when any of the impact mode, the time or the flash strength is in use.
        return pose.impactMode > 0.001f || pose.time >= 0.0f || pose.flashStrength > 0.001f;
    }

    @Override
    protected final CasterPose armPose(float partial) {
        float age = this.age + partial;

        // Fades in over the first 3 ticks and out between 56 and 64.
        float weaponW = window(age, 0.0f, 3.0f, 56.0f, 64.0f);
        float baseA;
        // Over the first 9 ticks the arm angle eases from −0.35 to −1.4, holds at −2.1 until tick
        // 60, then returns to −0.35.
        if (age < 9.0f) {
            baseA = Mth.lerp(smoothStep(age / 9.0f), -0.35f, -1.4f);
        } else if (age < 60.0f) {
            baseA = -2.1f;
        } else {
            baseA = -0.35f;
        }

        float baseAy = -0.12f;
        float baseAz = 0.0f;

        // Right-arm pose with a fixed −0.12 second angle and 0 third angle, scaled by the weapon
        // weight.
        return CasterPose.right(baseA, baseAy, baseAz).withWeight(weaponW);
    }

}
