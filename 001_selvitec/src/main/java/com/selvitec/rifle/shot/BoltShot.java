/*
 * Fires one charged bolt-rifle shot on the server and then drives its timed effects. `fire` finds
 * where the shot lands and how much crater it earns, then builds the shot, registers it with
 * `RifleSpells` and sends a packet to nearby clients. Per-tick `onTick` calls then run in order:
 * world-time start, world-time end, the impact at `ShotMath.IMPACT`, and an expanding shock front
 * that hits each entity once and paces the crater carving behind it. `onEnd` releases world time
 * and settles any unfinished carving.
 */
package com.selvitec.rifle.shot;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.network.SelvitecNetwork;
import com.selvitec.rifle.RifleConfig;
import com.selvitec.rifle.RifleTuning;
import com.selvitec.rifle.net.RifleShotPayload;
import com.selvitec.star.Carving;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BoltShot extends RifleSpell {

    public static final double MAX_RAY = 1024.0D;
    /**
     * Entity ids already damaged by this shot, shared by `impact` and `shock` so no entity is hit
     * twice. It also feeds the entity cap.
     */
    private final Set<Integer> hit = new HashSet<>();
    /**
     * Bit flags sent in the payload: 1 erases, 2 full charge, 8 world time claimed, 16 an entity
     * was hit, 0x20 airburst with no crater.
     */
    private final int flags;
    private final UUID shooterId;
    private final boolean worldTime;

    public final Vec3 muzzle;
    public final Vec3 landing;
    public final int groundY;
    public final float charge;
    public final boolean full;
    public final double effectivePower;
    public final double crater;
    private Carving bowl;
    private Carving skirt;

    private BoltShot(ServerPlayer shooter, Vec3 muzzle, Vec3 landing, int groundY, double crater, int chargeTicks,
            RifleTuning tuning, int flags) {
        super(ShotMath.END, shooter, shooter.position(), landing, shooter.getRandom().nextLong(), tuning);
        this.muzzle = muzzle;
        this.landing = landing;
        this.groundY = groundY;
        this.charge = ShotMath.charge(chargeTicks);
        this.full = ShotMath.full(chargeTicks);
        this.effectivePower = ShotMath.effective(charge, tuning.power());
        this.crater = crater;
        this.shooterId = shooter.getUUID();
        // The world-time claim is made once per shot. If it succeeds, `step` no longer slows this
        // shot's own clock.
        this.worldTime = RifleWorldTime.claim(level.getServer(), shooterId);
        this.flags = flags
                | (tuning.erases() ? 1 : 0)
                | (full ? 2 : 0)
                | (worldTime ? 8 : 0);
    }

    public static BoltShot fire(ServerPlayer shooter, int chargeTicks, RifleTuning tuning, Vec3 aim) {
        ServerLevel level = shooter.level();
        Vec3 eye = shooter.getEyePosition();

        Vec3 toAim = aim.subtract(eye);
        double distance = toAim.length();
        // Aim points closer than 1e-4 give no usable direction, so the look vector is used
        // instead.
        Vec3 dir = distance < 1.0E-4D ? shooter.getLookAngle() : toAim.scale(1.0D / distance);

        Vec3 right = dir.cross(new Vec3(0.0D, 1.0D, 0.0D));
        // Shooting straight up or down makes the cross product with vertical zero, so the x axis
        // stands in as the sideways vector.
        right = right.lengthSqr() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : right.normalize();
        Vec3 muzzle = eye.add(dir.scale(1.2D)).add(right.scale(0.22D)).add(0.0D, -0.12D, 0.0D);

        // The ray stops at the last loaded step, or just past the aim point if that is nearer, so
        // it never reads unloaded chunks.
        double reach = Math.min(loadedReach(level, eye, dir, MAX_RAY), distance + 0.5D);
        Vec3 end = eye.add(dir.scale(reach));

        BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, shooter));
        Vec3 stop = block.getType() == HitResult.Type.MISS ? end : block.getLocation();

        // Only living, alive, pickable non-spectators can stop the bolt, and only before the block
        // hit.
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(shooter, eye, stop,
                shooter.getBoundingBox().expandTowards(stop.subtract(eye)).inflate(1.0D),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator() && e.isPickable(),
                eye.distanceToSqr(stop));

        Vec3 landing;
        int flags;
        if (entity != null) {
            flags = 16;
            landing = entity.getLocation();
        } else if (block.getType() != HitResult.Type.MISS) {
            flags = 0;
            // A block hit is backed off 0.3 along the ray so the landing point sits in the air in
            // front of the face, not inside it.
            landing = stop.subtract(dir.scale(0.3D));
        } else {
            flags = 0;
            landing = end;
        }

        double q = ShotMath.effective(ShotMath.charge(chargeTicks), tuning.power());
        double airburst = ShotMath.airburstHeight(q);
        // Ground is searched for down to 1.5 × the airburst height below the landing point. A
        // missing result counts as infinitely high above the ground.
        int ground = groundBelow(level, landing, airburst * 1.5D);
        double above = ground == Integer.MIN_VALUE ? Double.MAX_VALUE : landing.y - ground;

        // Crater depth scales linearly with closeness to the ground. For airburst height 10 and a
        // landing 4 blocks up, the crater is 0.6 × the full depth. At or above the airburst height
        // there is no crater and flag 0x20 is set.
        double crater = above > airburst ? 0.0D
                : ShotMath.craterDepth(q) * Mth.clamp(1.0D - above / airburst, 0.0D, 1.0D);
        if (above > airburst) {
            flags |= 0x20;
        }
        // With no ground found, the landing block height serves as ground level for the payload
        // and the crater plan.
        if (ground == Integer.MIN_VALUE) {
            ground = Mth.floor(landing.y);
        }

        BoltShot shot = new BoltShot(shooter, muzzle, landing, ground, crater, chargeTicks, tuning, flags);
        RifleSpells.add(shot);
        shot.announce();
        recoil(shooter, dir, shot.charge, tuning.power());
        SelvitecMaxMod.LOGGER.info("Bolt rifle fired by {} charge {} power {} damage {} at {} crater {}",
                shooter.getName().getString(), shot.charge, tuning.power(), tuning.damage(), landing, crater);
        return shot;
    }

    private static void recoil(ServerPlayer shooter, Vec3 dir, float charge, float power) {
        if (shooter.isSpectator() || shooter.isPassenger()) {
            return;
        }

        // Example: charge 1 and power 1 give 0.7. Full knockback resistance halves it to 0.35, and
        // being airborne scales it further by 0.4. Power is clamped in its square-root factor, so
        // extreme tunings stay between 0.75× and 1.4×.
        double strength = (0.35D + 0.35D * charge) * Mth.clamp(Math.sqrt(Math.max(power, 0.0F)), 0.75D, 1.4D);
        strength *= 1.0D - 0.5D * Mth.clamp(shooter.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 0.0D, 1.0D);

        boolean airborne = !shooter.onGround() || shooter.getAbilities().flying || shooter.isFallFlying();
        if (airborne) {
            strength *= 0.4D;
        }

        Vec3 push = dir.scale(-strength);
        // On the ground a small upward hop is always added, so the push is not lost to ground
        // friction. In the air only half the vertical part of the recoil applies.
        double up = airborne ? push.y * 0.5D : 0.20D + 0.10D * charge + Math.max(0.0D, push.y) * 0.5D;
        shooter.push(push.x, up, push.z);
        // Marks the velocity change for sending to the client.
        shooter.needsSync = true;
    }

    /**
     * Walks the ray in 8-block steps and returns the last step before the first unloaded chunk.
     * For example, an unloaded chunk at 40 gives 32, and an unloaded starting chunk gives 0.
     */
    private static double loadedReach(ServerLevel level, Vec3 from, Vec3 dir, double max) {
        for (double d = 0.0D; d <= max; d += 8.0D) {
            Vec3 p = from.add(dir.scale(d));
            if (level.getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(p.x),
                    SectionPos.blockToSectionCoord(p.z)) == null) {
                return Math.max(0.0D, d - 8.0D);
            }
        }
        return max;
    }

    /**
     * Scans one column down from the given point for the first motion-blocking or fluid block and
     * returns the height above it. It returns the marker if the column's chunk is not loaded or
     * nothing is found within the depth.
     */
    private static int groundBelow(ServerLevel level, Vec3 at, double depth) {
        int x = Mth.floor(at.x);
        int z = Mth.floor(at.z);
        if (level.getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(x),
                SectionPos.blockToSectionCoord(z)) == null) {
            return Integer.MIN_VALUE;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = Mth.floor(at.y);
        int bottom = Math.max(level.getMinY(), Mth.floor(at.y - depth));
        for (int y = top; y >= bottom; y--) {
            BlockState state = level.getBlockState(pos.set(x, y, z));
            if (Targets.blocksMotion(state) || !state.getFluidState().isEmpty()) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }

    private void announce() {
        CustomPacketPayload payload = payload();
        // The set merges players near the landing within the shot's range and players near the
        // muzzle. Anyone in both groups gets the packet once.
        Set<ServerPlayer> players = new HashSet<>();
        players.addAll(PlayerLookup.around(level, landing, broadcastRange()));
        players.addAll(PlayerLookup.around(level, muzzle, Broadcast.MIN_RANGE));
        for (ServerPlayer player : players) {
            SelvitecNetwork.sendToClient(player, payload);
        }
    }

    @Override
    public CustomPacketPayload payload() {
        return new RifleShotPayload(caster == null ? -1 : caster.getId(),
                muzzle.x, muzzle.y, muzzle.z, landing.x, landing.y, landing.z,
                groundY, (float) crater, charge, tuning.power(), seed, flags);
    }

    @Override
    public double broadcastRange() {
        return Math.max(Broadcast.MIN_RANGE, ShotMath.shockRadius(effectivePower) * 1.2D);
    }

    @Override
    protected double step() {
        // Outside a world-time claim, the shot's own clock slows during the slow window.
        return !worldTime && ShotMath.inSlowWindow(clock()) ? ShotMath.SLOW_STEP : 1.0D;
    }

    @Override
    protected void onTick(int t) {
        if (t == ShotMath.SLOW_START) {
            RifleWorldTime.start(level.getServer(), shooterId);
        }
        if (t == ShotMath.BLAST) {
            RifleWorldTime.end(level.getServer(), shooterId);
        }
        if (t == ShotMath.IMPACT) {
            impact();
        }

        // From impact to the end of the shock, the shock hits entities every second tick. Carving
        // is held 4 × power behind the front, so terrain changes trail the wave.
        if (t > ShotMath.IMPACT && t <= ShotMath.SHOCK_END) {
            double front = shockFront((t - ShotMath.IMPACT) / 20.0D);
            if ((t - ShotMath.IMPACT) % 2 == 0) {
                shock(front);
            }
            double carveTo = Math.max(0.0D, front - 4.0D * effectivePower);
            if (bowl != null && !bowl.done()) {
                bowl.tick(carveTo);
            }
            if (skirt != null && !skirt.done()) {
                skirt.tick(carveTo);
            }
        } else if (t > ShotMath.SHOCK_END) {
            if (bowl != null && !bowl.done()) {
                bowl.tick();
            }
            if (skirt != null && !skirt.done()) {
                skirt.tick();
            }
        }
    }

    private double blastRadius() {
        return Math.min(ShotMath.blastRadius(effectivePower), RifleConfig.blastRadiusCap);
    }

    private double shockRadius() {
        return Math.min(ShotMath.shockRadius(effectivePower), RifleConfig.shockRadiusCap);
    }

    private double shockFront(double seconds) {
        // The front approaches the shock radius exponentially. With radius 100, after 2.2 s (44
        // ticks) it reaches about 63 blocks.
        return shockRadius() * (1.0D - Math.exp(-Math.max(0.0D, seconds) / 2.2D));
    }

    private boolean underCap() {
        return hit.size() < RifleConfig.entityCap;
    }

    private void impact() {
        double radius = blastRadius();
        // Everything inside the blast radius takes full damage until the entity cap is reached.
        // Ids are recorded so the shock skips them.
        for (LivingEntity victim : Targets.within(level, landing, radius)) {
            if (!underCap()) {
                break;
            }
            hit.add(victim.getId());
            Targets.hit(level, victim, caster, tuning.damage());
        }

        AABB box = AABB.ofSize(landing, radius * 2.0D, radius * 2.0D, radius * 2.0D);
        // Items, projectiles, falling blocks and experience orbs inside the blast sphere are
        // removed. The box query only narrows the search before the exact distance test.
        for (Entity loose : level.getEntitiesOfClass(Entity.class, box, e -> e instanceof ItemEntity
                || e instanceof Projectile
                || e instanceof FallingBlockEntity
                || e instanceof ExperienceOrb)) {
            if (loose.position().distanceToSqr(landing) <= radius * radius) {
                loose.discard();
            }
        }

        // Carving needs the config switch, a crater at least 2 deep and the mob-griefing rule. The
        // outer radius is at least 1.3 × the crater, capped by the config limit. The bowl gets a
        // first tick right away.
        if (RifleConfig.craterEnabled && crater >= 2.0D && Broadcast.griefing(level)) {
            double outer = Math.min(Math.max(ShotMath.shockRadius(effectivePower), crater * 1.3D), RifleConfig.CRATER_OUTER_LIMIT);
            Carving[] carvings = BoltCrater.plan(level, landing, groundY, crater, outer, seed);
            bowl = carvings[0];
            skirt = carvings[1];
            bowl.tick(4.0D * effectivePower);
        }
    }

    private void shock(double front) {
        double blast = blastRadius();
        double full = shockRadius();
        // Inside the blast radius `impact` has already dealt damage, so the shock starts only once
        // the front passes it.
        if (front <= blast) {
            return;
        }

        AABB box = AABB.ofSize(landing, front * 2.0D, Math.min(front, RifleConfig.shockVerticalCap) * 2.0D,
                front * 2.0D);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, box, Targets::affects)) {
            if (!underCap()) {
                return;
            }
            double d = victim.position().distanceTo(landing);
            // `hit.add` is false for ids already hit, so each entity takes the shock once across
            // all ticks.
            if (d > front || d <= blast || !hit.add(victim.getId())) {
                continue;
            }

            double near = Mth.clamp(1.0D - d / full, 0.0D, 1.0D);
            Vec3 away = victim.position().subtract(landing).multiply(1.0D, 0.0D, 1.0D);
            away = away.lengthSqr() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : away.normalize();
            victim.push(away.x * (0.4D + 2.2D * near), 0.3D + 0.8D * near, away.z * (0.4D + 2.2D * near));
            victim.needsSync = true;

            // Damage falls off from the blast edge to the shock radius as f^1.5. For blast 10,
            // shock 50 and distance 30, f = 0.5 and the amount is about 0.35 × damage. Anything
            // under 0.5 is skipped.
            double falloff = Mth.clamp(1.0D - (d - blast) / Math.max(1.0D, full - blast), 0.0D, 1.0D);
            float amount = (float) ((tuning.erases() ? RifleConfig.ERASE_SHOCK_DAMAGE : tuning.damage()) * falloff * Math.sqrt(falloff));
            if (amount >= 0.5F) {
                Targets.hit(level, victim, caster, amount);
            }
        }
    }

    @Override
    protected void onEnd() {
        // World time is released here too, covering shots that end before the blast tick.
        RifleWorldTime.end(level.getServer(), shooterId);
        if (bowl != null && !bowl.done()) {
            bowl.finish();
        }
        if (skirt != null) {
            skirt.drop();
        }
    }

    public Carving bowl() {
        return bowl;
    }

    public Set<Integer> hitIds() {
        // Returns the live set, not a copy.
        return hit;
    }
}
