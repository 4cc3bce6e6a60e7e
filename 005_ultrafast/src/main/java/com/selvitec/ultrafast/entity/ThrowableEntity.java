/*
 * Base projectile that moves itself each server tick. It traces its path for block and entity
 * hits, reflects and damps its velocity on each hit for up to three hits per tick, applies drag
 * and gravity, and calls the subclass's onImpact when its life in ticks runs out or it must stop
 * on a block. configure copies the physics settings from an EntityData and should run before
 * ticking starts. life, gravity and bounceFactor are read by tick, bounceAlong and bounce, and
 * clients only run baseTick.
 */
package com.selvitec.ultrafast.entity;

import com.selvitec.ultrafast.throwable.EntityData;

import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown projectile that falls with gravity, bounces off blocks and entities, and calls {@link #onImpact()} when its life runs out
 * or it stops on a surface.
 */
public abstract class ThrowableEntity extends Projectile {
    /**
     * The tick count at which onImpact fires; a negative value disables expiry.
     */
    private int life = 100;
    /**
     * Subtracted from vertical speed each tick unless no-gravity is set; it is also the threshold
     * under which a floor rebound is zeroed.
     */
    private float gravity = 0.07F;
    /**
     * The share of speed kept on the unreflected axes; the reflected axis is further divided by
     * 1.5 or 2.5.
     */
    private double bounceFactor = 0.75;
    private boolean shouldBounce = true;
    /**
     * When true, a hit on a block's top face ends the projectile even if bouncing is on.
     */
    private boolean brokeOnGround = false;
    private float hitDamage = 1f;

    protected ThrowableEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void configure(EntityData data) {
        this.gravity = data.getGravity();
        this.bounceFactor = data.getBounceFactor();
        this.shouldBounce = data.isShouldBounce();
        this.hitDamage = data.getHitDamage();
        this.brokeOnGround = data.isBrokeOnGround();
        this.life = data.getLifeTime();
    }

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** Called when the life runs out or the projectile stops on a surface. */
    protected abstract void onImpact();

    /** Throwables ignore damage by default; subclasses override to react to a hit. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        this.baseTick();
        if (this.level().isClientSide()) {
            return;
        }

        Vec3 move = this.getDeltaMovement();

        BounceResult result = this.bounceAlong(move);
        // bounceAlong may call onImpact, which in the shown subclasses discards the entity, so a
        // removed entity is not moved or checked for life again.
        if (this.isRemoved()) {
            return;
        }

        // Drag keeps 80% of the velocity per tick in water and 99% otherwise; it is applied after
        // the bounce.
        move = result.deltaMovement().scale(this.isInWater() ? 0.8 : 0.99);
        if (!this.isNoGravity()) {
            move = new Vec3(move.x, move.y - this.gravity, move.z);
        }

        this.setDeltaMovement(move);
        this.setPos(result.location());

        // With life 100, onImpact fires on tick 100 and on each later tick until the entity is
        // removed.
        if (this.tickCount >= life && life >= 0) {
            this.onImpact();
        }
    }

    private record BounceResult(Vec3 location, Vec3 deltaMovement) {
    }

    /** Unlike arrows, this will both damage and bounce off of entities. **/
    private BounceResult bounceAlong(Vec3 deltaMovement) {
        Vec3 position = this.position();
        Vec3 playerIntendedDestination = position.add(deltaMovement);
        Vec3 bounceAdjustedDestination = deltaMovement;

        // At most three hits are resolved per tick; a third block hit parks the projectile 80% of
        // the way to the hit and zeroes its velocity instead of bouncing again.
        for (int i = 0; i < 3; i++) {
            HitResult hit = this.getHitResult(position, playerIntendedDestination, bounceAdjustedDestination);
            if (hit.getType() == HitResult.Type.BLOCK) {
                BlockHitResult blockHit = (BlockHitResult) hit;
                // we interpolate between the current position and the hit point, so it looks ok
                // but also not too offset. For thick blocks that are definitely not the floor this will usually
                // make the projectile stop a bit too soon tho.
                Vec3 averagedPosition = blockHit.getLocation();
                // When the top-face hit is less than 0.01 below the current height, the current y
                // is kept so that the 80% lerp does not change the height.
                if (blockHit.getDirection() == Direction.UP && position.y - averagedPosition.y < 0.01D) {
                    averagedPosition = new Vec3(averagedPosition.x, position.y, averagedPosition.z);
                }
                boolean shouldStop = !shouldBounce ||
                        (brokeOnGround && blockHit.getDirection() == Direction.UP);

                if (shouldStop) {
                    // Stops 80% of the way to the hit, e.g. from y 1.0 toward a hit at y 0.0 it
                    // ends at y 0.2, and returns zero velocity.
                    setPos(position.lerp(averagedPosition, 0.8));
                    // end the projectile entirely
                    onImpact();
                    return new BounceResult(this.position(), Vec3.ZERO);
                }
                if (i < 2) {
                    // Moves 80% toward the hit, reflects the leftover part of the path off the hit
                    // face and aims the next trace along it; deltaMovement is reflected separately
                    // so the next tick's velocity matches.
                    position = position.lerp(averagedPosition, 0.8);
                    Vec3 difference = playerIntendedDestination.subtract(position);
                    bounceAdjustedDestination = this.bounce(blockHit.getDirection(), difference);
                    playerIntendedDestination = position.add(bounceAdjustedDestination);
                    deltaMovement = this.bounce(blockHit.getDirection(), deltaMovement);
                } else {
                    playerIntendedDestination = position.lerp(averagedPosition, 0.8);
                    deltaMovement = Vec3.ZERO;
                }
            } else if (hit.getType() == HitResult.Type.ENTITY) {
                EntityHitResult entityHit = (EntityHitResult) hit;
                Entity hitEntity = entityHit.getEntity();
                // Hitting the owner or the ridden vehicle ends tracing without a bounce, so the
                // projectile passes through them along its intended path.
                if (hitEntity == this.getOwner() || hitEntity == this.getVehicle()) {
                    break;
                }

                // Uses the velocity from the start of the tick, so only throws faster than 0.1
                // blocks per tick deal hitDamage; slower ones still bounce.
                double speed = this.getDeltaMovement().length();
                if (speed > 0.1D && this.level() instanceof ServerLevel serverLevel) {
                    hitEntity.hurtServer(serverLevel, this.damageSources().thrown(this, this.getOwner()), this.hitDamage);
                }

                // An entity hit gives no face, so the direction nearest to the travel vector,
                // flipped, serves as the face; e.g. travel mostly along +X bounces off the X axis.
                Direction direction = Direction.getApproximateNearest(
                        bounceAdjustedDestination.x,
                        bounceAdjustedDestination.y,
                        bounceAdjustedDestination.z
                ).getOpposite();
                Vec3 averagedPosition = entityHit.getLocation();
                position = position.lerp(averagedPosition, 0.8);
                Vec3 difference = playerIntendedDestination.subtract(position);
                bounceAdjustedDestination = this.bounce(direction, difference);
                playerIntendedDestination = position.add(bounceAdjustedDestination);
                deltaMovement = this.bounce(direction, deltaMovement);
            } else {
                break;
            }
        }

        return new BounceResult(playerIntendedDestination, deltaMovement);
    }

    private HitResult getHitResult(Vec3 position, Vec3 playerIntendedDestination, Vec3 bounceAdjustedDestination) {
        HitResult hitResult = this.level().clip(new ClipContext(
                position, playerIntendedDestination, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
        ));
        // This reassigns only the local parameter, so the entity search below stops at the block
        // hit instead of reaching past the wall.
        if (hitResult.getType() != HitResult.Type.MISS) {
            playerIntendedDestination = hitResult.getLocation();
        }

        // The search box is the swept bounding box grown by 1 block on each side, and canHitEntity
        // filters the candidates.
        AABB trajectoryBox = this.getBoundingBox().expandTowards(bounceAdjustedDestination).inflate(1.0D);
        EntityHitResult entityHitResult = ProjectileUtil.getEntityHitResult(
                this.level(),
                this,
                position,
                playerIntendedDestination,
                trajectoryBox,
                entity -> this.canHitEntity(entity)
        );
        // An entity hit wins over a block hit, since entities were searched only up to the block
        // hit point.
        return entityHitResult != null ? entityHitResult : hitResult;
    }

    /** Damped bounce off a face on the given direction's axis. */
    private Vec3 bounce(Direction direction, Vec3 velocity) {
        // The axis of the face is reversed and damped harder: with a factor of 0.75, X and Z keep
        // -0.5 of their speed, Y keeps -0.3, and the other axes keep 0.75.
        double retain = this.bounceFactor;

        return switch (direction.getAxis()) {
            case X -> new Vec3(velocity.x * -retain / 1.5, velocity.y * retain, velocity.z * retain);
            case Y -> {
                Vec3 adjusted = new Vec3(velocity.x * retain, velocity.y * -retain / 2.5, velocity.z * retain);
                // A rebound slower than gravity is zeroed so the projectile settles instead of
                // hopping; e.g. falling at -0.2 gives 0.06, which is under 0.07, so y becomes 0. A
                // downward result, such as after a ceiling hit, is zeroed too.
                if (adjusted.y < this.gravity) {
                    yield new Vec3(adjusted.x, 0.0, adjusted.z);
                }
                yield adjusted;
            }
            case Z -> new Vec3(velocity.x * retain, velocity.y * retain, velocity.z * -retain / 1.5);
        };
    }
}
