package com.selvitec.client.rifle.fx;

import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.cinematic.Subject;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.client.rifle.RifleMath;
import com.selvitec.client.rifle.cinematic.ChargedShotCutscene;
import com.selvitec.rifle.RifleSounds;
import com.selvitec.rifle.net.RifleShotPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * One shot's client-side effect: its flight, impact and aftershock. Sounds and
 * screen impacts are staged as tick events; the visuals are rendered through the
 * {@code rifle_bolt}, {@code rifle_nova} and {@code rifle_strike} post passes.
 */
public final class RifleShotEffect {

    public final RifleShotPayload payload;
    public final boolean ownShot;
    /** Flight start; snapped to the aim for the local player's own shots. */
    public final Vec3 muzzle;
    /** Impact point from the payload. */
    public final Vec3 target;
    /** Where the impact visual is centred: on the ground below the target for ground shots, slightly below the target in the air. */
    public final Vec3 impactPoint;
    public final Vec3 direction;
    public final double distance;
    public final double power;
    public final boolean boosted;
    public final boolean rapid;
    /** Stable per-shot seed fraction used by the shader instead of per-frame randomness. */
    private final float seedFraction;
    /** Shooter's aim origin, used while the own shot is seen in first person. */
    private Vec3 lastPosition;
    /** Latest aim point of the shooter, used when the camera is detached or the shot is someone else's. */
    private Vec3 shooterPosition;

    /**
     * The next event tick to run.
     */
    private int tickCount;
    /**
     * The event clock. It advances 1.0 or 0.25 per game tick.
     */
    private double age;
    private double timeScale = 1.0;
    private Subject subject;
    private boolean boomPlayed;
    private boolean shockPlayed;
    private boolean flybyPlayed;
    /**
     * How far the shell had travelled at the previous flyby check.
     */
    private double lastDistance;
    private boolean cutsceneStarted;

    // Strike crackle stages, and the progress span of each.
    public static final int STAGES = 4;
    /**
     * 0.26 / 4 = 0.065 of progress per crackle stage.
     */
    public static final float STEP = (float) (0.26 / STAGES);
    /** Progress at which the strike pass ends. */
    private static final float FLASH_LIMIT = 0.6f;
    private static final float BASE_OFFSET = (float) (2.0 + (0.26 - RifleMath.shapeCurve(2.0)) * 5.0);

    /**
     * Overrides for the effect's time and progress; when set (not NaN) they
     * replace the live clock.
     */
    public static volatile float timeOverride = Float.NaN;
    /**
     * volatile makes a write from another thread visible to the render thread.
     */
    public static volatile float progressOverride = Float.NaN;

    RifleShotEffect(RifleShotPayload payload) {
        this.payload = payload;

        Minecraft mc = Minecraft.getInstance();
        // False when there is no local player.
        this.ownShot = mc.player != null && mc.player.getId() == payload.shooter();
        this.target = payload.target();
        this.power = RifleMath.pullStrength(payload.charge(), payload.power());
        this.boosted = payload.has(2);
        this.rapid = payload.has(8);
        // Snapped before toTarget, so direction and distance follow the snapped muzzle.
        this.muzzle = ownShot ? AimTracker.snapToAim(payload.muzzle()) : payload.muzzle();
        Vec3 toTarget = target.subtract(muzzle);
        // The 0.01 floor keeps the next division finite when the muzzle sits on the target.
        // direction is then the zero vector.
        this.distance = Math.max(0.01, toTarget.length());
        this.direction = toTarget.scale(1.0 / distance);

        // Cratered or near-ground shots centre the visual on the ground; air shots sink it a little.
        double yaw = RifleMath.damageFor(power);
        // The target counts as ground if it has a crater or lies less than yaw above
        // payload.groundY.
        boolean ground = payload.crater() > 0f || target.y - payload.groundY() < yaw;
        this.impactPoint = ground ? new Vec3(target.x, payload.groundY(), target.z)
                : target.subtract(0, yaw * 0.3, 0);

        // The low 16 bits of the seed map onto [0,1]. For example, 0x8000 gives about 0.500008 and
        // 0xffff gives 1.0.
        this.seedFraction = (float) ((payload.seed() & 0xffffL) / 65535.0);
        // Starting at the muzzle gives resolveOrigin a first-person origin before the shooter
        // entity is found.
        this.lastPosition = muzzle;
    }

