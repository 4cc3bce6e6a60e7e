// Stand-in for Minecraft's Projectile: an entity with an owner that is shot with a speed and spread.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerId != null) {
            cachedOwner = level().getEntity(ownerId);
            return cachedOwner;
        }
        return null;
    }

    /** Sets the motion along a direction at a speed, spread by inaccuracy, and turns to face it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize().add(
                random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy)).scale(velocity);
        setDeltaMovement(dir);
        double h = dir.horizontalDistance();
        setYRot((float) (Mth.atan2(dir.x, dir.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(dir.y, h) * Mth.RAD_TO_DEG));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /** Shoots along a look direction, adding the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float y = -Mth.sin((xRot + roll) * Mth.DEG_TO_RAD);
        float z = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0.0 : m.y, m.z));
    }

    /** Living, pickable entities other than the owner's vehicle can be hit. */
    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) return false;
        Entity owner = getOwner();
        return owner == null || !owner.isPassenger() || owner.getVehicle() != target;
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    /** The block hit hears of it, as a gong rings or a target gives a signal. */
    protected void onHitBlock(BlockHitResult result) {
        net.minecraft.world.level.block.state.BlockState state = level().getBlockState(result.getBlockPos());
        state.onProjectileHit(level(), state, result, this);
    }
}
