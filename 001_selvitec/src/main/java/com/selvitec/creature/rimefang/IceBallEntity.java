/*
 * A projectile that moves itself by its stored velocity each tick, with the position updated on
 * both client and server. Only the server checks for hits, sweeping the step for a living entity
 * other than the caster and for a block collider. Either kind of hit bursts the ball: it damages
 * every living non-caster within BURST_RADIUS, adds freeze progress to each, and then removes the
 * ball. A ball that hits nothing is removed once it is past LIFETIME ticks. The caster is only a
 * field set after construction and is not written to the save, so a ball without one damages
 * nobody's credit and counts everything alive as a possible victim.
 */
package com.selvitec.creature.rimefang;

import com.selvitec.creature.frozen.Freezing;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A ball of ice hurled by the rimefang: it flies straight and bursts on what it hits, hurting and
 * chilling everything around the burst.
 */
public class IceBallEntity extends Entity {
    static final float DAMAGE = 6F;
    static final float COLD = 0.5F;
    static final double BURST_RADIUS = 2.5;
    static final int LIFETIME = 100;

    private LivingEntity caster;

    public IceBallEntity(EntityType<? extends IceBallEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public void setCaster(LivingEntity caster) {
        this.caster = caster;
    }

    /** Flies from where it is along {@code velocity}, facing its way. */
    public void shoot(Vec3 velocity) {
        setDeltaMovement(velocity);
        // Faces the ball along its flight on the horizontal plane; for velocity (0, 0, 1),
        // atan2(1, 0) is 90°, minus 90 gives yaw 0.
        setYRot((float) (Mth.atan2(velocity.z, velocity.x) * Mth.RAD_TO_DEG) - 90F);
        // Matching the previous yaw avoids a turn being interpolated from the old facing on the
        // first frame.
        yRotO = getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        // The position advances on both sides so the client draws the ball moving; everything
        // after the client return runs on the server only.
        setPos(from.add(motion));
        if (level().isClientSide()) return;
        // The box is stretched along this tick's motion so that an entity the ball passes through
        // within one step still counts.
        boolean hitEntity = !level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(motion),
                e -> e != caster && e.isAlive()).isEmpty();
        // The ray runs from the old to the new position against block colliders and ignores
        // fluids, so water does not stop the ball.
        boolean hitBlock = level().clip(new ClipContext(from, from.add(motion), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS;
        // The age check only runs on ticks without a hit.
        if (hitEntity || hitBlock) burst((ServerLevel) level());
        else if (tickCount > LIFETIME) discard();
    }

    private void burst(ServerLevel level) {
        // A zero-size box inflated by 2.5 is a 5×5×5 cube, so entities near its corners can be
        // more than 2.5 blocks away and still be hit.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, new AABB(position(), position()).inflate(BURST_RADIUS),
                e -> e != caster && e.isAlive())) {
            // With a caster, the damage is credited to it as a mob projectile; without one, it is
            // plain freeze damage.
            DamageSource source = caster != null ? damageSources().mobProjectile(this, caster) : damageSources().freeze();
            victim.hurtServer(level, source, DAMAGE);
            Freezing.addFreezeProgress(victim, COLD);
        }
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Refusing all damage means hits on the ball neither harm nor stop it.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
