/*
 * Drives the rifle's client-side charge visuals and sounds. Each call to tick refreshes a
 * per-player entry map from RifleMarkTracker's charge state, plays tier cues at other charging
 * players, prunes stale entries and then runs the local player's non-positional charge sounds. At
 * render time collectPostPasses reads the same map, plus the marks and footing states, packs them
 * into fixed-size vec4 arrays and adds one post pass that uploads them as shader uniforms.
 * setSource binds an entry to a released shot so its volume keeps drawing after aiming ends, and
 * reset clears the map, the footing tracker and the local sounds.
 */
package com.selvitec.client.rifle.fx;

import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.client.rifle.RifleMath;
import com.selvitec.client.rifle.item.RifleItemOffsets;
import com.selvitec.rifle.RifleSounds;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Effects of the charge/aim phase: tracked charge volumes per player, the
 * charge sounds, the screen post-pass uniforms and the local screen effects.
 */
public final class RifleChargeEffects {
    /**
     * Capacity of each vec4 uniform array.
     */
    private static final int MAX_VISIBLE = 4;
    /**
     * Fallback lens size when the sight projection is degenerate.
     */
    private static final float DEFAULT_SPREAD = 0.186F;
    /**
     * Keyed by entity id; tick creates, updates and removes entries, while collectPostPasses
     * refreshes their cached positions and draw anchors.
     */
    private static final Map<Integer, TrackedPlayer> trackedPlayers = new HashMap<>();
    /**
     * Local-only sounds, kept so that updateSounds and reset can stop them later.
     */
    private static SoundInstance chargeSound;
    private static SoundInstance fullLoopSound;
    /**
     * Last local tier cue played; wasFull holds the previous full state so the FULL cue plays only
     * when charge first reaches full.
     */
    private static int chargeTier;
    private static boolean wasFull;

    private RifleChargeEffects() {
    }