    /**
     * True for other players' shots, and for the own shot while the main camera
     * is detached.
     */
    private boolean isCameraDetached(RenderContext ctx) {
        return !ownShot || ctx.client().gameRenderer.mainCamera().isDetached();
    }

    /**
     * Refreshes the shooter's position until the strike fires: the fresh aim
     * point while detached, otherwise the shooter entity's aim origin.
     */
    private void updateShooterPosition(RenderContext ctx) {
        // From progress 0.26 on, both positions stay frozen, so the projectile origin keeps where
        // it was when the strike fired.
        if (getProgress(ctx.partialTick()) >= 0.26f) return;
        if (isCameraDetached(ctx)) {
            Vec3 aimPoint = AimTracker.getFreshAimPoint(payload.shooter());
            // If no fresh point is available, the previous one is kept. Until the first one
            // arrives this stays null, and resolveOrigin falls back to the muzzle.
            shooterPosition = aimPoint != null ? aimPoint : shooterPosition;
        } else {
            ClientLevel level = ctx.client().level;
            if (level != null && level.getEntity(payload.shooter()) instanceof LivingEntity living) {
                lastPosition = AimTracker.getAimOrigin(living, ctx.partialTick());
            }
        }
    }

    /**
     * Fresh shooter position for non-shader rendering. Returns {@code null} while
     * the own shot is seen in first person.
     */
    public Vec3 getShooterPosition(RenderContext ctx) {
        // This returns before updating, so first person never touches shooterPosition.
        if (!isCameraDetached(ctx)) return null;
        updateShooterPosition(ctx);
        return shooterPosition;
    }

    /**
     * Returns the point where the projectile visually starts for this frame: the
     * aim origin in first person, otherwise the latest aim point or the muzzle.
     */
    public Vec3 resolveOrigin(RenderContext ctx) {
        updateShooterPosition(ctx);
        if (!isCameraDetached(ctx)) return lastPosition;
        return shooterPosition != null ? shooterPosition : muzzle;
    }

    /**
     * The flight's visible time for the shader. For the own shot it holds at zero
     * until the strike at progress 0.26, then runs behind by {@link #BASE_OFFSET}.
     */
    public float getVisibleTime(float partialTick) {
        float time = Math.max(0f, getTime(partialTick));
        if (!ownShot) return time;
        return getProgress(partialTick) < 0.26f ? 0f : Math.max(0f, time - BASE_OFFSET);
    }

    /**
     * Flight direction for an arbitrary origin: straight onto {@link #target},
     * falling back to {@link #direction} when the origin sits on the target.
     */
    Vec3 directionFrom(Vec3 from) {
        Vec3 toward = target.subtract(from);
        // The squared threshold of 1.0e-8 means any origin within 1.0e-4 blocks of the target.
        return toward.lengthSqr() < 1.0e-8 ? direction : toward.normalize();
    }

    final void tick(Minecraft mc, ClientLevel level) {
        // Run every event tick the clock has reached, then advance the clock.
        int due = (int) Math.floor(age + 1.0e-6);
        while (tickCount <= due && !isFinished()) {
            runEvents(mc, level, tickCount);
            tickCount++;
        }
        // The step is picked from age before it advances, so the slowdown starts on the call after
        // isMidRange first holds.
        timeScale = nextTimeScale();
        age += timeScale;
    }

    private double nextTimeScale() {
        return rapid || !RifleMath.isRamping(age) ? 1.0 : 0.25;
    }

    public float getTime(float partialTick) {
        float override = timeOverride;
        // age has already advanced by timeScale in tick(), so this interpolates from the previous
        // age to the current one. For example, age 5.0, timeScale 0.25 and partialTick 0.5 give
        // 4.875.
        return Float.isNaN(override) ? (float) (age - timeScale + partialTick * timeScale) : override;
    }

    public int getTick() {
        return tickCount;
    }

