package com.selvitec.creature.sunchieftain;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.SelvitecCreatures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sun's Blessing's player powers, run on the server. The client sends a {@link BlessedPowerPayload}
 * keypress; the server starts a session that lasts {@link Power#total} ticks and fires the power's
 * effect at {@link Power#activeAt}.
 *
 * <ul>
 *   <li>{@link Power#SUNSTRIKE}: summon a {@link SunstrikeEntity} on the aimed block (free).</li>
 *   <li>{@link Power#SOLAR_BEAM}: after a wind-up, fire a {@link SolarBeamEntity} from the player.</li>
 *   <li>{@link Power#SUPERNOVA}: slow the player and pull nearby entities during the wind-up, then
 *       spawn a {@link SupernovaEntity} on the player.</li>
 * </ul>
 *
 * While a session runs, further presses are ignored.
 */
public final class BlessingPowers {
    private BlessingPowers() {}

    /** Raycast reach for aiming the sunstrike along the player's look. */
    public static final double SUNSTRIKE_REACH = 15.0D;
    /** Beam existence once it fires (~2.75 s at 20 tps). */
    public static final int BEAM_DURATION = 55;
    /** Reach of the player's Solar Beam. */
    public static final double PLAYER_BEAM_REACH = 20.0D;
    /** Supernova well-pull reach. */
    public static final double PULL_REACH = 16.0D;
    /** Per-tick pull toward the well. */
    public static final double PULL = 0.03D;
    /** Extra upward nudge for victims below the well. */
    public static final double LIFT = 0.075D;
    /** Length of a timed blessing, in minutes. */
    public static final int BLESSING_MINUTES = 60;

    /** The three blessed-player powers, in keypress order. */
    public enum Power {
        /**
         * total is how long further presses stay ignored. SUNSTRIKE's 15 ticks are only that lock:
         * its strike spawns at once in use(), and activeAt is never read for it.
         */
        SUNSTRIKE(0, 15, 0),
        SOLAR_BEAM(20, 95, 5),
        /**
         * SUPERNOVA fires at tick 44, the same tick its resistance phase ends.
         */
        SUPERNOVA(44, 100, 60);

        /** Session tick at which the power's effect fires. */
        public final int activeAt;
        /** Session length in ticks. */
        public final int total;
        /** Minutes deducted on activation (0 = free). */
        public final int costMinutes;

        Power(int activeAt, int total, int costMinutes) {
            this.activeAt = activeAt;
            this.total = total;
            this.costMinutes = costMinutes;
        }
    }

    /**
     * ticks starts at 0 and is raised before any check, so the first tick a session sees is 1.
     */
    private static final class Session {
        final ServerPlayer player;
        final Power power;
        int ticks;

        Session(ServerPlayer player, Power power) {
            this.player = player;
            this.power = power;
        }
    }

    /** Client -> server: the Nth blessed power key was pressed. */
    public record BlessedPowerPayload(int index) implements CustomPacketPayload {
        public static final Type<BlessedPowerPayload> TYPE = new Type<>(SelvitecMaxMod.id("sun_power_request"));
        public static final StreamCodec<FriendlyByteBuf, BlessedPowerPayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, BlessedPowerPayload::index, BlessedPowerPayload::new);

        public Power power() {
            // Example: index 3 maps to SUNSTRIKE and -1 maps to SUPERNOVA.
            return Power.values()[Math.floorMod(index, Power.values().length)];
        }

        @Override
        public Type<BlessedPowerPayload> type() {
            return TYPE;
        }
    }

    /**
     * One session per player UUID. It is only read and written on the server thread: the receiver
     * hands off through execute, and tick runs at END_SERVER_TICK.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    public static void init() {
        PayloadTypeRegistry.serverboundPlay().register(BlessedPowerPayload.TYPE, BlessedPowerPayload.CODEC);
        // Any power index is floor-modded to a valid one; the power is started on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(
                BlessedPowerPayload.TYPE,
                (payload, context) ->
                        context.server().execute(() -> use(context.player(), payload.power())));
        ServerTickEvents.END_SERVER_TICK.register(BlessingPowers::tick);
    }

    /** True while a blessed power's session is still running. */
    public static boolean busy(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /**
     * Start a power and, for the sunstrike, spawn it on the aimed block right away. Returns false
     * (nothing happens) if a session is already running, the main hand isn't empty, the player
     * isn't blessed, or the sunstrike has no target.
     */
    public static boolean use(ServerPlayer player, Power power) {
        if (busy(player) || !player.getMainHandItem().isEmpty()) return false;
        if (player.getEffect(SunsBlessing.SUNS_BLESSING) == null) return false;
        // The aim is resolved before the blessing is converted or a session is stored, so a
        // sunstrike with no target changes nothing.
        BlockHitResult strikeHit = null;
        if (power == Power.SUNSTRIKE) {
            strikeHit = aimedBlock(player);
            if (strikeHit == null) return false; // no surface to strike -> do nothing
        }
        // activate() later subtracts the cost from the blessing's remaining duration, so for a
        // power with a cost an infinite blessing is made finite here, before any session is stored.
        if (power.costMinutes > 0) convertToTimed(player);
        Session session = new Session(player, power);
        SESSIONS.put(player.getUUID(), session);
        if (power == Power.SUNSTRIKE) {
            BlockPos hit = strikeHit.getBlockPos();
            player.level().addFreshEntity(new SunstrikeEntity(
                    SelvitecCreatures.SUNSTRIKE, player.level(), player, hit.getX(), hit.getY(), hit.getZ()));
        }
        return true;
    }

    /** The top face of the block the player is looking at within reach, else null. */
    private static BlockHitResult aimedBlock(ServerPlayer player) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.x * SUNSTRIKE_REACH, look.y * SUNSTRIKE_REACH, look.z * SUNSTRIKE_REACH);
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) return null;
        // Only top faces count, so aiming at a wall or ceiling gives no strike. The raycast passes
        // through fluids.
        return hit.getDirection() == Direction.UP ? hit : null;
    }

    /**
     * One Supernova session tick: slowness and resistance for the player during the wind-up, and a
     * pull of nearby living entities toward a point above the player for the first ticks.
     */
    private static void supernovaWhileRunning(Session s) {
        ServerPlayer player = s.player;
        if (!player.isAlive()) return;
        // Short effects re-granted each tick so they drop as soon as the phase ends.
        if (s.ticks < 84) {
            // Slowness amplifier 4 (level V) lasts until tick 84, which is 40 ticks past the
            // supernova spawn at 44.
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 2, 4, false, false));
        }
        if (s.ticks < 44) {
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 2, 1, false, false));
        }
        if (s.ticks < 30) {
            Vec3 centre = player.position().add(0, 3.0, 0);
            AABB reach = player.getBoundingBox().inflate(PULL_REACH);
            java.util.List<LivingEntity> victims = player.level().getEntitiesOfClass(
                    LivingEntity.class, reach,
                    e -> e != player && !(e instanceof ServerPlayer sp && sp.getAbilities().invulnerable));
            for (LivingEntity v : victims) {
                // This is the vector from the well to the victim, scaled to 0.03. Subtracting it
                // adds 0.03 per tick toward the well, for up to 30 ticks.
                Vec3 toward = v.position().subtract(centre).normalize().scale(PULL);
                v.setDeltaMovement(v.getDeltaMovement().subtract(toward));
                // Victims lower than the well also get 0.075 upward per tick, close to the 0.08
                // that gravity takes from living entities each tick.
                if (v.getY() < player.getY() + 3.0) {
                    v.setDeltaMovement(v.getDeltaMovement().add(0, LIFT, 0));
                }
            }
        }
    }

    /** Turns an infinite blessing into a timed one of a full hour; a timed blessing is left as is. */
    private static void convertToTimed(ServerPlayer player) {
        MobEffectInstance blessing = player.getEffect(SunsBlessing.SUNS_BLESSING);
        if (blessing != null && blessing.isInfiniteDuration()) {
            player.removeEffect(SunsBlessing.SUNS_BLESSING);
            // The old effect is removed first because adding a shorter instance at the same level
            // would not replace an infinite one. 72000 ticks is 60 min × 60 × 20, a full
            // BLESSING_MINUTES.
            player.addEffect(new MobEffectInstance(SunsBlessing.SUNS_BLESSING, 72000, 0, false, false));
        }
    }

    /** Advances every session and fires delayed effects. Wired to END_SERVER_TICK. */
    static void tick(MinecraftServer server) {
        // Finished sessions are collected and removed after the loop, because removing from
        // SESSIONS while iterating its values would throw.
        List<UUID> done = new ArrayList<>();
        for (Session s : SESSIONS.values()) {
            s.ticks++;
            // Sunstrike is skipped because use() already spawned it. For the other powers the
            // effect fires on the activeAt-th tick after the press, for example tick 20 for
            // SOLAR_BEAM.
            if (s.power != Power.SUNSTRIKE && s.ticks == s.power.activeAt) activate(s);
            if (s.power == Power.SUPERNOVA) supernovaWhileRunning(s);
            // The session ends once ticks reaches total, whether or not the effect fired. A dead
            // player skips activate but keeps the lock until then.
            if (s.ticks >= s.power.total) done.add(s.player.getUUID());
        }
        for (UUID id : done) SESSIONS.remove(id);
    }

    /** The delayed effect at `activeAt`: cost deduction and the spawn. */
    private static void activate(Session s) {
        ServerPlayer player = s.player;
        if (!player.isAlive()) return;
        // The cost is only deducted if it leaves some blessing time; the effect fires either way.
        MobEffectInstance eff = player.getEffect(SunsBlessing.SUNS_BLESSING);
        if (eff != null) {
            int remainingTicks = eff.getDuration();
            // Worked example: SOLAR_BEAM's 5 minutes is 5 × 60 × 20 = 6000 ticks.
            int deductTicks = s.power.costMinutes * 60 * 20;
            if (remainingTicks - deductTicks > 0) {
                // The effect is removed first for the same reason as in convertToTimed: addEffect
                // would not lower an existing instance's duration at the same level.
                player.removeEffect(SunsBlessing.SUNS_BLESSING);
                player.addEffect(new MobEffectInstance(SunsBlessing.SUNS_BLESSING, remainingTicks - deductTicks, 0, false, false));
            }
        }
        ServerLevel level = player.level();
        if (s.power == Power.SOLAR_BEAM) {
            // While the player lives, followCaster re-places and re-aims the beam every tick.
            // These values only seed its spawn position and first end point.
            double yaw = Math.toRadians(-player.getYRot());
            // Start the beam slightly in front of the player at chest height.
            level.addFreshEntity(new SolarBeamEntity(SelvitecCreatures.SOLAR_BEAM, level, player,
                    player.getX() + 0.8 * Math.sin(yaw), player.getY() + 1.4, player.getZ() + 0.8 * Math.cos(yaw),
                    (float) ((player.yHeadRot + 90.0F) * Math.PI / 180.0F),
                    (float) (-player.getXRot() * Math.PI / 180.0F), BEAM_DURATION));
        } else if (s.power == Power.SUPERNOVA) {
            // Spawn the supernova centred on the player's body.
            level.addFreshEntity(new SupernovaEntity(SelvitecCreatures.SUPERNOVA, level, player,
                    player.getX(), player.getY() + player.getBbHeight() / 2.0F, player.getZ()));
        }
    }
}