    public static int getLocalCharge() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Progress is truncated to int at partial tick 0; with no local player the result is 0,
        // which updateSounds treats as not charging.
        return player != null ? (int) RifleMarkTracker.getChargeProgress(player, 0.0F) : 0;
    }

    public static boolean isCharging(Player player) {
        return RifleMarkTracker.isMarking(player);
    }

    /**
     * Binds a player's volume to a released shot.
     */
    static void setSource(int playerId, RifleShotEffect source) {
        // Clearing visible makes collectPostPasses anchor the volume at the shot; if the player is
        // still charging at the next tick, that tick sees visible false and drops the binding
        // again.
        TrackedPlayer tracked = trackedPlayers.computeIfAbsent(playerId, TrackedPlayer::new);
        tracked.source = source;
        tracked.visible = false;
    }

    public static void tick(Minecraft client) {
        ClientLevel level = client.level;
        if (level == null) {
            reset();
            return;
        }

        for (AbstractClientPlayer player : level.players()) {
            TrackedPlayer tracked = trackedPlayers.get(player.getId());
            boolean marking = isCharging(player);
            if (marking) {
                if (tracked == null) {
                    tracked = new TrackedPlayer(player.getId());
                    trackedPlayers.put(player.getId(), tracked);
                }
                if (!tracked.visible) {
                    // A new aim drops any shot binding and restarts the tier cues
                    tracked.source = null;
                    // Baseline tier 1 means no cue plays for tier 1; the first cue comes at tier 2
                    // and uses RifleSounds.tier(1).
                    tracked.tier = 1;
                }
                tracked.visible = true;
                tracked.missedTicks = 0;
                tracked.charge = RifleMarkTracker.getChargeProgress(player, 0.0F);
                tracked.fullCharge = RifleMath.isFullyCharged((int) tracked.charge);
                // Full charge is forced to tier 6, which selects the FULL sound instead of a tier
                // cue.
                int tier = (RifleMath.isFullyCharged((int) tracked.charge) ? 6 : RifleMath.chargeTier((int) tracked.charge));
                // The local player is skipped because updateSounds plays its cues without
                // position.
                if (player != client.player && tier > tracked.tier) {
                    SoundEvent sound = tier >= 6 ? RifleSounds.FULL : RifleSounds.tier(tier - 1);
                    level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                            sound, SoundSource.PLAYERS, 1.0F, 1.0F, false);
                }
                tracked.tier = tier;
            } else if (tracked != null) {
                // Entries of players who stop charging are kept but count missed ticks; removal
                // happens in the pruning loop below.
                tracked.visible = false;
                tracked.missedTicks++;
            }
        }

        // Prune entries that are neither aiming, bound to a live shot, nor within
        // 10 ticks of having stopped aiming.
        Iterator<TrackedPlayer> it = trackedPlayers.values().iterator();
        while (it.hasNext()) {
            TrackedPlayer tracked = it.next();
            // A player no longer in the level counts as not charging this tick.
            if (level.players().stream().noneMatch(p -> p.getId() == tracked.playerId)) {
                tracked.visible = false;
                tracked.missedTicks++;
            }
            // A bound entry is kept while its shot's getTick() is below 12; an unbound one
            // survives 10 missed ticks and is removed on the 11th.
            boolean boundAndAlive = tracked.source != null && tracked.source.getTick() < 12;
            boolean freeAndShielded = tracked.source == null && tracked.missedTicks <= 10;
            if (!tracked.visible && !boundAndAlive && !freeAndShielded) {
                it.remove();
            }
        }

        updateSounds(client);
    }

    /**
     * Local charge sound whose tier cues follow the charge progress.
     */
    private static void updateSounds(Minecraft client) {
        // Zero or negative charge stops both sounds and clears the tier and full state, so the
        // next charge starts again from the CHARGE sound.
        int charge = getLocalCharge();
        SoundManager handler = client.getSoundManager();
        if (charge <= 0) {
            if (chargeSound != null) {
                handler.stop(chargeSound);
                chargeSound = null;
            }
            if (fullLoopSound != null) {
                handler.stop(fullLoopSound);
                fullLoopSound = null;
            }
            chargeTier = 0;
            wasFull = false;
            return;
        }

        if (chargeSound == null) {
            chargeSound = playSound(RifleSounds.CHARGE, 0.8F, false);
            // Starting at tier 1 matches the baseline used for other players, so the first cue
            // plays at tier 2.
            chargeTier = 1;
        }
        int tier = RifleMath.chargeTier(charge);
        // A jump of several tiers plays only the new tier's cue, e.g. from tier 1 to 3 plays
        // tier(2) once.
        if (tier > chargeTier) {
            playSound(RifleSounds.tier(tier - 1), 0.9F, false);
            chargeTier = tier;
        }
        boolean full = RifleMath.isFullyCharged(charge);
        if (full && !wasFull) {
            playSound(RifleSounds.FULL, 1.0F, false);
            // On reaching full, the rising charge sound is replaced by a looping FULL_LOOP that
            // lasts until charge drops to zero or reset runs.
            if (chargeSound != null) {
                handler.stop(chargeSound);
                chargeSound = null;
            }
            fullLoopSound = playSound(RifleSounds.FULL_LOOP, 0.7F, true);
        }
        wasFull = full;
    }

    private static SoundInstance playSound(SoundEvent sound, float volume, boolean looping) {
        // No attenuation and relative to the listener at offset 0, so the sound plays at constant
        // volume wherever the player stands.
        SoundInstance instance = new SimpleSoundInstance(
                sound.location(), SoundSource.PLAYERS, volume, 1.0F,
                SoundInstance.createUnseededRandom(), looping, 0,
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
        Minecraft.getInstance().getSoundManager().play(instance);
        return instance;
    }

    public static void reset() {
        trackedPlayers.clear();
        RifleFootingTracker.reset();
        Minecraft client = Minecraft.getInstance();
        if (chargeSound != null) {
            client.getSoundManager().stop(chargeSound);
            chargeSound = null;
        }
        if (fullLoopSound != null) {
            client.getSoundManager().stop(fullLoopSound);
            fullLoopSound = null;
        }
    }

    /**
     * True while any charge volume, mark or footing pocket is present.
     */
    public static boolean isActive() {
        // Used by collectPostPasses as a quick exit before any arrays are built.
        return !trackedPlayers.isEmpty() || !RifleMarkTracker.getMarksByShooter().isEmpty()
                || RifleFootingTracker.anyFooting(Minecraft.getInstance());
    }

    /**
     * Adds the "rifle_charge" post pass with the charge volumes, marks and
     * footing pockets packed into vec4 uniform arrays.
     */
    static void collectPostPasses(RenderContext ctx, List<PostPass> out) {
        Minecraft minecraft = ctx.client();
        ClientLevel level = minecraft.level;
        if (level == null || !isActive()) {
            return;
        }

        // live values while aiming; otherwise the last captured ones
        List<TrackedPlayer> alive = new ArrayList<>();
        for (TrackedPlayer tracked : trackedPlayers.values()) {
            // Only visible entries whose player entity is loaded refresh their live values at this
            // partial tick; others keep the values from their last refresh.
            if (level.getEntity(tracked.playerId) instanceof AbstractClientPlayer player
                    && tracked.visible) {
                tracked.muzzle = AimTracker.getMuzzlePos(player, ctx.partialTick());
                tracked.muzzleDir = AimTracker.getAimDirection(player, ctx.partialTick());
                tracked.charge = RifleMarkTracker.getChargeProgress(player, ctx.partialTick());
                tracked.basePos = player.getPosition(ctx.partialTick());
            }
            // not aiming but bound to a shot: anchor at the shooter position of that shot
            Vec3 shooterPos = !tracked.visible && tracked.source != null ? tracked.source.getShooterPosition(ctx) : null;
            tracked.drawPos = shooterPos != null ? shooterPos : tracked.muzzle;
            tracked.drawDir = shooterPos != null ? tracked.source.directionFrom(shooterPos) : tracked.muzzleDir;
            boolean render = tracked.visible || tracked.source != null;
            // Only entries that are aiming or bound to a shot, and lie within 256 blocks of the
            // render origin, compete for the four slots.
            if (render && tracked.drawPos.distanceTo(ctx.origin()) < 256.0) {
                alive.add(tracked);
            }
        }
        // Nearest first, so when more than four qualify the closest ones fill the slots.
        alive.sort(Comparator.comparingDouble(p -> p.drawPos.distanceTo(ctx.origin())));
        int count = Math.min(MAX_VISIBLE, alive.size());

        // Each array holds four vec4 slots; slots past count stay zero.
        float[] projections = new float[MAX_VISIBLE * 4];
        float[] directions = new float[MAX_VISIBLE * 4];
        float[] rights = new float[MAX_VISIBLE * 4];
        float[] params = new float[MAX_VISIBLE * 4];
        float[] extras = new float[MAX_VISIBLE * 4];
        // shader animation time, wrapped every hour
        float time = (Util.getMillis() % 3_600_000L) / 1000.0F;
        float localCloseDim = 0.0F;
        for (int i = 0; i < count; i++) {
            TrackedPlayer tracked = alive.get(i);
            // positions are passed relative to the render origin
            Vec3 muzzle = ctx.offsetFromOrigin(tracked.drawPos);
            Vec3 d = tracked.drawDir;
            // Cross with world up gives a sideways axis; when aiming straight up or down it is
            // near zero and +X is used instead, then up is rebuilt perpendicular to both.
            Vec3 right = d.cross(new Vec3(0.0, 1.0, 0.0));
            right = right.lengthSqr() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : right.normalize();
            Vec3 up = right.cross(d).normalize();
            Vec3 aboveHead = ctx.offsetFromOrigin(tracked.basePos.add(0.0, 1.0, 0.0));
            Vec3 ground = ctx.offsetFromOrigin(tracked.basePos);
            // -1 marks an unbound volume; otherwise the bound shot's time is passed.
            float destroyAt = tracked.source == null ? -1.0F : tracked.source.getTime(ctx.partialTick());

            writeVec4(projections, i, muzzle, tracked.charge);
            boolean firstPersonLocal = minecraft.player != null
                    && tracked.playerId == minecraft.player.getId()
                    && minecraft.options.getCameraType().isFirstPerson()
                    && !CutsceneDirector.active();
            // The w component packs two flags: 1 for full charge plus 2 for first-person local
            // view, e.g. both gives 3.
            writeVec4(directions, i, d, (tracked.fullCharge ? 1.0F : 0.0F) + (firstPersonLocal ? 2.0F : 0.0F));
            // This slot carries the up vector, not the right vector, with the shared animation
            // time in w.
            writeVec4(rights, i, up, time);
            writeVec4(params, i, aboveHead, destroyAt);
            // per-player phase offset so the volumes do not pulse in unison
            writeVec4(extras, i, ground, (tracked.playerId * 0.6180339F % 1.0F) * 100.0F);
            if (tracked.visible && tracked.muzzle.distanceTo(ctx.origin()) < 24.0) {
                // Closeness ramps from 0 at charge 120 to 1 at 160, e.g. charge 140 gives 0.5 and
                // a dim of 0.075; the strongest nearby aiming volume wins, capped at 0.15.
                float closeness = Math.max(0.0F, Math.min(1.0F, (tracked.charge - 120.0F) / 40.0F));
                localCloseDim = Math.max(localCloseDim, 0.15F * closeness);
            }
        }

        float countF = count;
        // Copied because the uniform lambda can only capture effectively final locals, and
        // localCloseDim is reassigned in the loop.
        float dim = localCloseDim;

        // marks in map iteration order
        float[] markParams = new float[MAX_VISIBLE * 4];
        float[] markVisual = new float[MAX_VISIBLE * 4];
        int markCount = 0;
        // Marks are not sorted: the first four within 1600 blocks in map order are taken.
        for (Map.Entry<Integer, RifleMarkTracker.RifleMark> entry : RifleMarkTracker.getMarksByShooter().entrySet()) {
            if (markCount >= MAX_VISIBLE) break;
            Vec3 markPos = RifleMarkTracker.getMarkPosition(entry.getValue(), ctx.partialTick());
            double dist = markPos.distanceTo(ctx.origin());
            if (dist > 1600.0D) continue;
            boolean mine = minecraft.player != null && entry.getKey() == minecraft.player.getId();
            // Marker size grows with distance with a floor of 1.2, e.g. 100 blocks gives 1.8, and
            // anything under about 66.7 blocks stays at 1.2.
            writeVec4(markParams, markCount, ctx.offsetFromOrigin(markPos), (float) Math.max(1.2, dist * 0.018));
            markVisual[markCount * 4 + 0] = time;
            markVisual[markCount * 4 + 1] = entry.getValue().kind();
            markVisual[markCount * 4 + 2] = mine ? 1.0F : 0.0F;
            markCount++;
        }
        float markCountF = markCount;

        List<RifleFootingTracker.FootingState> footings = RifleFootingTracker.collectStates(ctx);
        footings.sort(Comparator.comparingDouble(s -> s.pos.distanceTo(ctx.origin())));
        float[] footParams = new float[MAX_VISIBLE * 4];
        float[] footVisual = new float[MAX_VISIBLE * 4];
        int footCount = 0;
        for (RifleFootingTracker.FootingState foot : footings) {
            // Because the list is sorted by distance, the first footing beyond 256 blocks ends the
            // loop, since all later ones are farther.
            if (footCount >= MAX_VISIBLE || foot.pos.distanceTo(ctx.origin()) > 256.0) break;
            writeVec4(footParams, footCount, ctx.offsetFromOrigin(foot.pos), foot.radius);
            footVisual[footCount * 4 + 0] = foot.stance;
            footVisual[footCount * 4 + 1] = foot.drift;
            footVisual[footCount * 4 + 2] = foot.fade;
            footVisual[footCount * 4 + 3] = foot.full ? 1.0F : 0.0F;
            footCount++;
        }
        float footingCountF = footCount;

        // isActive can be true while every item is filtered out by distance; then no pass is
        // added.
        if (count == 0 && markCount == 0 && footCount == 0) {
            return;
        }

        // sight lens parameters; all zero when the lens is inactive
        float[] lens = computeLensParams(minecraft);
        float widen = CameraController.getFovScale();

        out.add(new PostPass("rifle_charge", u -> {
            u.vec4s("MA", markParams);
            u.vec4s("MB", markVisual);
            u.f1("MN", markCountF);
            u.f4("Lens", lens[0], lens[1], lens[2], lens[3]);
            // Zoom is always uploaded as 1; the zoom gate sits in the lens active flag instead.
            u.f1("LensZoom", 1.0F);
            u.f1("LensSpin", lens[4]);
            u.f1("Widen", widen);
            u.vec4s("CA", projections);
            u.vec4s("CB", directions);
            u.vec4s("CC", rights);
            u.vec4s("CD", params);
            u.vec4s("CE", extras);
            u.f1("CN", countF);
            u.f1("Dim", dim);
            u.vec4s("FA", footParams);
            u.vec4s("FB", footVisual);
            u.f1("FN", footingCountF);
            u.f1("FS", time);
        }));

    }

    /**
     * Lens parameters for the sight shader, as {@code {cx, cy (bottom-up),
     * spread, active, spinRad}}. All zero unless the local player is aiming in
     * first person outside a cutscene.
     */
    private static float[] computeLensParams(Minecraft minecraft) {
        // Five zeros, so the active flag at index 3 is off in every early return.
        float[] limbo = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        if (minecraft.player == null
                || !RifleMarkTracker.isMarking(minecraft.player)
                || !minecraft.options.getCameraType().isFirstPerson()
                || CutsceneDirector.active()) {
            return limbo;
        }
        // lens centre: projection of the sight anchor
        float[] aimCenter = AimTracker.projectToScreen(new Vector3f(RifleItemOffsets.THIRD_PERSON_LEFT));
        if (aimCenter == null) {
            return limbo;
        }
        float charge = RifleMarkTracker.getChargeProgress(minecraft.player, 0.0F);
        // Only this flag sets the lens active: charge must exceed 6 and the camera zoom factor
        // must exceed 0.5; otherwise the position and size are still computed but the flag is 0.
        boolean sniper = charge > 6.0F && CameraController.getZoomFactor() > 0.5F;
        // length of the vertical reference segment whose projection gives size and rotation
        float lensW = 0.37F * (float) Math.cos(0.2617993877991494);
        // The default spin of pi/2 matches a reference segment pointing straight up on screen.
        float spinRad = (float) (Math.PI / 2.0D);
        float spread = DEFAULT_SPREAD;

        Vector3f lensBase = new Vector3f(RifleItemOffsets.THIRD_PERSON_OFFSET);
        float[] rifleCenter = AimTracker.projectToScreen(lensBase);
        float[] lensRef = AimTracker.projectToScreen(lensBase.add(0.0F, lensW, 0.0F));
        if (rifleCenter != null && lensRef != null) {
            Window window = minecraft.getWindow();
            // dx is scaled by width over height so both axes share the vertical unit; Math.max
            // keeps a zero-height window from dividing by zero.
            float aspect = (float) window.getWidth() / Math.max(1, window.getHeight());
            float dx = (lensRef[0] - rifleCenter[0]) * aspect;
            // Projected y grows downward, so this difference is positive when the reference point
            // is above the rifle centre.
            float dy = rifleCenter[1] - lensRef[1];
            float halfW = (float) Math.sqrt(dx * dx + dy * dy);
            // a near-zero projected segment gives an unstable angle; keep the defaults
            if (halfW > 0.02F) {
                spread = halfW;
                spinRad = (float) Math.atan2(dy, dx);
            }
        }
        // The y coordinate is flipped to bottom-up for the shader.
        return new float[]{aimCenter[0], 1.0F - aimCenter[1], spread, sniper ? 1.0F : 0.0F, spinRad};
    }

    private static void writeVec4(float[] array, int index, Vec3 v, float w) {
        array[index * 4] = (float) v.x;
        array[index * 4 + 1] = (float) v.y;
        array[index * 4 + 2] = (float) v.z;
        array[index * 4 + 3] = w;
    }

    /**
     * Local screen effects while charging: vignette near full charge and bloom
     * scaled by the charge.
     */
    static void applyScreenEffects(ScreenFx fx) {
        int charge = getLocalCharge();
        if (charge > 0) {
            // The vignette ramps in between charge 160 and 200, e.g. 180 gives progress 0.5 and
            // strength 0.15, with its colour changing at full charge.
            float progress = Math.max(0.0F, Math.min(1.0F, (charge - 160.0F) / 40.0F));
            if (progress > 0.0F) {
                fx.addVignette(RifleMath.isFullyCharged(charge) ? 0x3A2C08 : 0x0B3330, 0.3F * progress);
            }
            // bloom grows with the charge
            fx.bloom = Math.max(fx.bloom, 0.6F + 0.4F * charge / RifleMath.CHARGE_THRESHOLD);
        }
    }

    /**
     * Per-player state shared across ticks and frames; position fields hold their last refreshed
     * values while the player is not aiming.
     */
    private static final class TrackedPlayer {
        final int playerId;
        float charge;
        boolean fullCharge;
        boolean visible;
        Vec3 muzzle = Vec3.ZERO;
        Vec3 muzzleDir = new Vec3(0.0, 0.0, 1.0);
        /**
         * Position the volume is drawn at: the muzzle while aiming, otherwise
         * the shooter position of the bound shot.
         */
        Vec3 drawPos = Vec3.ZERO;
        Vec3 drawDir = new Vec3(0.0, 0.0, 1.0);
        /**
         * Feet position used for the above-head and ground points in the CD and CE slots.
         */
        Vec3 basePos = Vec3.ZERO;
        /**
         * Shot this volume is bound to after release; null while aiming.
         */
        RifleShotEffect source;
        /**
         * Last charge tier whose sound was played at this player's position
         * (not used for the local player).
         */
        int tier;
        /**
         * Consecutive ticks this player has not been charging.
         */
        int missedTicks;

        TrackedPlayer(int playerId) {
            this.playerId = playerId;
        }
    }

}
