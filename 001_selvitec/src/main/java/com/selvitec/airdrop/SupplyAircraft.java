package com.selvitec.airdrop;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Server-authoritative supply plane: flies along +X at 3 blocks per tick until it
 * reaches the drop point, then releases exactly one AirdropCrateEntity there.
 * Its drop point and age are saved with the entity.
 */
public class SupplyAircraft extends Entity {
    private static final String KEY_DROP_X = "drop_x";
    private static final String KEY_DROP_Z = "drop_z";
    private static final String KEY_AGE = "age";
    private static final String KEY_MAX_AGE = "max_age";

    /**
     * Static and unsaved; counts every release since the class was loaded.
     */
    private static int released;

    private double dropX;
    private double dropZ;
    private int age;
    private int maxAge;

    public SupplyAircraft(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // flies through everything; the crate does the colliding
    }

    /** Number of crates released by planes so far. */
    public static int released() {
        return released;
    }

    /**
     * Spawn a plane over chunks that keep ticking through the whole flight,
     * starting from the default distance. Returns null when the path can't stay loaded.
     */
    public static SupplyAircraft launch(ServerLevel level, double dropX, double dropZ) {
        // 262 is still passed through clampStartDistance and may shrink further to keep the path
        // ticking.
        return launch(level, dropX, dropZ, AirdropRules.START_DISTANCE_DEFAULT);
    }

    public static SupplyAircraft launch(
            ServerLevel level, double dropX, double dropZ, double requestedDistance
    ) {
        double cruiseY = AirdropRules.clampHeight(AirdropRules.HEIGHT_DEFAULT);
        double startDistance = startDistanceInTickingRange(
                level, dropX, dropZ, cruiseY, AirdropRules.clampStartDistance(requestedDistance)
        );
        // A result of -1 means no ticking path exists. Nothing is spawned and callers get null.
        if (startDistance < 0) return null;

        SupplyAircraft plane = AirdropEntities.SUPPLY_PLANE.create(level, EntitySpawnReason.COMMAND);
        // The plane starts west of the drop and flies toward +X. Example: a drop at x=100 with
        // distance 262 spawns at x=-162, with maxAge = ceil(262/3)+20 = 108.
        plane.setPos(dropX - startDistance, cruiseY, dropZ);
        plane.dropX = dropX;
        plane.dropZ = dropZ;
        // Abort age: flight time at 3 b/t, padded by 20 ticks, so a plane on its way
        // never times out before reaching the drop.
        plane.maxAge = (int) Math.ceil(startDistance / AirdropRules.PLANE_SPEED_PER_TICK) + 20;
        level.addFreshEntity(plane);
        return plane;
    }

    // Shrinks the start distance in 16-block steps until the whole path is entity-ticking.
    static double startDistanceInTickingRange(
            ServerLevel level, double dropX, double dropZ, double cruiseY, double preferredDistance
    ) {
        // If the drop point itself doesn't tick, no shorter path can help.
        if (!level.isPositionEntityTicking(BlockPos.containing(dropX, cruiseY, dropZ))) return -1.0;

        double entryDistance = preferredDistance;
        // A preferred distance of 262 tries 262, 246, 230 … 6, then 0. At 0 the path is only the
        // drop point, which already passed the check above.
        while (!pathIsEntityTicking(level, dropX - entryDistance, dropX, dropZ, cruiseY)) {
            if (entryDistance <= 0.0) return -1.0;
            entryDistance = Math.max(0.0, entryDistance - AirdropRules.ENTITY_TICK_STEP);
        }
        return entryDistance;
    }

    private static boolean pathIsEntityTicking(ServerLevel level, double startX, double dropX, double dropZ, double y) {
        double x = startX;
        // Samples every 8 blocks along X at the drop's Z. That hits each 16-wide chunk at least
        // once, and the last sample is clamped to exactly dropX.
        while (level.isPositionEntityTicking(BlockPos.containing(x, y, dropZ))) {
            if (x >= dropX) return true;
            x = Math.min(dropX, x + AirdropRules.PATH_CHECK_BLOCKS);
        }
        return false;
    }

    public double dropX() {
        return dropX;
    }

    public double dropZ() {
        return dropZ;
    }

    public int maxAge() {
        return maxAge;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel serverLevel)) return;

        age++;
        double nextX = getX() + AirdropRules.PLANE_SPEED_PER_TICK;
        // Releases when the next step would reach or pass dropX, so the plane never moves past the
        // drop.
        if (nextX >= dropX) {
            release(serverLevel);
            return;
        }
        setPos(nextX, getY(), getZ());
        // The release check runs before the timeout, so a plane reaching the drop on its last
        // allowed tick still releases.
        if (age > maxAge) remove(RemovalReason.DISCARDED); // never got overhead — abort quietly
    }

    private void release(ServerLevel level) {
        AirdropCrateEntity crate = AirdropEntities.SUPPLY_CRATE_FALL.create(level, EntitySpawnReason.COMMAND);
        // The crate is placed at the exact drop X and Z at cruise height, not at the plane's own
        // X. The crate cap is not consulted here.
        crate.setPos(dropX, getY(), dropZ);
        level.addFreshEntity(crate);
        released++;
        remove(RemovalReason.DISCARDED);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys read as 0. With maxAge 0, the first tick's age of 1 removes the plane
        // unless it reaches the drop on that tick.
        dropX = input.getDoubleOr(KEY_DROP_X, 0.0);
        dropZ = input.getDoubleOr(KEY_DROP_Z, 0.0);
        age = input.getIntOr(KEY_AGE, 0);
        maxAge = input.getIntOr(KEY_MAX_AGE, 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putDouble(KEY_DROP_X, dropX);
        output.putDouble(KEY_DROP_Z, dropZ);
        output.putInt(KEY_AGE, age);
        output.putInt(KEY_MAX_AGE, maxAge);
    }
}