    /** Shaped progress of the current time, unless overridden. */
    public float getProgress(float partialTick) {
        float override = progressOverride;
        return Float.isNaN(override) ? (float) RifleMath.shapeCurve(getTime(partialTick)) : override;
    }

    public float getTicks(float partialTick) {
        // Progress times 20, for example 0.26 gives 5.2.
        return getProgress(partialTick) * 20f;
    }

    public float getStage(float partialTick) {
        return getProgress(partialTick);
    }

    /** True for the own shot while its progress is before the strike at 0.26. */
    public boolean isInWindow(float partialTick) {
        float stage = getStage(partialTick);
        return ownShot && stage >= 0f && stage < 0.26f;
    }

    public boolean isFinished() {
        // True once tick 430 has run; tick() then stops running events.
        return tickCount > 430;
    }

    void reset() {}

    /**
     * Shaped time relative to the shaped impact time at tick 12.
     */
    private float getRelativeTime(float partialTick) {
        // Despite its name, the argument is a time. The result is zero at time 12.
        return (float) (RifleMath.shapeCurve(partialTick) - RifleMath.shapeCurve(12.0));
    }

    /**
     * Time since tick 18, in seconds.
     */
    private float getNormalizedTime(float partialTick) {
        // For example, time 38 gives 1.0. It is negative before tick 18.
        return (partialTick - 18f) / 20f;
    }

    // ── Projectile shape ────────────────────────────────────────────────────────

    /** How far the shell has travelled, in blocks, at {@code partialTick}. */
    public double getTravelDistance(float partialTick) {
        // Out to a short start distance over two ticks, then linearly on to the target by tick 12.
        double start = Math.min(8.0, distance * 0.2);
        if (partialTick <= 2.0f) return start * Mth.clamp(partialTick / 2.0f, 0.0, 1.0);
        double t = Mth.clamp((partialTick - 2.0f) / 10.0, 0.0, 1.0);
        return start + (distance - start) * t;
    }

    public Vec3 getPositionAt(float partialTick) {
        return muzzle.add(direction.scale(getTravelDistance(partialTick)));
    }

    /**
     * Shock ring radius at {@code partialTick}.
     */
    public double getShockRadius(float partialTick) {
        return RifleMath.spinAt(power, getNormalizedTime(partialTick));
    }

    // ── Gameplay events ─────────────────────────────────────────────────────────

    private void runEvents(Minecraft mc, ClientLevel level, int tick) {
        Vec3 camera = RifleFx.getCameraPos();

        if (tick == 0) {
            if (ownShot) {
                playUiSound(RifleSounds.SHOT, 1.0f);
                playUiSound(RifleSounds.TRIGGER, 0.9f);
            } else {
                playWorldSound(level, RifleSounds.SHOT, muzzle, 3.0f);
            }
            RifleChargeEffects.setSource(payload.shooter(), this);
        }

        // Flyby whistle for other players' shots, played once at the closest point
        // of the flight so far when it passes within 32 blocks of the camera.
        if (tick >= 1 && tick <= 12 && !flybyPlayed && !ownShot) {
            double travel = getTravelDistance(tick);
            // This projects the camera onto the flight line, clamped to the stretch flown since
            // the previous event tick. The check below then plays the whistle only once that
            // closest point lies behind the shell's tip.
            double closest = Mth.clamp(camera.subtract(muzzle).dot(direction), lastDistance, travel);
            if (travel > lastDistance
                    && camera.distanceTo(muzzle.add(direction.scale(closest))) < 32.0
                    && closest < travel) {
                playWorldSound(level, RifleSounds.FLYBY, muzzle.add(direction.scale(closest)), 1.5f);
                flybyPlayed = true;
            }
            lastDistance = travel;
        }

        // T+12 - the shell arrives.
        if (tick == 12) {
            playWorldSound(level, RifleSounds.STAMP, target, 6f);
            RifleFx.addImpact(target, 0.35f, 200.0 * Math.max(1.0, power));
        }

        // T+18 - the detonation.
        if (tick == 18) {
            RifleFx.addImpact(target, 1.0f, 1600.0 * Math.max(1.0, power));
        }

        // The boom is delayed by the sound's travel time, capped at 60 ticks;
        // during a cutscene it plays at once.
        if (tick >= 18 && !boomPlayed) {
            // 17.15 blocks per event tick is 343 m/s at 20 ticks per second. The 60-tick cap
            // reaches out to about 1029 blocks. The delay is recomputed each event tick from the
            // current camera position.
            double flight = (isCinematic() || cutsceneStarted) ? 0 : Math.min(60.0, camera.distanceTo(target) / 17.15);
            if (tick >= 18.0 + flight) {
                boomPlayed = true;
                playWorldSound(level, RifleSounds.BOOM, target, 64f);
            }
        }

        // The shock ring passing the camera, outside the inner core.
        if (tick > 18 && tick < 178 && !shockPlayed) {
            // Only horizontal distance counts, so the camera's height does not matter.
            double ring = Math.hypot(camera.x - impactPoint.x, camera.z - impactPoint.z),
                    shell = getShockRadius(tick), wall = RifleMath.speedFor(power);
            // This fires once, when the shell radius has passed the camera while the camera lies
            // outside 30% of the yawKick radius.
            if (ring < shell && ring > wall * 0.3) {
                shockPlayed = true;
                playWorldSound(level, RifleSounds.SHOCK, camera, 2f);
                RifleFx.addImpact(camera, 0.8f, 50.0);
            }
        }

        // T+78 - glass breaking over a crater.
        if (tick == 78 && payload.crater() > 0f)
            playWorldSound(level, RifleSounds.GLASS, impactPoint, 8f);

        // Bolt cycling, shooter-only.
        if (tick == 28 && ownShot)
            playUiSound(RifleSounds.BOLT_CYCLE, 0.8f);
    }

    private void playUiSound(SoundEvent sound, float volume) {
        Minecraft mc = Minecraft.getInstance();
        // No attenuation and a relative position of 0,0,0 make the sound play at the listener,
        // wherever the camera is.
        mc.getSoundManager().play(new SimpleSoundInstance(sound.location(), SoundSource.PLAYERS,
                volume, 1.0f, SoundInstance.createUnseededRandom(), false, 0,
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }

    private static void playWorldSound(ClientLevel level, SoundEvent sound, Vec3 pos, float volume) {
        level.playLocalSound(pos.x, pos.y, pos.z, sound, SoundSource.PLAYERS, volume, 1.0f, false);
    }

    // ── Cinematics ──────────────────────────────────────────────────────────────

    void startCutscene() {
        if (CutsceneDirector.films(ownShot, false)) {
            cutsceneStarted = true;
            CutsceneDirector.play(ChargedShotCutscene.chargedShot(getSubject(), this));
        }
    }

    public boolean isCinematic() {
        return CutsceneDirector.weight(getSubject()) > 0.5F;
    }

    /**
     * Cutscene subject for this shot: the shooter's feet (or a point below the
     * muzzle), the target, and the horizontal flight direction.
     */
    public Subject getSubject() {
        // Built once, so forward is fixed from the first call; feet is read live each frame.
        if (subject == null) {
            Vec3 flat = new Vec3(direction.x, 0.0, direction.z);
            // For a straight up or down shot, flat is zero, so +Z is used.
            Vec3 forward = flat.lengthSqr() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : flat.normalize();
            subject = new Subject() {

                @Override
                public Vec3 feet(float partialTick) {
                    ClientLevel level = Minecraft.getInstance().level;
                    Entity entity = level == null ? null : level.getEntity(payload.shooter());
                    return entity != null ? entity.getPosition(partialTick)
                            : muzzle.subtract(0.0, 1.5, 0.0);
                }

                @Override
                public Vec3 target() {
                    return target;
                }

                @Override
                public Vec3 forward() {
                    return forward;
                }
            };
        }
        return subject;
    }

    public Vec3 getTarget() {
        return target;
    }

    public double getMaxRange() {
        // At least 1200 blocks, plus the flight distance.
        double flight = Math.max(1200.0, RifleMath.spinFor(power) * 3.0);
        return flight + distance;
    }

    // ── Post stack ──────────────────────────────────────────────────────────────

    void addPostPasses(RenderContext ctx, List<PostPass> passes) {
        // This shapes the raw time directly, so progressOverride reaches only the strike pass, not
        // the bolt.
        float time = getTime(ctx.partialTick());
        float progress = (float) RifleMath.shapeCurve(time);

        // The bolt, until shortly after it lands at tick 12.
        if (time < 13.0f) {
            double traveled = getTravelDistance(time);
            double linear = traveled / distance;
            // Fades out after tick 12.
            float shown = time < 12f ? 1f : (float) Math.exp(-(time - 12f) * 0.6);
            float relative = Math.max(0.0f, getRelativeTime(time));
            Vec3 launchOrigin = resolveOrigin(ctx);
            // Offsets are taken now because the lambda runs later, and ctx is only valid for this
            // frame.
            Vec3 o = ctx.offsetFromOrigin(launchOrigin);
            Vec3 t = ctx.offsetFromOrigin(target);
            Vec3 dir = directionFrom(launchOrigin);
            passes.add(new PostPass("rifle_bolt", u -> {
                u.v3("Origin", o);
                u.v3("Target", t);
                u.v3("Facing", dir);
                u.f4("P0", (float) linear, 0f, progress, seedFraction * 100f);
                u.f4("P1", payload.charge(), boosted ? 1f : 0f, relative, shown);
            }));
        }

        // The nova from tick 12 on.
        if (time >= 12.0f) {
            passes.add(buildNovaPass(ctx, time));
        }

        float stage = getStage(ctx.partialTick());
        if (ownShot && stage >= 0f && stage < FLASH_LIMIT) {
            passes.add(buildStrikePass(ctx, stage));
        }
    }

    /**
     * Strike screen pass for the own shot: crackle stages until progress 0.26,
     * then the dome ramping in until {@link #FLASH_LIMIT}.
     */
    private PostPass buildStrikePass(RenderContext ctx, float progress) {
        Minecraft minecraft = ctx.client();
        float partialTick = ctx.partialTick();

        // Each stage spans STEP of progress. For example, progress 0.1 gives 0.1 / 0.065 = 1.54,
        // which is stage 1. From 0.26 on, the stage is always STAGES.
        int crackle = progress < 0.26f ? (int) (progress / STEP) : STAGES;
        // 0 at progress 0.26 and 1 at FLASH_LIMIT. For example, progress 0.43 gives 0.5.
        float dome = Mth.clamp((progress - 0.26f) / (FLASH_LIMIT - 0.26f), 0f, 1f);
        // Here this flag means the main camera is detached; it is not the cutscene weight that
        // isCinematic() reads.
        boolean isCinematic = minecraft.gameRenderer.mainCamera().isDetached();
        ClientLevel level = minecraft.level;
        Entity shooter = level == null ? null : level.getEntity(payload.shooter());
        Vec3 launchOrigin = resolveOrigin(ctx);
        Vec3 firingFacing = directionFrom(launchOrigin);
        Vec3 caster = shooter != null ? shooter.getPosition(partialTick) : launchOrigin.subtract(0, 1.5, 0);
        Vec3 eye = shooter instanceof LivingEntity living ? AimTracker.getAimOrigin(living, partialTick)
                : launchOrigin;
        // For example, charge 1, boosted and detached gives 2.0 × 1.15 = 2.3; in first person it
        // is 2.3 × 0.7 = 1.61.
        float radius = (float) ((1.1 + 0.9 * payload.charge()) * (boosted ? 1.15 : 1.0)
                * (isCinematic ? 1.0 : 0.7));
        float pierce = isCinematic ? 0.5f : 1.4f;
        float beam = progress * 2.0f + seedFraction * 6.0f;
        Vec3 o = ctx.offsetFromOrigin(launchOrigin);
        Vec3 casterOffset = ctx.offsetFromOrigin(caster);
        Vec3 eyeOffset = ctx.offsetFromOrigin(eye);
        float seedValue = seedFraction * 100f;
        return new PostPass("rifle_strike", u -> {
            u.v3("Origin", o);
            u.v3("Facing", firingFacing);
            u.v3("Caster", casterOffset);
            u.f4("P0", crackle, progress, seedValue, dome);
            u.f4("P1", payload.charge(), boosted ? 1f : 0f, isCinematic ? 1f : 0f, 0f);
            u.f4("P2", (float) eyeOffset.x, (float) eyeOffset.y, (float) eyeOffset.z, beam);
            u.f4("P3", radius, pierce, 0f, 0f);
        });
    }

    private PostPass buildNovaPass(RenderContext ctx, float time) {
        float relativeTime = getRelativeTime(time);
        // The 0 floor makes the curves below sit at their start values before the detonation.
        double t = Math.max(0.0, getNormalizedTime(time));

        // The detonation happens at tick 18.
        boolean impact = time >= 18f;

        double R = RifleMath.damageFor(power);
        boolean totalCollapse = payload.has(32);
        // Cloud size: grows from 18% to full, 25% larger on a total collapse.
        double swirl1 = R * (0.18 + 0.82 * (1.0 - Math.exp(-t * 2.6))) * (totalCollapse ? 1.25 : 1.0);

        // Cloud top height.
        double top = totalCollapse ? R * 0.3 + R * 0.5 * (1.0 - Math.exp(-t / 6.0))
                : R * 0.6 + (RifleMath.lifetimeFor(power) - R * 0.6) * (1.0 - Math.exp(-t / 7.0));
        double mid = swirl1 * 0.5 + R * 2.8 * (1.0 - Math.exp(-t / 6.0)),
                low = swirl1 * 0.7 + R * 0.65 * (1.0 - Math.exp(-t / 5.0)),
                edge = R * (0.38 + 0.30 * (1.0 - Math.exp(-t / 6.0)));

        // Off for a total collapse.
        double wobble = totalCollapse ? 0.0 : smoothstep((t - 1.2) / 3.5);

        // Core light decaying fast, with a slow tail.
        double core = 1.5 * Math.exp(-t / 2.2) + 0.28 * Math.exp(-t / 16.0);
        // Flash after impact, fading out between 12 and 19 seconds.
        double flash = impact ? Math.min(1.0, t * 20.0) * (1.0 - smoothstep((t - 12.0) / 7.0)) : 0.0;
        // Dust only when the impact point is near the ground.
        boolean aground = !totalCollapse && impactPoint.y >= target.y - R;
        double dust = aground && t > 0.5
                ? RifleMath.spinFor(power) * 0.35 * (1.0 - Math.exp(-t / 3.0))
                : 0.0;

        double travel = impact ? RifleMath.spinAt(power, t) : 0.0;
        // Before impact only.
        float fannedOut = impact ? 0f : Mth.clamp((relativeTime - 0.1f) / 0.2f, 0f, 1f);

        float flyoff = !impact ? 0f : (float) (t < 0.15 ? 1.6 : 1.2 * Math.exp(-(t - 0.15) * 2.2));
        float sandEnvelope = (float) (0.35 * smoothstep((t - 1.0) / 4.0) * (1.0 - smoothstep((t - 15.0) / 5.0)));
        float borealis = !impact || t >= 9.0 ? 0f
                : (float) ((1.2 * (1.0 - travel / RifleMath.spinFor(power)) + 0.15) * (1.0 - smoothstep((t - 6.0) / 3.0)));
        // Crater shots only.
        float spark = payload.crater() > 0f && impact ? pulse((float) t, 0.5f, 2.0f, 12.0f, 20.0f) : 0f;
        // Boosted shots only, briefly after impact.
        float gusting = boosted && impact ? pulse((float) t, 0.0f, 0.05f, 0.8f, 1.3f) : 0f;
        float outlined = impact ? pulse((float) t, 3f, 5f, 13f, 18f) : 0f;
        float bands = impact && !totalCollapse ? pulse((float) t, 1.5f, 3f, 13f, 18f) : 0f;
        // This is the same 16 bits as seedFraction, scaled to [0, 2π].
        float yawV = (float) ((payload.seed() & 0xffffL) / 65535.0 * Math.PI * 2.0);

        // The impact point is sent as Origin; the payload target is sent as Target.
        Vec3 targetOffset = ctx.offsetFromOrigin(target), originOffset = ctx.offsetFromOrigin(impactPoint);
        double shotPower = power;
        float seedValue = seedFraction * 100f;
        return new PostPass("rifle_nova", u -> {
            u.v3("Target", targetOffset);
            u.v3("Origin", originOffset);
            u.f4("P0", (float) shotPower, relativeTime, seedValue, boosted ? 1f : 0f);
            u.f4("P1", (float) R, (float) RifleMath.speedFor(shotPower), (float) RifleMath.spinFor(shotPower), payload.crater());
            u.f4("P2", yawV, flyoff, fannedOut, sandEnvelope);
            u.f4("P3", gusting, (float) travel, borealis, spark);
            u.f4("Cloud0", (float) originOffset.x, (float) originOffset.y, (float) originOffset.z, (float) (impact ? top : 0.0));
            u.f4("Cloud1", (float) swirl1, (float) mid, (float) low, (float) edge);
            u.f4("Cloud2", (float) core, (float) flash, (float) dust, (float) (R * 0.25));
            u.f4("Cloud3", (float) t, (float) wobble, totalCollapse ? 0f : (float) smoothstep((t - 0.8) / 6.0), 0f);
            u.f4("WilsonA", (float) targetOffset.x, (float) targetOffset.y, (float) targetOffset.z, (float) (travel * 1.05));
            u.f4("WilsonB", impact ? pulse((float) t, 0.2f, 0.4f, 1.2f, 2.2f) : 0f, (float) (6.0 * Math.max(shotPower, 0.3)), totalCollapse ? 1f : 0f, 0f);
            u.f4("Halo", outlined, (float) (totalCollapse ? swirl1 * 1.4 : mid * 1.35), (float) (t * 0.3), bands);
        });
    }

    void applyScreenFx(RenderContext ctx, ScreenFx fx) {
        float time = getTime(ctx.partialTick());

        // Distance damps the screen effects, floored at 0.15.
        float distanceFactor = (float) Mth.clamp(1.0 - ctx.origin().distanceTo(target)
                / (RifleMath.spinFor(power) * 2.5 + 400.0), 0.15, 1.0);

        // Muted, grainy grade during the flight, for the shooter or a cinematic view;
        // faded out for the own shot while its cutscene or strike window is active.
        float settle = pulse(time, 1.5f, 2.3f, 11.6f, 12.0f) * getCutsceneFade(ctx.partialTick());
        if (settle > 0f && (ownShot || isCinematic())) {
            fx.desaturate = Math.max(fx.desaturate, 0.45f * settle);
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.22f * settle);
            fx.addVignette(0x0e3a36, 0.45f * settle);
            fx.grain = Math.max(fx.grain, 0.20f * settle);
        }

        // ── Own shot ──────────────────────────────────────────────────────
        // Shake from the start; flash, aberration and blur once the strike fires at 0.26.
        float progress = getStage(ctx.partialTick());
        if (ownShot && progress >= 0f && progress < 1f) {
            float hold = pulse(progress, 0.00f, 0.02f, 0.15f, 0.50f);
            fx.shake = Math.max(fx.shake,
                    hold * 0.7f);
            // Measured in progress past the strike. For example, 0.1 past gives a flash of 0.85 ×
            // e^-0.9, about 0.35.
            float flash = progress - 0.26f;
            if (flash >= 0f) {
                fx.addFlash(0xffe7a0, 0.85f * (float) Math.exp(-flash * 9.0f));
                fx.aberration = Math.max(fx.aberration, 0.8f * (float) Math.exp(-flash * 7.0f));
                fx.zoomBlur = Math.max(fx.zoomBlur, 0.5f * pulse(flash, 0.0f, 0.02f, 0.08f, 0.30f));
            }
        }

        // ── Projectile arrival ────────────────────────────────────────────
        float mid = getRelativeTime(time);
        if (mid >= 0.0f && mid < 0.25f) {
            fx.aberration = Math.max(fx.aberration, (float) Math.exp(-mid * 18.0f) * 1.2f * distanceFactor);
            fx.addFlash(0xf4c95d, (float) Math.exp(-mid * 30.0f) * 0.35f * distanceFactor);
        }

        // ── Impact blast ──────────────────────────────────────────────────
        if (time >= 18.0f) {
            // Seconds since the detonation at tick 18.
            float impact = (time - 18.0f) / 20f;
            // A white flash, then a warm decaying one.
            if (impact < 0.07f) {
                // The first 0.07 s, that is 1.4 ticks, are pure white.
                fx.addFlash(0xffffff, 3.2f * distanceFactor);
            } else if (impact < 8.0f) {
                fx.addFlash(0xffd270 == 0 ? 0 : 0xffe7a0, (float) Math.exp(-(impact - 0.07f) * 3.2f) * 0.90f * distanceFactor);
            }

            // Screen impacts staged every 0.05 s.
            addImpact(fx, impact - 0.22f, target, distanceFactor, 0.05f, 9, 3);

            fx.shake = Math.max(fx.shake, pulse(impact, 0.0f, 0.04f, 0.60f, 2.8f) * distanceFactor);
            fx.aberration = Math.max(fx.aberration, pulse(impact, 0.0f, 0.04f, 0.30f, 1.8f) * distanceFactor);
            fx.zoomBlur = Math.max(fx.zoomBlur, pulse(impact, 0.0f, 0.03f, 0.20f, 0.90f) * 0.8f * distanceFactor);

            // Bloom fading slowly after impact.
            fx.bloom = Math.max(fx.bloom, 1.1f * (float) Math.exp(-impact * 0.12f));
            fx.bloomRadius = Math.max(fx.bloomRadius, 1.0f + 0.8f * (float) Math.exp(-impact * 0.6f));

            // Aftermath: a dark vignette.
            if (impact > 1.0f && impact < 20.0f) {
                fx.addVignette(0x062a26, 0.30f * pulse(impact, 1.0f, 3.0f, 12.0f, 20.0f));
            }
        }
    }

    /**
     * Grade multiplier: 1 for other players' shots; for the own shot it drops with
     * the cutscene's weight and is zero during the strike window.
     */
    private float getCutsceneFade(float partialTick) {
        if (!ownShot) return 1f;
        float cutsceneStrength = cutsceneStarted ? CutsceneDirector.weight(getSubject()) : 0f;
        // For example, a cutscene weight of 0.3 outside the strike window gives 0.7.
        return 1f - Math.max(cutsceneStrength, isInWindow(partialTick) ? 1f : 0f);
    }

    /** Ramp up, hold, ramp down, in [0,1], with linear clamped ramps. */
    static float pulse(float x, float rampInStart, float rampInEnd, float rampOutStart, float rampOutEnd) {
        // The 1.0e-3 floor turns a zero-width ramp into a step instead of dividing by zero. For
        // example, pulse(15.5, 3, 5, 13, 18) = 1 × (1 - 0.5) = 0.5.
        double in = Mth.clamp((x - rampInStart) / Math.max(rampInEnd - rampInStart, 1.0e-3), 0, 1);
        double out = Mth.clamp((x - rampOutStart) / Math.max(rampOutEnd - rampOutStart, 1.0e-3), 0, 1);
        return (float) (in * (1.0 - out));
    }

    /** Cubic smoothstep over [0,1]. */
    static double smoothstep(double x) {
        x = Mth.clamp(x, 0.0, 1.0);
        // For example, 0.25 gives 0.0625 × 2.5 = 0.15625, and 0.5 gives 0.5.
        return x * x * (3.0 - 2.0 * x);
    }

    /**
     * Adds a screen impact at {@code at}, picking the duration from {@code dur}
     * by the stage that {@code ts} has reached in steps of {@code stagger}.
     */
    static void addImpact(ScreenFx fx, float ts, Vec3 at, float scale, float stagger, int... dur) {
        if (ts < 0f || scale <= 0f) return;
        // A negative ts was rejected above, because the cast truncates toward zero and would map
        // -0.04 to frame 0.
        int frame = (int) (ts / stagger);
        if (frame >= dur.length || dur[frame] < 0) return;
        float[] spot = RifleFx.toScreenClamped(at);
        fx.addImpact(scale, dur[frame], spot[0], spot[1]);
    }

}
